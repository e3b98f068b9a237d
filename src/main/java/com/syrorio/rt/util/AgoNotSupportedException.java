package com.syrorio.rt.util;

//-------------------------------------------------------------------------
//  CLASS  : AgoNotSupportedException
//
//  PURPOSE: Signals that an operation is not supported.
//-------------------------------------------------------------------------

public class AgoNotSupportedException extends AgoException
{
	public AgoNotSupportedException()
	{
		// The message is message number 31 from UtilStrings.
		super(UtilStrings.getString(UtilStrings.STR_OP_NOT_SUPPORTED));
	}
}
