package com.syrorio.cachemgr.srv;

import com.syrorio.JavaProcess;
import com.syrorio.cachemgr.api.AgiCacheMgr;
import com.syrorio.cachemgr.api.AgiClientCacheNotification;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.rmi.PortableRemoteObject;
import javax.rmi.CORBA.Stub;

import org.omg.CORBA.ORB;

/**
 * An application server as the cache manager sees it: a client ORB (glassfish's own) that looks
 * the cache manager up by its corbaname URL and registers callbacks exported with
 * PortableRemoteObject.
 */
public class CacheMgrClient
{
	private static ORB g_orb;

	public static synchronized ORB orb()
	{
		if (g_orb == null)
		{
			System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
			Properties props = new Properties();
			props.put("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
			props.put("com.sun.corba.ee.transport.ORBTCPConnectTimeouts", "100:1000:100:500");
			g_orb = ORB.init(new String[0], props);
		}
		return g_orb;
	}

	/** The cache manager bound at the port; its stub is an AgiCacheMgrAdmin too. */
	public static AgiCacheMgr lookup(int port)
	{
		org.omg.CORBA.Object ref = orb().string_to_object(
			"corbaname:iiop:127.0.0.1:" + port + "#" + AgoRMICacheMgrSvr.s_AgCacheMgr);
		return (AgiCacheMgr)PortableRemoteObject.narrow(ref, AgiCacheMgr.class);
	}

	/** Registers a callback with the cache manager at the port, then waits to be ended. */
	public static void main(String[] args) throws Exception
	{
		lookup(Integer.parseInt(args[0])).registerClient(args[1], AgoCacheMgr.s_key, args[2],
			new Callback().export());
		System.out.println("registered");
		Thread.sleep(Long.MAX_VALUE);
	}

	/** Records the invalidations and shutdowns it receives and counts the pings. */
	public static class Callback implements AgiClientCacheNotification
	{
		final LinkedBlockingQueue<String> m_events = new LinkedBlockingQueue<String>();
		final AtomicInteger m_pings = new AtomicInteger();
		private AgiClientCacheNotification m_stub;

		public synchronized AgiClientCacheNotification export() throws RemoteException
		{
			if (m_stub == null)
			{
				PortableRemoteObject.exportObject(this);
				m_stub = (AgiClientCacheNotification)PortableRemoteObject.toStub(this);
				((Stub)m_stub).connect(orb());
			}
			return m_stub;
		}

		/** The next event received, or null if none comes within a second. */
		public String next() throws InterruptedException
		{
			return m_events.poll(1, TimeUnit.SECONDS);
		}

		public int ping(Serializable clients)
		{
			m_pings.incrementAndGet();
			return 0;
		}

		public void invalidate(String name, Serializable param)
		{
			m_events.add("invalidate " + name + " " + param);
		}

		public void invalidate(String[] names, Serializable param)
		{
			m_events.add("invalidate " + Arrays.toString(names) + " " + param);
		}

		public void shutdownClient()
		{
			m_events.add("shutdownClient");
		}
	}

	/** Starts the cache manager as the README does, on the jbroker platform. */
	public static JavaProcess startServer(int port, String interval, String... jvmOptions) throws Exception
	{
		JavaProcess server = new JavaProcess(Arrays.asList(jvmOptions),
			AgoRMICacheMgrSvr.class.getName(), "-AS_ROOT=target/classes", "-k", "jbroker",
			"-p", String.valueOf(port), "-v", "-i", interval);
		server.waitFor("waiting for");
		return server;
	}
}
