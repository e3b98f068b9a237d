/*
 * Every UserTransaction method sends its call to the remote object together with the stored
 * session id. Checked transaction exceptions from the server pass through unchanged. Only a
 * RemoteException is wrapped, through systemException. The host and naming port are used for
 * nothing but that wrapper's message.
 */
package com.syrorio.rt.ejb;

import java.rmi.RemoteException;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * The user transaction handed out by the JNDI lookup: each call goes to the server's remote user
 * transaction for the session it was looked up with.
 */
public class AgoClientUserTransaction implements UserTransaction
{
	private AgiRemoteUserTransaction m_remote;
	private String m_host;
	private int m_namingPort;
	private String m_sessionId;

	/**
	 * Only stores its arguments and makes no remote call, so a server that cannot be reached shows
	 * up only at the first method call.
	 */
	public AgoClientUserTransaction(AgiRemoteUserTransaction remote, String host, int namingPort,
		String sessionId)
	{
		m_remote = remote;
		m_host = host;
		m_namingPort = namingPort;
		m_sessionId = sessionId;
	}

	public void begin() throws NotSupportedException, SystemException
	{
		try {
			m_remote.begin(m_sessionId);
		} catch (RemoteException e) {
			throw systemException(e);
		}
	}

	public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
		SystemException
	{
		try {
			m_remote.commit(m_sessionId);
		} catch (RemoteException e) {
			throw systemException(e);
		}
	}

	public void rollback() throws SystemException
	{
		try {
			m_remote.rollback(m_sessionId);
		} catch (RemoteException e) {
			throw systemException(e);
		}
	}

	public void setRollbackOnly() throws SystemException
	{
		try {
			m_remote.setRollbackOnly(m_sessionId);
		} catch (RemoteException e) {
			throw systemException(e);
		}
	}

	public int getStatus() throws SystemException
	{
		try {
			return m_remote.getStatus(m_sessionId);
		} catch (RemoteException e) {
			throw systemException(e);
		}
	}

	public void setTransactionTimeout(int seconds) throws SystemException
	{
		try {
			m_remote.setTransactionTimeout(m_sessionId, seconds);
		} catch (RemoteException e) {
			throw systemException(e);
		}
	}

	/**
	 * A failed remote call becomes the SystemException that UserTransaction declares, naming the
	 * server it went to.
	 */
	private SystemException systemException(RemoteException e)
	{
		// With host "srv" and port 54890, the message starts "srv:54890: " and then gives the
		// remote message.
		SystemException se = new SystemException(m_host + ":" + m_namingPort + ": " + e.getMessage());
		// SystemException has no constructor that takes a cause, so the RemoteException is
		// attached here, which keeps its stack trace.
		se.initCause(e);
		return se;
	}
}
