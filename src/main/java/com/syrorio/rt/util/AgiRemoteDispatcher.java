package com.syrorio.rt.util;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This interface defines the remote method call interface for a startup bootstrap process.
 * <p>
 * It serves to start a session with a server on behalf of a client.
 *
 */
public interface AgiRemoteDispatcher extends Remote
{
	/**
	 * Verify whether a client's version is compatible.
	 *
	 * @param clientVersion A version number object containing the client's version.
	 * @return The server version in version number object form.
	 * @throws AgoVersionUnsupportedException The version requirements were incompatible.
	 * @throws RemoteException A problem occurred during this remote method call.
	 */
	public AgVersionNumber versionCheck(AgVersionNumber clientVersion) throws AgoVersionUnsupportedException, RemoteException;

	/**
	 * Select a server's namespace URL.
	 *
	 * @return The URL to the server that will be communicated with.
	 * @throws RemoteException A problem occurred during this remote method call.
	 */
	public String chooseServer() throws RemoteException;

}
