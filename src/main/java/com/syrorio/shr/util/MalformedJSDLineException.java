/*
 * Checked exception carrying the offending text when a descriptor entry line lacks exactly two
 * tokens.
 */
package com.syrorio.shr.util;

public class MalformedJSDLineException extends Exception
{
	public MalformedJSDLineException()
	{
		super();
	}
	
	public MalformedJSDLineException(String msg)
	{
		super(msg);
	}
}
