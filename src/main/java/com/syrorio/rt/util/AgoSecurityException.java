/*
 * Exception type under AgoApiException whose constructors forward a cause, a plain message, or a
 * resource manager with a message id and two parameters to the superclass.
 */
package com.syrorio.rt.util;

public class AgoSecurityException extends AgoApiException
{
	public AgoSecurityException( Throwable parent, AgoRsrcMgr rsrcMgr, int msgID, String p1, String p2 )
	{
		super( parent, rsrcMgr, msgID, p1, p2 );
	}

	public AgoSecurityException( Throwable rootError, AgoRsrcMgr mgr, int msgID )
	{
		// Both message parameters are passed as null.
		this( rootError, mgr, msgID, null, null );
	}

	public AgoSecurityException( Throwable parent, String msg )
	{
		super( parent, msg );
	}

	public AgoSecurityException( String msg )
	{
		super( msg );
	}
}
