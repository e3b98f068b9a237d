package com.syrorio.cachemgr.api;

/**
 * Thrown by remote methods when the authorization object passed in is not approved.
 */
public class AgoRemoteInvalidAuthorizationException extends AgoCacheMgrRemoteException
{
	/**
	 * Construct a <code>AgoRemoteInvalidAuthorizationException</code> with the specified
	 * detail message.
	 *
	 * @param s the detail message
	 */
	public AgoRemoteInvalidAuthorizationException(String s)
	{
		super(s);
	}
}
