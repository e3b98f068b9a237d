/*
 * Starts the cache manager in a separate process on a free port and drives it over CORBA through
 * its admin interface. The first test sets the master catalog once, rejects a wrong key, then
 * registers, counts, pings and resets clients, and ends with a shutdown that notifies the other
 * client and makes the server exit. The second test shows the authorization key is taken from a
 * system property of the server. Each test stops the server process in a finally block.
 */
package com.syrorio.cachemgr.srv;

import static org.junit.Assert.*;

import com.syrorio.JavaProcess;
import com.syrorio.cachemgr.api.AgiCacheMgr;
import com.syrorio.cachemgr.api.AgoRemoteCatalogAlreadySetException;
import com.syrorio.cachemgr.api.AgoRemoteInvalidAuthorizationException;

import java.rmi.ServerException;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The administration of a fresh cache manager, ending with its shutdown. */
public class AgiCacheMgrAdminTest
{
	/**
	 * The server's default key, valid only while no -DCacheMgrAuthKey option is given.
	 */
	private static final String KEY = AgoCacheMgr.s_key;

	@Test
	public void adminManagesTheClientsAndShutsTheServerDown() throws Exception
	{
		int port = JavaProcess.freePort();
		JavaProcess server = CacheMgrClient.startServer(port, "600000");
		try
		{
			AgiCacheMgr mgr = CacheMgrClient.lookup(port);
			// The cast works because the looked-up stub also implements the admin interface.
			AgiCacheMgrAdmin admin = (AgiCacheMgrAdmin)mgr;
			assertNull(admin.getMasterCatalogUUID(KEY));
			admin.setMasterCatalogUUID(KEY, "catalog-1");
			try
			{
				admin.setMasterCatalogUUID(KEY, "catalog-2");
				fail();
			}
			catch (ServerException x)
			{
				// Exceptions thrown on the server come back wrapped in a ServerException, with the
				// cache manager's own exception as its detail.
				assertTrue(x.detail instanceof AgoRemoteCatalogAlreadySetException);
			}
			try
			{
				admin.getClientList("not the key");
				fail();
			}
			catch (ServerException x)
			{
				assertTrue(x.detail instanceof AgoRemoteInvalidAuthorizationException);
			}
			assertEquals("catalog-1", admin.getMasterCatalogUUID(KEY));

			CacheMgrClient.Callback a = new CacheMgrClient.Callback();
			CacheMgrClient.Callback b = new CacheMgrClient.Callback();
			// Client a names the catalog in upper case and is still counted below, so the catalog
			// comparison ignores case.
			mgr.registerClient("admin-a", KEY, "CATALOG-1", a.export());
			mgr.registerClient("admin-b", KEY, "catalog-1", b.export());
			assertEquals(2, admin.getClientCount(KEY));
			assertEquals(Set.of("admin-a", "admin-b"), new HashSet(admin.getClientList(KEY)));
			// Both callbacks answer the ping, so no client is reported, and a's counter shows the
			// ping reached it once.
			assertEquals(0, admin.checkClients(KEY));
			assertEquals(1, a.m_pings.get());
			admin.reset(KEY);
			assertEquals(0, admin.getClientCount(KEY));

			// The same stubs can register again because export returns the stub it made the first
			// time.
			mgr.registerClient("admin-a", KEY, "catalog-1", a.export());
			mgr.registerClient("admin-b", KEY, "catalog-1", b.export());
			// The client named in the shutdown gets no notice; only b receives shutdownClient.
			admin.shutdown("admin-a", KEY);
			assertEquals("shutdownClient", b.next());
			assertNull(a.m_events.poll());
			assertTrue(server.waitForExit());
		}
		finally
		{
			// Runs on failure too, so no server process outlives the test.
			server.stop();
		}
	}

	@Test
	public void theKeyIsASettingOfTheServer() throws Exception
	{
		int port = JavaProcess.freePort();
		// This option replaces the default key, which is then rejected.
		JavaProcess server = CacheMgrClient.startServer(port, "600000", "-DCacheMgrAuthKey=site-key");
		try
		{
			AgiCacheMgrAdmin admin = (AgiCacheMgrAdmin)CacheMgrClient.lookup(port);
			assertEquals(0, admin.getClientList("site-key").size());
			try
			{
				admin.getClientList(KEY);
				fail();
			}
			catch (ServerException x)
			{
				assertTrue(x.detail instanceof AgoRemoteInvalidAuthorizationException);
			}
		}
		finally
		{
			server.stop();
		}
	}
}
