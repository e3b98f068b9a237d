/*
 * Part of the stand-in of the application server (see AgoStandInServer): its RMI-IIOP side. An
 * ORB of its own (com.syrorio.jbroker.orb.ORB over glassfish-corba) listens on the given port
 * and serves the name service there, which holds the dispatcher, the server and the user
 * transaction; the server hands out sessions exported on the same ORB.
 */
package com.syrorio.srv.ambry;

import com.syrorio.jbroker.api.bootstrap.InitialReferencesService;
import com.syrorio.jbroker.naming.NamingContextImpl;
import com.syrorio.rt.ejb.AgiRemoteUserTransaction;
import com.syrorio.rt.ejb.AgrServerSessionRMI;
import com.syrorio.rt.util.AgVersionNumber;
import com.syrorio.rt.util.AgiRemoteDispatcher;
import com.syrorio.rt.util.AgiRemoteServer;
import com.syrorio.rt.util.AgiRemoteSession;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUserLoginInfo;
import com.syrorio.rt.util.AgoVersionUnsupportedException;

import java.io.Serializable;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.rmi.PortableRemoteObject;
import javax.rmi.CORBA.Util;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

public class AgoStandInRemote
{
	/** The name the dispatcher's chosen server is bound under. */
	static final String SERVER_NAME = "AgiRemoteServer";

	final int m_port;
	private final AgoStandInServer m_server;
	private final ORB m_orb;
	/** Session id to its transaction: { status, timeout in seconds, start time }. */
	private final Map<String, long[]> m_transactions = new ConcurrentHashMap<String, long[]>();

	AgoStandInRemote(AgoStandInServer server, int port) throws Exception
	{
		m_server = server;
		m_port = port;
		Properties props = new Properties();
		props.put("org.omg.CORBA.ORBClass", "com.syrorio.jbroker.orb.ORB");
		props.put("ORBHost", "127.0.0.1");
		props.put("ORBPort", Integer.toString(port));
		m_orb = ORB.init(new String[0], props);
		NamingContextImpl root = new NamingContextImpl(m_orb);
		((InitialReferencesService)m_orb.resolve_initial_references("InitialReferencesService"))
			.bind("NameService", root, false);
		NamingContextExt names = NamingContextExtHelper.narrow(root);
		names.rebind(names.to_name(AgrServerSessionRMI.DISPATCHER_NAME), export(new Dispatcher()));
		names.rebind(names.to_name(SERVER_NAME), export(new Server()));
		names.rebind(names.to_name(AgoStandInServer.PRODUCT + "-UserTransaction"), export(new UserTransaction()));
	}

	void shutdown()
	{
		m_orb.shutdown(false);
		m_orb.destroy();
	}

	/** Exports the object on this ORB and returns its reference. */
	private org.omg.CORBA.Object export(Remote impl) throws RemoteException
	{
		PortableRemoteObject.exportObject(impl);
		Util.getTie(impl).orb(m_orb);
		return (org.omg.CORBA.Object)PortableRemoteObject.toStub(impl);
	}

	private String namespaceURL()
	{
		return "corbaname:iiop:127.0.0.1:" + m_port;
	}

	private void checkVersion(AgVersionNumber client) throws AgoVersionUnsupportedException
	{
		AgVersionNumber required = m_server.refuses(client);
		if (required != null)
		{
			AgoVersionUnsupportedException e = new AgoVersionUnsupportedException(
				"Version " + client + " refused, " + required + " required");
			e.setPreferredVersionNumber(required);
			throw e;
		}
	}

	private void checkUser(AgoUserLoginInfo info) throws AgoSecurityException
	{
		if (info == null || m_server.password(info.username) == null
			|| !m_server.password(info.username).equals(info.password))
			throw new AgoSecurityException("Login refused for " + (info == null ? null : info.username));
	}

	public class Dispatcher implements AgiRemoteDispatcher
	{
		public AgVersionNumber versionCheck(AgVersionNumber clientVersion) throws AgoVersionUnsupportedException
		{
			checkVersion(clientVersion);
			return AgVersionNumber.CUR_VALUE;
		}

		public String chooseServer()
		{
			return namespaceURL() + "#" + SERVER_NAME;
		}
	}

	public class Server implements AgiRemoteServer
	{
		public AgVersionNumber versionCheck(AgVersionNumber clientVersion) throws AgoVersionUnsupportedException
		{
			checkVersion(clientVersion);
			return AgVersionNumber.CUR_VALUE;
		}

