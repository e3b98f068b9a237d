/*
 * Exception type under AgoUnrecoverableSystemException; every constructor passes its arguments
 * straight to the superclass, and the three-argument message-id form supplies null for both
 * parameters.
 */
package com.syrorio.rt.util;

public class AgoServletHandlingException extends AgoUnrecoverableSystemException
{
	public AgoServletHandlingException( Throwable rootError, AgoRsrcMgr mgr, int msgID )
	{
		super( rootError, mgr, msgID, null, null );
	}

	public AgoServletHandlingException( Throwable rootError, AgoRsrcMgr mgr, int msgID, String p1, String p2 )
	{
		super( rootError, mgr, msgID, p1, p2 );
	}

	public AgoServletHandlingException( String msg )
	{
		super( msg );
	}

	public AgoServletHandlingException( Throwable parent, String msg )
	{
		super( parent, msg );
	}
}
