package com.syrorio.rt.util;

public class AgoApiException extends AgoException
{
	/**
	 * Message code and up to two arguments are resolved through the resource manager.
	 */
	public AgoApiException(Throwable t, AgoRsrcMgr rsrcMgr, int messageCode, String param1, String param2)
	{
		super (t, rsrcMgr,messageCode, param1, param2);
	}

	public AgoApiException(String msg)
	{
		super(msg);
	}

	public AgoApiException(Throwable t, String msg)
	{
		super(t, msg);
	}
}
