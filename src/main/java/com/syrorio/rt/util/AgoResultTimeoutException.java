package com.syrorio.rt.util;

//-------------------------------------------------------------------------
//  CLASS  : AgoResultTimeoutException
//
//  SUMMARY : AgoResultTimeoutException signals that time has exceeded
//    the maximum
//-------------------------------------------------------------------------

public class AgoResultTimeoutException extends AgoTransientSystemException
{

	/**
	 *	Constructor for AgoResultTimeoutException without a description string
	 */
	public AgoResultTimeoutException()
	{
		// There is no description string, so null is passed.
		super( null );
	}

	/**
	 *	Constructor for AgoResultTimeoutException.
	 */
	public AgoResultTimeoutException( Throwable throwable,
                                          AgoRsrcMgr owner,
                                          int exceptionNumber )
	{
		super( throwable, owner, exceptionNumber, null, null );
	}

	/**
	 *	Constructor for AgoResultTimeoutException.
	 */
	public AgoResultTimeoutException( Throwable throwable,
                                          AgoRsrcMgr owner,
                                          int exceptionNumber,
                                          String additionalInfo1,
                                          String additionalInfo2 )
	{
		super( throwable, owner, exceptionNumber, additionalInfo1, additionalInfo2 );
	}

	/**
	 *	Constructor for AgoResultTimeoutException explicitly setting
	 *  description string
	 */
	public AgoResultTimeoutException( String description )
	{
		super( description );
	}

}
