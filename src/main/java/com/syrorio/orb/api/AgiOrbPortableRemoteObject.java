package com.syrorio.orb.api;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/** 
 *  Interface that accesses the orbs code for working with remote objects
 */
public interface AgiOrbPortableRemoteObject {
	/**
	 * Exports the object and returns its stub; the caller hands out the stub.
	 */
	public Remote exportObject(Remote ror) throws RemoteException;
	public void unexportObject(Remote ror) throws RemoteException;
	public Remote toStub(Remote ror) throws NoSuchObjectException;
}
