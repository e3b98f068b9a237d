package com.syrorio.rt.jndi;

import static org.junit.Assert.*;

import com.syrorio.JavaProcess;
import com.syrorio.orb.objectera.jbroker.AgoOrbInit;
import com.syrorio.orb.util.AgoOrbSingleton;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.NamingManager;
import javax.rmi.PortableRemoteObject;
import javax.rmi.CORBA.Stub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JNDI provider as a client program uses it: the name service started in this JVM by the
 * jbroker ORB platform on 127.0.0.1, the builder installed by AgNameSpaceInitializer from a
 * namespace file, then new InitialContext().
 */
public class AgInitCtxTest
{
	public interface Echo extends Remote
	{
		String echo(String text) throws RemoteException;
	}

	/**
	 * Returns its prefix followed by the argument, so a call through any reference shows which
	 * export it reached.
	 */
	public static class EchoImpl implements Echo
	{
		private final String m_prefix;

		EchoImpl(String prefix)
		{
			m_prefix = prefix;
		}

		public String echo(String text)
		{
			return m_prefix + text;
		}
	}

	private static int s_port;
	private static AgoOrbInit s_orbInit;

	@BeforeClass
	public static void startNameService() throws Exception
	{
		System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
		System.setProperty("com.sun.corba.ee.transport.ORBTCPConnectTimeouts", "100:1000:100:500");
		// setProperty returns the previous ORBClass, which the finally block restores or clears
		// once initialize has returned or thrown.
		String orbClass = System.setProperty("org.omg.CORBA.ORBClass", "com.syrorio.jbroker.orb.ORB");
		s_port = JavaProcess.freePort();
		Properties props = new Properties();
		props.put("com.syrorio.srv.nameServicePort", String.valueOf(s_port));
		props.put("com.syrorio.srv.hostName", "127.0.0.1");
		props.put("com.syrorio.srv.checkNameService", "true");
		s_orbInit = new AgoOrbInit();
		try
		{
			// A false return fails the whole class before any test runs.
			assertTrue(s_orbInit.initialize(props));
		}
		finally
		{
			if (orbClass == null)
				System.clearProperty("org.omg.CORBA.ORBClass");
			else
				System.setProperty("org.omg.CORBA.ORBClass", orbClass);
		}
		// Installs the builder from the test namespace file; the plain-name test depends on its
		// Services entries.
		new AgNameSpaceInitializer().initialize(new String[] {
			"-AS_NAMESPACE=src/test/resources/com/syrorio/rt/jndi/ClientNameSpace.dbl" });
	}

	@AfterClass
	public static void stopNameService()
	{
		// Shuts the platform down after all tests.
		s_orbInit.shutdown();
	}

	private static String corbaname(String name)
	{
		return "corbaname:iiop:127.0.0.1:" + s_port + "#" + name;
	}

	/**
	 * Exports the implementation, turns it into a stub and connects that stub to the platform's
	 * ORB singleton, so it can be bound and called over IIOP.
	 */
	private static Remote export(String prefix) throws Exception
	{
		EchoImpl impl = new EchoImpl(prefix);
		PortableRemoteObject.exportObject(impl);
		Remote stub = PortableRemoteObject.toStub(impl);
		((Stub)stub).connect(AgoOrbSingleton.getOrbSingleton().getOrb());
		return stub;
	}

	private static String call(Object ref) throws Exception
	{
		return ((Echo)PortableRemoteObject.narrow(ref, Echo.class)).echo("x");
	}

	/**
	 * Collects and sorts the names from a list() enumeration, so the assertions do not depend on
	 * the name service's order.
	 */
	private static List<String> names(NamingEnumeration list) throws Exception
	{
		List<String> names = new ArrayList<String>();
		while (list.hasMore())
			names.add(((NameClassPair)list.next()).getName());
		Collections.sort(names);
		return names;
	}

	@Test
	public void corbanameNamesAreBoundLookedUpReboundAndUnbound() throws Exception
	{
		Context ctx = new InitialContext();
		// rebind replaces the first export under the same name, and after unbind the lookup throws
		// NameNotFoundException.
		ctx.bind(corbaname("echo"), export("first "));
		assertEquals("first x", call(ctx.lookup(corbaname("echo"))));
		ctx.rebind(corbaname("echo"), export("second "));
		assertEquals("second x", call(ctx.lookup(corbaname("echo"))));
		ctx.unbind(corbaname("echo"));
		try
		{
			ctx.lookup(corbaname("echo"));
			fail("still bound");
		}
		catch (NameNotFoundException x)
		{
		}
	}

