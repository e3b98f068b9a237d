package com.syrorio.rt.util;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Map;

/**
 * A remote application server for a client.
 * <p>
 * The methods declared in this interface are intended to be invoked remotely, by an
 * AppServer client. This interface is the base for all remote application server
 * operations.
 *
 */
public interface AgiRemoteServer extends Remote
{
	/**
	 * Verify version compatibility for this server.
	 *
	 * @param clientVersion The client's version number.
	 * @return The server's version number.
	 * @throws AgoVersionUnsupportedException The version requirements were incompatible.
	 * @throws RemoteException A problem occurred during this remote method call.
	 */
	public AgVersionNumber versionCheck(AgVersionNumber clientVersion) throws AgoVersionUnsupportedException, RemoteException;

	/**
	 * Get an anonymous AppServer session.
	 *
	 * @param locale The client's locale settings.
	 * @return A remote session object.
	 * @throws AgoApiException The session could not be created.
	 * @throws RemoteException Error occurred sending remote communication
	 */
	public AgiRemoteSession getAnonymousSession(Locale locale) throws AgoApiException, RemoteException;

	/**
	 * Get a user session that is valid for the specified user credential information.
	 * <p>
	 * If the specified credential information is correct, a new session is returned.
	 * Otherwise an exception is thrown.
	 *
	 * @param loginInfo The user's login information.
	 * @param locale The client's locale settings.
	 * @return A remote session object.
	 * @throws AgoApiException Invalid credentials were passed
	 * @throws RemoteException Error occurred sending remote communication
	 */
	public AgiRemoteSession getSession(AgoUserLoginInfo loginInfo, Locale locale) throws AgoApiException, RemoteException;

	/**
	 * Test whether user information is correct.
	 * <p>
	 * If the information is correct, this method returns true. Otherwise it returns false.
	 *
	 * @param userName The user name.
	 * @param password The user password.
	 * @param locale The client's locale settings.
	 * @return True if verification was successful.
	 * @throws AgoApiException Error occurred within API during authentication.
	 * @throws RemoteException Error occurred sending remote communication
	 */
	public boolean verifyClientCredentials(String userName, String password, Locale locale) throws AgoApiException, RemoteException;

	/**
	 * Return the realm map for use in Csiv2 Authentication.
	 *
	 * @return The Map
	 * @throws RemoteException Error occurred sending remote communication
	 */
	public Map getCsiv2RealmMap() throws RemoteException;

	/**
	 * Return the namespace URL of this server, for use in remote connections.
	 *
	 * @return The namespace URL.
	 * @throws RemoteException Error occurred sending remote communication
	 */
	public String getNamespaceURL() throws RemoteException;
}
