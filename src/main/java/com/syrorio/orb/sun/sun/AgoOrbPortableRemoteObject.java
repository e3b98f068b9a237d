package com.syrorio.orb.sun.sun;

import com.syrorio.orb.api.AgiOrbPortableRemoteObject;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

/**
 * Implementation class for methods involving exporting/unexporting Remote Objects.
 * For the Sun ORB, exporting and unexporting are delegated to
 * javax.rmi.PortableRemoteObject.
 */

public class AgoOrbPortableRemoteObject
	implements AgiOrbPortableRemoteObject
{
	public AgoOrbPortableRemoteObject()
	{
	}

	/**
	 * Delegates to javax.rmi.PortableRemoteObject, which works with both JRMP and IIOP.
	 */
	public Remote exportObject( Remote obj)
	throws RemoteException
	{
		// Callers must use toStub to get a stub, because this method always returns null.
		javax.rmi.PortableRemoteObject.exportObject( obj );
		// PortableRemoteObject.exportObject returns nothing, so return null
		return null;
	}	

	public void unexportObject( Remote obj)
	throws RemoteException
	{
		// Unlike the RMI platform, this really unexports the object.
		javax.rmi.PortableRemoteObject.unexportObject( obj );
	}	

	public Remote toStub( Remote obj)
	throws NoSuchObjectException
	{
		// Throws NoSuchObjectException if the object has not been exported.
		return javax.rmi.PortableRemoteObject.toStub(obj);
	}	
}
