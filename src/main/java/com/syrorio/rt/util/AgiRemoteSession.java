package com.syrorio.rt.util;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;

/**
 * A session within an application server connection.
 * <p>
 * A session is a conversational state that a client has with a remote server
 * object.
 *
 */
public interface AgiRemoteSession extends Remote
{
	/**
	 * Get the locale associated with the session.
	 *
	 * @return The locale for this session.
	 * @throws RemoteException A problem occurred during this remote method call.
	 */
	public Locale getLocale() throws RemoteException;

	/**
	 * Get the session ID.
	 *
	 * @return The session id.
	 * @throws RemoteException A problem occurred during this remote method call.
	 */
	public String getId() throws RemoteException;

	/**
     * Get the UUID for this session.
	 *
	 * @return This session's UUID.
	 * @throws RemoteException A problem occurred during this remote method call.
	 */
	public String getUUID() throws RemoteException;

	/**
	 * Get the maximum inactive time interval, in seconds, for this session.
	 *
	 * @return The maximum session inactive time interval, in seconds.
	 * @throws RemoteException A problem occurred during this remote method call.
	 */
	public int getMaxInactiveInterval() throws RemoteException;

	/**
	 * Logs in using the indicated user information.
	 *
	 * @param userInfo The user's login information.
	 * @throws AgoUnrecoverableSystemException An unexpected system exception occurred.
	 * @throws AgoSecurityException A security exception occurred.
	 * @throws RemoteException A problem occurred during this remote method call.
	 */
	public void loginUser( AgoUserLoginInfo userInfo ) throws AgoUnrecoverableSystemException, AgoSecurityException, RemoteException;

	/**
	 * Get the user name for the server session context.
	 *
	 * @return The user name.
	 * @throws RemoteException A problem occurred during this remote method call.
	 */
	public String getUserName() throws RemoteException;

	/**
	 * Get the protocol of the client/server connection.
	 *
	 * @return The protocol.
	 * @throws RemoteException A problem occurred during this remote method call.
	 */
	public String getServerRemoteMethodProtocol() throws RemoteException;

	/**
	 * Get the name service port.
	 *
	 * @return The port number.
	 * @throws RemoteException A problem occurred during this remote method call.
	 */
	public int getServerNamingServicePort() throws RemoteException;

	/**
	 * Get a list of all the groups the user belongs to in a concatenated form.
	 *
	 * @return The concatenated group string for this session.
	 * @throws RemoteException A problem occurred during this remote method call.
	 */
	public String getGroupNames() throws RemoteException;

	/**
	 * Release all resources associated with a session.
	 *
	 * @throws RemoteException A problem occurred during this remote method call.
	 */
	public void close() throws RemoteException;

	/**
	 * Route a method call to a business object on a server.
	 *
	 * @param method The business object method to invoke.
	 * @param parameterObject A serialized parameter data object.
	 * @return The result of the method call.
	 * @throws Exception A problem occurred during this remote method call.
	 * @throws RemoteException A problem occurred during this remote method call.
	 */
	public Serializable invokeBusinessObject(String method, Serializable parameterObject) throws Exception, RemoteException;
}
