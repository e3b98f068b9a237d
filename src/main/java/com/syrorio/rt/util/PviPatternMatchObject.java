package com.syrorio.rt.util;

/**
 * Object that can be matched by its name.
 */
public interface PviPatternMatchObject
{
	/** The name of this object.
	  */
	public String getName();
}
