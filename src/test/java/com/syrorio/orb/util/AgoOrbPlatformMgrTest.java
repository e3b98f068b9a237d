/*
 * Runs main in a child JVM with target/classes as the application root. There it reads
 * Resources/orbs.dbl through AgoOrbPlatformMgr and prints, for three platform keys, the init and
 * query class names and the startnameServer property. It then prints the jbroker activation class
 * and the message for an unknown platform, and the test compares that output as a whole.
 */
package com.syrorio.orb.util;

import static org.junit.Assert.*;

import com.syrorio.JavaProcess;
import com.syrorio.orb.api.OrbNotSupportedException;
import com.syrorio.rt.util.AGC;

import java.io.File;
import java.util.Collections;

import org.junit.Test;

public class AgoOrbPlatformMgrTest
{
	/**
	 * Reads <root>/Resources/orbs.dbl as the cache manager does and prints the platforms; runs in
	 * a JVM of its own, as the application root is set once for a JVM.
	 */
	public static void main(String[] args) throws Exception
	{
		AGC.initFromApplication(new File(args[0]), null, null);
		AgoOrbPlatformMgr mgr = AgoOrbPlatformMgr.initialize(AGC.getResourcesPath("orbs.dbl"));
		for (String key : new String[] { "JBroker", "sun", "rmi" })
		{
			System.out.println(key + " " + mgr.getOrbInit(key).getClass().getName() + " "
				+ mgr.getOrbQuery(key).getClass().getName() + " "
				+ mgr.getPlatform(key).getProps().getProperty("AgOrbInit.startnameServer"));
		}
		System.out.println(mgr.getOrbActivation("jbroker").getClass().getName());
		try
		{
			// corba has no platform entry, so getOrbInit throws OrbNotSupportedException and its
			// message becomes the last line of output.
			mgr.getOrbInit("corba");
		}
		catch (OrbNotSupportedException x)
		{
			System.out.println(x.getMessage());
		}
	}

	@Test
	public void platformsComeFromOrbsDbl() throws Exception
	{
		JavaProcess reader = new JavaProcess(Collections.<String>emptyList(),
			AgoOrbPlatformMgrTest.class.getName(), "target/classes");
		// The child must exit before its output is compared.
		assertTrue(reader.waitForExit());
		assertEquals("JBroker com.syrorio.orb.objectera.jbroker.AgoOrbInit com.syrorio.orb.objectera.jbroker.AgoOrbQuery true\n"
			+ "sun com.syrorio.orb.sun.sun.AgoOrbInit com.syrorio.orb.sun.sun.AgoOrbQuery true\n"
			+ "rmi com.syrorio.orb.sun.rmi.AgoOrbInit com.syrorio.orb.sun.rmi.AgoOrbQuery null\n"
			+ "com.syrorio.orb.objectera.jbroker.AgoOrbActivation\n"
			+ "No ORB initialization class for the ORB platform corba.\n", reader.output());
	}
}
