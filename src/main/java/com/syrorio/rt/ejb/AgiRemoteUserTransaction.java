/*
 * The methods match those of javax.transaction.UserTransaction, each with the session id added
 * first and RemoteException added to what it may throw. getStatus returns one of the
 * javax.transaction.Status codes.
 */
package com.syrorio.rt.ejb;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;

/**
 * The server's user transaction, reached over RMI-IIOP. Each call names the session whose
 * transaction it works on.
 */
public interface AgiRemoteUserTransaction extends Remote
{
	public void begin(String sessionId) throws NotSupportedException, SystemException, RemoteException;

	public void commit(String sessionId) throws RollbackException, HeuristicMixedException,
		HeuristicRollbackException, SystemException, RemoteException;

	public void rollback(String sessionId) throws SystemException, RemoteException;

	public void setRollbackOnly(String sessionId) throws SystemException, RemoteException;

	public int getStatus(String sessionId) throws SystemException, RemoteException;

	public void setTransactionTimeout(String sessionId, int seconds) throws SystemException, RemoteException;
}
