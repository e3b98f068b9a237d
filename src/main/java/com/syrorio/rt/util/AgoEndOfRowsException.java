/*
 * AgoApiException subtype whose constructors only forward their arguments to the superclass; the
 * no-argument form passes a null message.
 */
package com.syrorio.rt.util;

public class AgoEndOfRowsException 
	extends AgoApiException
{
	public  AgoEndOfRowsException( Throwable th, AgoRsrcMgr rMgr, int rsID, String msgPriority, String msg ) 
	{
		super( th, rMgr, rsID, msgPriority, msg);
	}

	public AgoEndOfRowsException( String msg )
	{
		super( msg );
	}
	
	public AgoEndOfRowsException()
	{
		super(null);
	}
	
	public AgoEndOfRowsException(Throwable th, String msg)
	{
		super(th, msg);
	}
}
