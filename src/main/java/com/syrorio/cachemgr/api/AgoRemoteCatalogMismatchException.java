package com.syrorio.cachemgr.api;

/**
 * The exception is thrown if a catalog a client is currently using
 * does not match UUID that the cache manager is using.
 */
public class AgoRemoteCatalogMismatchException extends AgoCacheMgrRemoteException
{
	/**
	 * Construct a <code>AgoRemoteCatalogMismatchException</code> with the specified
	 * detail message.
	 *
	 * @param s the detail message
	 */
	public AgoRemoteCatalogMismatchException(String s)
	{
		// Raised by registerClient when the client's catalog UUID differs from the server's master
		// catalog UUID.
		super(s);
	}
}
