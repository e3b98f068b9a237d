/*
 * Evaluates a string expression, optionally with one serializable argument, and returns a
 * serializable result.
 */
package com.syrorio.rt.util;

import java.io.Serializable;

public interface AgiInvokeBusinessObject
{
	public Serializable invokeBusinessObject(String expr) throws Exception;
	public Serializable invokeBusinessObject(String expr, Serializable par) throws Exception;
}
