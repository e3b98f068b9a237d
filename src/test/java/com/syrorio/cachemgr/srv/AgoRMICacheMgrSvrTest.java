/*
 * Starts one cache manager in a child JVM for the whole class with an interval argument of 1000
 * and looks up its stub once. Each test then exports callbacks from this JVM and drives
 * registration, notification, unregistration, secure port lookup or the ping timer. Because the
 * server is shared, each test uses client IDs with its own prefix, so client lists and
 * notifications from other tests do not disturb its checks. Refusals arrive as ServerException,
 * and the cache manager's own exception is in its detail field.
 */
package com.syrorio.cachemgr.srv;

import static org.junit.Assert.*;

import com.syrorio.JavaProcess;
import com.syrorio.cachemgr.api.AgiCacheMgr;
import com.syrorio.cachemgr.api.AgoRemoteCatalogMismatchException;
import com.syrorio.cachemgr.api.AgoRemoteInvalidAuthorizationException;
import com.syrorio.rt.util.AgiDumpable;
import com.syrorio.rt.util.AgoServerPortInfo;

import java.io.PrintStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.rmi.ServerException;
import java.util.Collections;
import java.util.Map;

import javax.rmi.PortableRemoteObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/** The cache manager's jobs, with the server in a JVM of its own and clients in this one. */
public class AgoRMICacheMgrSvrTest
{
	/**
	 * The authorization key that the calls expecting success pass; the refusal checks use another
	 * string.
	 */
	static final String KEY = AgoCacheMgr.s_key;
	/**
	 * The master catalog UUID that the first registration sets and that later registrations must
	 * match.
	 */
	static final String CATALOG = "6f1c0d1e-0000-4000-8000-00000000c47a";

	private static int s_port;
	private static JavaProcess s_server;
	/**
	 * Stub shared by all tests; admin() casts it for the administrative calls.
	 */
	private static AgiCacheMgr s_mgr;

	@BeforeClass
	public static void startServer() throws Exception
	{
		s_port = JavaProcess.freePort();
		s_server = CacheMgrClient.startServer(s_port, "1000");
		s_mgr = CacheMgrClient.lookup(s_port);
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		s_server.stop();
	}

	private static AgiCacheMgrAdmin admin()
	{
		return (AgiCacheMgrAdmin)s_mgr;
	}

	/**
	 * Exports a new callback and registers it under the ID with the valid key and catalog, then
	 * returns it so the test can read the events and pings it records.
	 */
	private static CacheMgrClient.Callback register(String clientID) throws Exception
	{
		CacheMgrClient.Callback callback = new CacheMgrClient.Callback();
		s_mgr.registerClient(clientID, KEY, CATALOG, callback.export());
		return callback;
	}

	@Test
	public void startBindsTheCacheManagerInTheNameServiceOnItsPort() throws Exception
	{
		// The message argument prints the whole server output when the startup line is missing.
		assertTrue(s_server.output(), s_server.output().contains("Cache Manager version 1.0 started at rmi://"
			+ InetAddress.getLocalHost().getHostName() + ":" + s_port));
		// Resolves the name through a corbaloc reference to the NameService on the server's port,
		// not through lookup()'s corbaname URL, so the binding is shown to sit in that name
		// service under s_AgCacheMgr.
		NamingContextExt names = NamingContextExtHelper.narrow(CacheMgrClient.orb().string_to_object(
			"corbaloc:iiop:127.0.0.1:" + s_port + "/NameService"));
		AgiCacheMgr bound = (AgiCacheMgr)PortableRemoteObject.narrow(
			names.resolve_str(AgoRMICacheMgrSvr.s_AgCacheMgr), AgiCacheMgr.class);
		assertNotNull(((AgiCacheMgrAdmin)bound).getClientList(KEY));
	}

	@Test
	public void registerClientKeepsOneCatalogAndRefusesBadAuthorization() throws Exception
	{
		CacheMgrClient.Callback callback = register("register-a");
		assertEquals(CATALOG, admin().getMasterCatalogUUID(KEY));
		try
		{
			// Same key with a different catalog is refused as a catalog mismatch, and register-b
			// does not appear in the client list.
			s_mgr.registerClient("register-b", KEY, "another catalog", callback.export());
			fail();
		}
		catch (ServerException x)
		{
			assertTrue(x.detail instanceof AgoRemoteCatalogMismatchException);
		}
		try
		{
			// The right catalog with a wrong key is refused as an authorization failure.
			s_mgr.registerClient("register-c", "not the key", CATALOG, callback.export());
			fail();
		}
		catch (ServerException x)
		{
			assertTrue(x.detail instanceof AgoRemoteInvalidAuthorizationException);
		}
		assertTrue(admin().getClientList(KEY).contains("register-a"));
		assertFalse(admin().getClientList(KEY).contains("register-b"));
		assertFalse(admin().getClientList(KEY).contains("register-c"));
	}

