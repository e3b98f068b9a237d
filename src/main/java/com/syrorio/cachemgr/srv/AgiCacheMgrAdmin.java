package com.syrorio.cachemgr.srv;

import com.syrorio.cachemgr.api.AgoRemoteCatalogAlreadySetException;
import com.syrorio.cachemgr.api.AgoRemoteInvalidAuthorizationException;

/**
 * Remote administration interface of the cache manager server.
 */
public interface AgiCacheMgrAdmin
	extends java.rmi.Remote
{
	/**
	 * The is method is invoked by the admin client to shutdown the server.
	 * @param reason string that is passed to clients with shutdown request.
	 * @param authorization opaque object to verify user.  AgoCacheMgrServer
	 *  will invoke doAuthorize method of this object to verify caller's
	 *  authorization.
	 * @throws AgoRemoteInvalidAuthorizationException is thrown if the authorization
	 *  object is not valid.
	 */
	public void shutdown(String reason, java.io.Serializable authorization)
		throws java.rmi.RemoteException,
			AgoRemoteInvalidAuthorizationException;
	/**
	 * The is method is invoked by the admin client to reset the server.
	 * @param authorization opaque object to verify user.  AgoCacheMgrServer
	 *  will invoke doAuthorize method of this object to verify caller's
	 *  authorization.
	 * @throws AgoRemoteInvalidAuthorizationException is thrown if the authorization
	 *  object is not valid.
	 */
	public void reset(java.io.Serializable authorization)
		throws java.rmi.RemoteException,
			AgoRemoteInvalidAuthorizationException;
	/**
	 * The is method is invoked by the admin client to get current number of clients.
	 * @param authorization opaque object to verify user.  AgoCacheMgrServer
	 *  will invoke doAuthorize method of this object to verify caller's
	 *  authorization.
	 * @throws AgoRemoteInvalidAuthorizationException is thrown if the authorization
	 *  object is not valid.
	 */
	public int getClientCount(java.io.Serializable authorization)
		throws java.rmi.RemoteException,
			AgoRemoteInvalidAuthorizationException;
	/**
	 * The is method is invoked by the admin client to get list of current clients.
	 * @param authorization opaque object to verify user.  AgoCacheMgrServer
	 *  will invoke doAuthorize method of this object to verify caller's
	 *  authorization.
	 * @throws AgoRemoteInvalidAuthorizationException is thrown if the authorization
	 *  object is not valid.
	 */
	public java.util.Collection getClientList(java.io.Serializable authorization)
		throws java.rmi.RemoteException,
			AgoRemoteInvalidAuthorizationException;
	/**
	 * The is method is invoked by the admin client to get value of master_catalogUUID.
	 * @param authorization opaque object to verify user.  AgoCacheMgrServer
	 *  will invoke doAuthorize method of this object to verify caller's
	 *  authorization.
	 * @throws AgoRemoteInvalidAuthorizationException is thrown if the authorization
	 *  object is not valid.
	 */
	public String getMasterCatalogUUID(java.io.Serializable authorization)
		throws java.rmi.RemoteException,
			AgoRemoteInvalidAuthorizationException;
	/**
	 * The is method is invoked by the admin client to get set master_catalogUUID.
	 * NOTE: If Catalog is already set then it cannot be changed once it is set.
	 * @param authorization opaque object to verify user.  AgoCacheMgrServer
	 *  will invoke doAuthorize method of this object to verify caller's
	 *  authorization.
	 * @param catalogUUID value of the current master catalog UUID.
	 * @throws AgoRemoteInvalidAuthorizationException is thrown if the authorization
	 *  object is not valid.
	 * @throws AgoRemoteCatalogAlreadySetException is thrown if the catalog UUID is already set.
	 */
	public void setMasterCatalogUUID(java.io.Serializable authorization, String catalogUUID)
		throws java.rmi.RemoteException,
			AgoRemoteInvalidAuthorizationException,
			AgoRemoteCatalogAlreadySetException;
	/**
	 * The is method is invoked by the admin client to periodically
	 * inspect the connected clients and take action if some clients
	 * have died without properly removing themselves from the server.
	 * @param authorization opaque object to verify user.  AgoCacheMgrServer
	 *  will invoke doAuthorize method of this object to verify caller's
	 *  authorization.
	 * @throws AgoRemoteInvalidAuthorizationException is thrown if the authorization
	 *  object is not valid.
	 */
	public int checkClients(java.io.Serializable authorization)
		throws java.rmi.RemoteException,
			AgoRemoteInvalidAuthorizationException;
}