		public AgiRemoteSession getAnonymousSession(Locale locale) throws RemoteException
		{
			Session session = new Session(null, locale);
			export(session);
			return session;
		}

		public AgiRemoteSession getSession(AgoUserLoginInfo loginInfo, Locale locale) throws AgoApiException,
			RemoteException
		{
			checkUser(loginInfo);
			Session session = new Session(loginInfo.username, locale);
			export(session);
			return session;
		}

		public boolean verifyClientCredentials(String userName, String password, Locale locale)
		{
			return password != null && password.equals(m_server.password(userName));
		}

		public Map getCsiv2RealmMap()
		{
			return m_server.realmMap();
		}

		public String getNamespaceURL()
		{
			return namespaceURL();
		}
	}

	public class Session implements AgiRemoteSession
	{
		private final String m_id;
		private final Locale m_locale;
		private String m_user;

		Session(String user, Locale locale)
		{
			m_user = user;
			m_locale = locale;
			m_id = m_server.newSession(user);
		}

		public Locale getLocale()
		{
			return m_locale;
		}

		public String getId()
		{
			return m_id;
		}

		public String getUUID()
		{
			return m_server.m_uuid;
		}

		public int getMaxInactiveInterval()
		{
			return 1800;
		}

		public void loginUser(AgoUserLoginInfo userInfo) throws AgoSecurityException
		{
			checkUser(userInfo);
			m_user = userInfo.username;
			m_server.m_sessions.put(m_id, m_user);
		}

		public String getUserName()
		{
			return (m_user == null) ? "Anonymous" : m_user;
		}

		public String getServerRemoteMethodProtocol()
		{
			return "IIOP";
		}

		public int getServerNamingServicePort()
		{
			return m_port;
		}

		public String getGroupNames()
		{
			return String.join(",", m_server.groups(m_user));
		}

		public void close() throws NoSuchObjectException
		{
			m_server.m_sessions.remove(m_id);
			PortableRemoteObject.unexportObject(this);
		}

		public Serializable invokeBusinessObject(String method, Serializable parameterObject) throws Exception
		{
			Serializable result = m_server.invoke(method, parameterObject,
				"http://127.0.0.1:" + m_server.getHttpPort() + "/");
			if (result instanceof Exception)
				throw (Exception)result;
			return result;
		}
	}

	/** One transaction for each session the server gave out; nothing else takes part in it. */
	public class UserTransaction implements AgiRemoteUserTransaction
	{
		private long[] transaction(String sessionId) throws SystemException
		{
			if (!m_server.m_sessions.containsKey(sessionId))
				throw new SystemException("No session " + sessionId);
			return m_transactions.computeIfAbsent(sessionId, id -> new long[] { Status.STATUS_NO_TRANSACTION, 0, 0 });
		}

		private long[] active(String sessionId) throws SystemException
		{
			long[] t = transaction(sessionId);
			if (t[0] == Status.STATUS_NO_TRANSACTION)
				throw new IllegalStateException("No transaction in session " + sessionId);
			return t;
		}

		public void begin(String sessionId) throws NotSupportedException, SystemException
		{
			long[] t = transaction(sessionId);
			if (t[0] != Status.STATUS_NO_TRANSACTION)
				throw new NotSupportedException("A transaction is already active in session " + sessionId);
			t[0] = Status.STATUS_ACTIVE;
			t[2] = System.currentTimeMillis();
		}

		public void commit(String sessionId) throws RollbackException, SystemException
		{
			long[] t = active(sessionId);
			boolean expired = t[1] > 0 && System.currentTimeMillis() - t[2] > t[1] * 1000;
			boolean rollback = t[0] == Status.STATUS_MARKED_ROLLBACK || expired;
			t[0] = Status.STATUS_NO_TRANSACTION;
			if (rollback)
				throw new RollbackException(expired ? "Transaction timed out" : "Transaction marked for rollback");
		}

		public void rollback(String sessionId) throws SystemException
		{
			active(sessionId)[0] = Status.STATUS_NO_TRANSACTION;
		}

		public void setRollbackOnly(String sessionId) throws SystemException
		{
			active(sessionId)[0] = Status.STATUS_MARKED_ROLLBACK;
		}

		public int getStatus(String sessionId) throws SystemException
		{
			return (int)transaction(sessionId)[0];
		}

		public void setTransactionTimeout(String sessionId, int seconds) throws SystemException
		{
			transaction(sessionId)[1] = seconds;
		}
	}
}
