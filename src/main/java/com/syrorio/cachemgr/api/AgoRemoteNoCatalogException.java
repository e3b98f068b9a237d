package com.syrorio.cachemgr.api;

/**
 * The exception is thrown if a catalog has not been set.
 */
public class AgoRemoteNoCatalogException extends AgoCacheMgrRemoteException
{
	/**
	 * Construct a <code>AgoRemoteNoCatalogException</code> with the specified
	 * detail message.
	 *
	 * @param s the detail message
	 */
	public AgoRemoteNoCatalogException(String s)
	{
		// The message goes to RemoteException, so it reaches the remote caller.
		super(s);
	}
}