	@Test
	public void iiopNamesAreReadAsCorbanameNames() throws Exception
	{
		Context ctx = new InitialContext();
		ctx.bind("iiop://127.0.0.1:" + s_port + "/viaIiop", export("iiop "));
		assertEquals("iiop x", call(ctx.lookup(corbaname("viaIiop"))));
		ctx.unbind("iiop://127.0.0.1:" + s_port + "/viaIiop");
		try
		{
			// An unknown scheme has no URL context factory and gives this NamingException message.
			ctx.lookup("nosuch:thing");
			fail("resolved");
		}
		catch (NamingException x)
		{
			assertEquals("No URL context factory was found for the scheme nosuch.", x.getMessage());
		}
	}

	@Test
	public void federatedNamesGoToTheServersNameService() throws Exception
	{
		// RMI:port/name binds into the name service at that port; with NAME_SERVICE_PORT in the
		// environment, RMI/name and the corbaname URL reach the same object.
		new InitialContext().bind("RMI:" + s_port + "/federated", export("rmi "));
		Hashtable env = new Hashtable();
		env.put(AgBaseCtx.NAME_SERVICE_PORT, Integer.valueOf(s_port));
		Context ctx = new InitialContext(env);
		assertEquals("rmi x", call(ctx.lookup("RMI/federated")));
		assertEquals("rmi x", call(ctx.lookup(corbaname("federated"))));
		ctx.unbind("RMI/federated");
	}

	@Test
	public void subcontextsAreCreatedListedAndDestroyed() throws Exception
	{
		Context ctx = new InitialContext();
		ctx.createSubcontext(corbaname("dir"));
		// The federated bind creates the missing context dir/sub on the way.
		ctx.bind("RMI:" + s_port + "/dir/sub/leaf", export("leaf "));
		ctx.bind(corbaname("dir/other"), export("other "));
		// dir holds sub, created by the federated bind, and other, in sorted order.
		assertEquals(List.of("other", "sub"), names(ctx.list(corbaname("dir"))));
		NamingEnumeration bindings = ctx.listBindings("RMI:" + s_port + "/dir/sub");
		Binding binding = (Binding)bindings.next();
		assertEquals("leaf", binding.getName());
		assertEquals("leaf x", call(binding.getObject()));
		assertFalse(bindings.hasMore());
		ctx.unbind("RMI:" + s_port + "/dir/sub/leaf");
		ctx.unbind(corbaname("dir/other"));
		// Leaves are unbound and subcontexts destroyed innermost first; afterwards the root list
		// no longer has dir.
		ctx.destroySubcontext("RMI:" + s_port + "/dir/sub");
		ctx.destroySubcontext(corbaname("dir"));
		assertFalse(names(ctx.list(corbaname(""))).contains("dir"));
	}

	@Test
	public void plainNamesComeFromTheNameSpaceMetadata() throws Exception
	{
		Context ctx = new InitialContext();
		// Services/Settings comes from the namespace file as a Properties object, and Services is
		// the only name at the root.
		assertTrue(ctx.lookup("Services/Settings") instanceof Properties);
		assertEquals(List.of("Services"), names(ctx.list("")));
		try
		{
			ctx.lookup("Services/Missing");
			fail("found");
		}
		catch (NameNotFoundException x)
		{
			// The message names only the last component, the one not found.
			assertEquals("Name not found: Missing", x.getMessage());
		}
		try
		{
			// Binding into the metadata context is refused, with the last component in the
			// message.
			ctx.bind("Services/New", "value");
			fail("bound");
		}
		catch (OperationNotSupportedException x)
		{
			assertEquals("This context cannot be changed: New", x.getMessage());
		}
	}

	@Test
	public void ssswNamesResolveThroughTheURLContextFactory() throws Exception
	{
		new InitialContext().rebind(corbaname("viaSssw"), export("sssw "));
		Hashtable env = new Hashtable();
		env.put(Context.URL_PKG_PREFIXES, "com.syrorio.rt.jndi");
		env.put(AgBaseCtx.NAME_SERVICE_PORT, Integer.valueOf(s_port));
		// getURLContext uses the URL package prefixes to find the sssw factory, which returns an
		// AgInitCtx.
		Context ctx = NamingManager.getURLContext("sssw", env);
		assertTrue(ctx instanceof AgInitCtx);
		// The RMI/viaSssw path reaches the object rebound under the corbaname viaSssw in the name
		// service at NAME_SERVICE_PORT.
		assertEquals("sssw x", call(ctx.lookup("sssw://127.0.0.1:8080/RMI/viaSssw")));
		ctx.unbind("sssw://127.0.0.1:8080/RMI/viaSssw");
	}
}
