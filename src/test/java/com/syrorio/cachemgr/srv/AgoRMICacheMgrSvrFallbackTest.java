/*
 * Starts a glassfish ORB with a transient name service on a free port in this JVM, then runs the
 * cache manager in a child JVM with the platform "none" and ORBHost and ORBPort set to that port.
 * It checks through the server's output and a corbaname lookup that the server still bound itself.
 * The name service must be up before the child starts, and the finally block stops the server
 * before destroying the name service ORB.
 */
package com.syrorio.cachemgr.srv;

import static org.junit.Assert.*;

import com.syrorio.JavaProcess;

import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;
import org.omg.CORBA.ORB;

/**
 * Without a supported ORB platform the cache manager binds itself through a plain
 * InitialContext, in the name service named by the ORBHost / ORBPort system properties.
 */
public class AgoRMICacheMgrSvrFallbackTest
{
	@Test
	public void unsupportedPlatformStillBindsTheCacheManager() throws Exception
	{
		int port = JavaProcess.freePort();
		// orb() sets the gmbal system property before it creates its ORB, so calling it first also
		// puts that property in place for the name service ORB made below.
		CacheMgrClient.orb();
		Properties props = new Properties();
		props.put("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
		props.put("com.sun.corba.ee.POA.ORBPersistentServerPort", String.valueOf(port));
		props.put("org.omg.CORBA.ORBServerId", "1000000");
		ORB names = ORB.init(new String[0], props);
		// Serves a naming context from the ORB that listens on the persistent server port, which
		// is the same port the child gets as ORBPort and -p.
		new TransientNameService((com.sun.corba.ee.spi.orb.ORB)names);
		JavaProcess server = new JavaProcess(Arrays.asList("-DORBHost=127.0.0.1", "-DORBPort=" + port),
			AgoRMICacheMgrSvr.class.getName(), "-AS_ROOT=target/classes", "-k", "none",
			"-p", String.valueOf(port), "-v", "-i", "600000");
		try
		{
			server.waitFor("waiting for");
			assertTrue(server.output().contains("ORB platform not supported: none"));
			// A client count of 0 shows that the lookup reached a live cache manager with nobody
			// registered.
			assertEquals(0, ((AgiCacheMgrAdmin)CacheMgrClient.lookup(port)).getClientCount(AgoCacheMgr.s_key));
		}
		finally
		{
			server.stop();
			names.destroy();
		}
	}
}
