package com.syrorio.cachemgr.api;

/**
 * Subclass of the common base, so AgoCacheMgrRemoteException handlers also catch it.
 */
public class AgoRemoteUUIDException extends AgoCacheMgrRemoteException
{
	/**
	 * Construct a <code>AgoRemoteUUIDException</code> with the specified
	 * detail message.
	 *
	 * @param s the detail message
	 */
	public AgoRemoteUUIDException(String s)
	{
		super(s);
	}
}
