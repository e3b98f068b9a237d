package com.syrorio.cachemgr.api;

/**
 * Common base of the cache manager's remote exceptions; one catch handles them all.
 */
public class AgoCacheMgrRemoteException
extends java.rmi.RemoteException
{
	/**
	 * Construct a <code>AgoCacheMgrRemoteException</code> with the specified
	 * detail message.
	 *
	 * @param s the detail message
	 */
	public AgoCacheMgrRemoteException(String s)
	{
		super(s);
	}
}
