/*
 * Remote callback a client passes to registerClient, through which the caller can ping it for an
 * int, invalidate one or several object names with a payload, or shut it down.
 */
package com.syrorio.cachemgr.api;

public interface AgiClientCacheNotification extends java.rmi.Remote
{
	public int ping(java.io.Serializable verifyObject) 
		throws java.rmi.RemoteException;
	public void invalidate(String objName, java.io.Serializable cacheObject)
		throws java.rmi.RemoteException;
	public void invalidate(String[] objName, java.io.Serializable cacheObject)
		throws java.rmi.RemoteException;
	public void shutdownClient()
		throws java.rmi.RemoteException;
}
