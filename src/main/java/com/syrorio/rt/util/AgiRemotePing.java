package com.syrorio.rt.util;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This interface defines the remote method call interface for a ping utility.
 * <p>
 * This interface is used to see if a persistent container's service is still running.
 * The ping method does nothing as long as the service is running. If it fails,
 * the absence or restart of the service needs to be handled by the caller.
 *
 */
public interface AgiRemotePing extends Remote
{
	/**
	 * No-op method call method to facilitate checking service availability.
	 *
	 * @throws RemoteException A problem occurred during this remote method call.
	 */
	public void ping() throws RemoteException;
}
