package com.syrorio.orb.sun.rmi;

import com.syrorio.orb.api.AgiOrbPortableRemoteObject;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;

/**
 * Implementation class for methods involving exporting/unexporting Remote Objects.
 * For Sun RMI, objects are exported through UnicastRemoteObject and
 * unexporting does nothing.
 */

public class AgoOrbPortableRemoteObject
	implements AgiOrbPortableRemoteObject
{
	public AgoOrbPortableRemoteObject()
	{
	}

	/**
	 * Exports through UnicastRemoteObject and returns the stub it produces.
	 */
	public Remote exportObject( Remote obj)
	throws RemoteException
	{
		// export the object and return its stub
		return UnicastRemoteObject.exportObject(obj);
	}	

	/**
	 * Objects stay exported; this implementation never unexports them.
	 */
	public void unexportObject( Remote obj)
	throws RemoteException
	{
		// do nothing here
	}	

	public Remote toStub( Remote obj)
	throws NoSuchObjectException
	{
		// Throws NoSuchObjectException if the object has not been exported.
		return RemoteObject.toStub(obj);
	}	
}