	@Test
	public void notifyInvalidatesEveryOtherClient() throws Exception
	{
		CacheMgrClient.Callback sender = register("notify-a");
		CacheMgrClient.Callback b = register("notify-b");
		CacheMgrClient.Callback c = register("notify-c");
		// Both notify overloads are used, one with a single table name and one with an array of
		// names, and both come from notify-a.
		s_mgr.notify("notify-a", KEY, "orders", "row 7");
		s_mgr.notify("notify-a", KEY, new String[] { "orders", "items" }, "rows");
		for (CacheMgrClient.Callback other : new CacheMgrClient.Callback[] { b, c })
		{
			// Each other client gets both events in this order; next() waits up to a second, so an
			// event that never arrives makes assertEquals see null.
			assertEquals("invalidate orders row 7", other.next());
			assertEquals("invalidate [orders, items] rows", other.next());
		}
		// The sender must not be notified of its own changes; this poll does not wait.
		assertNull(sender.m_events.poll());
	}

	@Test
	public void unregisteredClientGetsNoMoreNotifications() throws Exception
	{
		CacheMgrClient.Callback gone = register("unregister-a");
		register("unregister-b");
		try
		{
			// Unregistering with the wrong key is refused before the valid call below removes the
			// client.
			s_mgr.unregisterClient("unregister-a", "not the key");
			fail();
		}
		catch (ServerException x)
		{
			assertTrue(x.detail instanceof AgoRemoteInvalidAuthorizationException);
		}
		s_mgr.unregisterClient("unregister-a", KEY);
		assertFalse(admin().getClientList(KEY).contains("unregister-a"));
		// A notify from the remaining client with a null parameter must not reach the removed
		// callback.
		s_mgr.notify("unregister-b", KEY, "orders", null);
		assertNull(gone.m_events.poll());
	}

	/** A key for getSecurePorts: the verbose server dumps it. */
	static class PortsKey implements Serializable, AgiDumpable
	{
		private final String m_name;

		PortsKey(String name)
		{
			m_name = name;
		}

		public void dump(PrintStream out)
		{
			out.println("ports key " + m_name);
		}

		/**
		 * Keys compare by name, so a second PortsKey("one") finds the ports handed to the first.
		 */
		public boolean equals(Object o)
		{
			return o instanceof PortsKey && m_name.equals(((PortsKey)o).m_name);
		}

		public int hashCode()
		{
			return m_name.hashCode();
		}
	}

	@Test
	public void securePortsComeFromTheFirstServerPortInfo() throws Exception
	{
		// Before any setServerPortInfo call there are no ports to hand out, so the answer is null.
		assertNull(s_mgr.getSecurePorts(new PortsKey("early")));
		// Two calls are made; the results expect only srvA and srvB from the first array, and srvC
		// from the second appears in none of them.
		s_mgr.setServerPortInfo(new AgoServerPortInfo[] {
			new AgoServerPortInfo("srvA", 2809, 55000, -1), new AgoServerPortInfo("srvB", 2810, 56000, 56001) });
		s_mgr.setServerPortInfo(new AgoServerPortInfo[] { new AgoServerPortInfo("srvC", 2811, 57000, -1) });
		Map first = s_mgr.getSecurePorts(new PortsKey("one"));
		assertEquals(Map.of("srvA", 55000, "srvB", 56000), first);
		// Asking again with an equal key returns an equal map.
		assertEquals(first, s_mgr.getSecurePorts(new PortsKey("one")));
		// A new key two gets 55001 for srvA and -1 for srvB.
		assertEquals(Map.of("srvA", 55001, "srvB", -1), s_mgr.getSecurePorts(new PortsKey("two")));
	}

	@Test
	public void timerPingsClientsAndDropsOneWhoseJvmHasGone() throws Exception
	{
		CacheMgrClient.Callback alive = register("timer-alive");
		// Runs CacheMgrClient.main in another JVM, which registers timer-gone and prints
		// registered; stopping that JVM leaves the server holding a callback that nobody answers.
		JavaProcess client = new JavaProcess(Collections.<String>emptyList(), CacheMgrClient.class.getName(),
			String.valueOf(s_port), "timer-gone", CATALOG);
		try
		{
			client.waitFor("registered");
		}
		finally
		{
			client.stop();
		}
		// Polls the client list every 200 ms for up to 20 seconds until the server's timer drops
		// timer-gone; on timeout the failure message is the server output.
		for (long end = System.currentTimeMillis() + 20000;
			admin().getClientList(KEY).contains("timer-gone"); Thread.sleep(200))
		{
			assertTrue(s_server.output(), System.currentTimeMillis() < end);
		}
		// The same timer pinged the live callback in this JVM, and that client is still listed.
		assertTrue(alive.m_pings.get() > 0);
		assertTrue(admin().getClientList(KEY).contains("timer-alive"));
	}
}
