package com.syrorio.cachemgr.api;

import com.syrorio.rt.util.AgoServerPortInfo;

/**   
 * Interface defining the cache manager client/server
 * notification registration and callback methods.
 */
public interface AgiCacheMgr extends java.rmi.Remote
{
	/**
	 * This method is used by clients to register themselves with AgiCacheServer.
	 * @param host_name the host name where the client is running
	 * @param authorization opaque object passed by to authorize client's retistration.
	 * 	AgiCacheServer will invoke "register" callback method on this object when
	 * 	adding this client.
	 * @param catalogUUID UUID of the catalog that the client was started.
	 * @throws AgoRemoteInvalidAuthorizationException is thrown if the authorization
	 * 	object is not approved.
	 * @throws AgoRemoteCatalogMismatchException is thrown if the catalogUUID
	 * 	does not match UUID of the master catalog for the server.
	 */
	public void registerClient(String host_name,
		java.io.Serializable authorization, String catalogUUID,
		AgiClientCacheNotification callback)
		throws java.rmi.RemoteException,
			AgoRemoteInvalidAuthorizationException,
			AgoRemoteCatalogMismatchException;
	/**
	 * This method is used by clients to unregister themselves with AgiCacheServer.
	 * @param host_name the host name where the client is running
	 * @param authorization opaque object passed by to authorize client's unregistration.
	 * 	AgiCacheServer will invoke "unregister" callback method on this object when
	 * 	removing this client.
	 * @throws AgoRemoteInvalidAuthorizationException is thrown if the authorization
	 * 	object is not approved.
	 */
	public void unregisterClient(String host_name,
		java.io.Serializable authorization)
		throws java.rmi.RemoteException,
			AgoRemoteInvalidAuthorizationException;
	/**
	 * This method is used by clients for notification of cache changes
	 * which should be broadcasted to other server clients.
	 * @param host_name the host name where the client is running
	 * @param authorization opaque object to authorize callers of this method
	 * @param object is the notification object to broadcast to all clients.
	 * @throws AgoRemoteInvalidAuthorizationException is thrown if the authorization
	 * 	object is not approved.
	 */
	public void notify(String host_name,
		java.io.Serializable authorization,
		String name, java.io.Serializable object)
		throws java.rmi.RemoteException,
			AgoRemoteInvalidAuthorizationException;
	/**
	 * Broadcast variant that carries several object names with one notification object.
	 * Authorization is checked as for the single-name form, and rejection raises
	 * AgoRemoteInvalidAuthorizationException. Under RMI-IIOP, overloaded methods of a remote
	 * interface go over the wire with distinct mangled operation names, as the client stub shows
	 * for invalidate.
	 */
	public void notify(String host_name,
		java.io.Serializable authorization,
		String[] objectNames, java.io.Serializable object)
		throws java.rmi.RemoteException,
			AgoRemoteInvalidAuthorizationException;
	/**
	 * This method is used to get the list of secure RMI ports for
	 * the server.
	 * @param authorization opaque object to authorize callers of this method
	 * @return map of the server's secure ports
	 * @throws AgoRemoteInvalidAuthorizationException is thrown if the authorization
	 * 	object is not approved.
	 */
	public java.util.Map getSecurePorts(Object authorization)
		throws java.rmi.RemoteException,
			AgoRemoteInvalidAuthorizationException;
	/**
	 * This method is used to set the current list of secure RMI ports for
	 * the server.
	 * @param ports array of configured server port info
	 * @throws AgoRemoteInvalidAuthorizationException is thrown if the authorization
	 * 	object is not approved.
	 */
	public void setServerPortInfo(AgoServerPortInfo[] ports)
		throws java.rmi.RemoteException,
			AgoRemoteInvalidAuthorizationException;

}
