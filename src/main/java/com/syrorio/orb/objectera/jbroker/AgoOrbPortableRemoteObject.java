/*
 * Bridges the plugin's remote-object interface to javax.rmi.PortableRemoteObject.
 */
package com.syrorio.orb.objectera.jbroker;

import com.syrorio.orb.api.AgiOrbPortableRemoteObject;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

public class AgoOrbPortableRemoteObject implements AgiOrbPortableRemoteObject
{
	public Remote exportObject(Remote ror) throws RemoteException
	{
		// Export has to come before toStub, which throws NoSuchObjectException for an object that
		// is not exported; callers receive the stub, not the implementation.
		PortableRemoteObject.exportObject(ror);
		return toStub(ror);
	}

	public void unexportObject(Remote ror) throws RemoteException
	{
		PortableRemoteObject.unexportObject(ror);
	}

	public Remote toStub(Remote ror)
		throws NoSuchObjectException
	{
		return PortableRemoteObject.toStub(ror);
	}
}
