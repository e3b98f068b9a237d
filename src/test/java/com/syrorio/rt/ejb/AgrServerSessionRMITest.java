/*
 * Starts the server from StandIn.start once for the class and opens sessions against its IIOP port
 * with AgRuntime.connectRMI. The tests cover an anonymous session's calls, server details and
 * close. They also cover how credentials log in, are refused or switch the user of the session
 * cached for a host and port, and how a UserTransaction found through a JNDI sssw URL on the HTTP
 * port behaves. g_server.m_sessions maps a session ID to its user name, and the tests read it to
 * see what the server holds.
 */
package com.syrorio.rt.ejb;

import static org.junit.Assert.*;

import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgiUser;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgrServerSession;
import com.syrorio.srv.ambry.AgoStandInServer;
import com.syrorio.srv.ambry.StandIn;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * connectRMI against the RMI-IIOP side of the stand-in server.
 */
public class AgrServerSessionRMITest
{
	private static AgoStandInServer g_server;
	private static int g_port;

	@BeforeClass
	public static void start() throws Exception
	{
		g_server = StandIn.start(StandIn.settings(), true);
		g_port = g_server.getIiopPort();
		AgRuntime.init();
	}

	@AfterClass
	public static void stop()
	{
		g_server.stop();
	}

	@Test
	public void anAnonymousSessionInvokesAndCloses() throws Exception
	{
		AgrServerSession session = AgRuntime.connectRMI("127.0.0.1", g_port);
		assertTrue(session instanceof AgrServerSessionRMI);
		// An anonymous session is recorded on the server with an empty user name, while the client
		// sees the user Anonymous.
		assertEquals("", g_server.m_sessions.get(session.getSessionId()));
		assertEquals("Anonymous", session.getRemoteUser().getName());
		// Divide with 11 and 2 gives 5, an integer quotient; dividing by zero reaches the client
		// as ArithmeticException.
		assertEquals(5, session.invokeBusinessObject("Divide", new int[] { 11, 2 }));
		try
		{
			session.invokeBusinessObject("Divide", new int[] { 1, 0 });
			fail();
		}
		catch (ArithmeticException e)
		{
		}
		assertEquals("IIOP", session.getServerRemoteMethodProtocol());
		assertEquals(g_port, session.getServerNamingServicePort());
		assertEquals(g_server.m_uuid, session.getServerUUID());
		assertTrue(session.isServerAlive(true));

		// Closing removes the session from the server's map and from AgRuntime's established
		// sessions for the host and port, and the server no longer counts as alive for it.
		session.close();
		assertFalse(g_server.m_sessions.containsKey(session.getSessionId()));
		assertNull(AgRuntime.getEstablishedSession("127.0.0.1", g_port));
		assertFalse(session.isServerAlive(true));
	}

	@Test
	public void credentialsLogInAndSwitchTheUserOfACachedSession() throws Exception
	{
		try
		{
			// A wrong password throws AgoSecurityException and leaves no session cached for the
			// host and port.
			AgRuntime.connectRMI("127.0.0.1", g_port, "ann", "nope", null);
			fail();
		}
		catch (AgoSecurityException e)
		{
		}
		assertNull(AgRuntime.getEstablishedSession("127.0.0.1", g_port));

		AgrServerSession session = AgRuntime.connectRMI("127.0.0.1", g_port, "ann", "annpw", null);
		assertEquals("ann", session.getRemoteUser().getName());
		assertEquals(Arrays.asList("staff", "dev"),
			Collections.list(((AgiUser)session.getRemoteUser()).enumerateGroups()));
		// The same user and password on the same host and port return the cached session object.
		assertSame(session, AgRuntime.connectRMI("127.0.0.1", g_port, "ann", "annpw", null));

		try
		{
			// A failed login for another user keeps the cached session, as the next assertSame
			// shows.
			AgRuntime.connectRMI("127.0.0.1", g_port, "bob", "nope", null);
			fail();
		}
		catch (AgoSecurityException e)
		{
		}
		assertSame(session, AgRuntime.connectRMI("127.0.0.1", g_port, "ann", "annpw", null));

		// no credentials keep the session and its user; credentials then switch the user
		assertSame(session, AgRuntime.connectRMI("127.0.0.1", g_port, null, null, null));
		// Valid credentials for another user switch the same session to bob, both on the client
		// and in the server's map.
		assertSame(session, AgRuntime.connectRMI("127.0.0.1", g_port, "bob", "bobpw", null));
		assertEquals("bob", session.getRemoteUser().getName());
		assertEquals("bob", g_server.m_sessions.get(session.getSessionId()));
		session.close();
	}

	@Test
	public void theUserTransactionFoundThroughJNDIBeginsCommitsAndRollsBack() throws Exception
	{
		Hashtable env = new Hashtable();
		env.put(Context.URL_PKG_PREFIXES, "com.syrorio.rt.jndi");
		// The sssw URL names the HTTP port and an RMI path; the lookup leaves a session
		// established for that host and port, which the test closes at its end.
		UserTransaction ut = (UserTransaction)new InitialContext(env).lookup("sssw://127.0.0.1:"
			+ g_server.getHttpPort() + "/RMI/" + AgoStandInServer.PRODUCT + "-UserTransaction");
		assertEquals(Status.STATUS_NO_TRANSACTION, ut.getStatus());
		ut.begin();
		assertEquals(Status.STATUS_ACTIVE, ut.getStatus());
		try
		{
			// A nested begin is refused with NotSupportedException.
			ut.begin();
			fail();
		}
		catch (NotSupportedException e)
		{
		}
		ut.commit();
		assertEquals(Status.STATUS_NO_TRANSACTION, ut.getStatus());
		try
		{
			// Rollback with no active transaction throws IllegalStateException.
			ut.rollback();
			fail();
		}
		catch (IllegalStateException e)
		{
		}
		ut.begin();
		ut.rollback();
		ut.begin();
		// setRollbackOnly makes the next commit throw RollbackException, after which no
		// transaction remains.
		ut.setRollbackOnly();
		try
		{
			ut.commit();
			fail();
		}
		catch (RollbackException e)
		{
		}
		assertEquals(Status.STATUS_NO_TRANSACTION, ut.getStatus());
		AgRuntime.getEstablishedSession("127.0.0.1", g_server.getHttpPort()).close();
	}
}
