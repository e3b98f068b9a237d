package com.syrorio.cachemgr.api;

/**
 * The exception is thrown if a catalog has already been set.
 */
public class AgoRemoteCatalogAlreadySetException extends AgoCacheMgrRemoteException
{
	/**
	 * Construct a <code>AgoRemoteCatalogAlreadySetException</code> with the specified
	 * detail message.
	 *
	 * @param s the detail message
	 */
	public AgoRemoteCatalogAlreadySetException(String s)
	{
		// Declared by setMasterCatalogUUID, because the master catalog UUID cannot change once
		// set.
		super(s);
	}
}
