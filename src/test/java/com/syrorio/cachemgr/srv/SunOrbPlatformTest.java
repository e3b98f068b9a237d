package com.syrorio.cachemgr.srv;

import static org.junit.Assert.*;

import com.syrorio.JavaProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CosNaming.NamingContextPackage.NotFound;

/** The sun/sun ORB platform: glassfish's TransientNameServer as the name server it starts. */
public class SunOrbPlatformTest
{
	@Rule
	public TemporaryFolder m_root = new TemporaryFolder();

	@Test
	public void cacheManagerIsBoundInTheNameServerItStarts() throws Exception
	{
		// the platform splits its name server command on blanks
		Assume.assumeFalse(JavaProcess.classPath().contains(" "));
		// Copies the resources into a temporary root so that sunorb.properties can be written
		// there without touching target/classes.
		File resources = m_root.newFolder("Resources");
		for (String name : new String[] { "orbs.dbl", "ServerNameSpace.dbl" })
			Files.copy(new File("target/classes/Resources", name).toPath(), new File(resources, name).toPath());
		// The name server runs with this JVM's java, ORB option and class path.
		Files.write(new File(resources, "sunorb.properties").toPath(), Arrays.asList(
			"AgOrbInit.nameServer=" + JavaProcess.javaCommand() + " " + JavaProcess.ORB_OPTIONS.get(0)
				+ " -cp " + JavaProcess.classPath()
				+ " com.sun.corba.ee.impl.naming.cosnaming.TransientNameServer"));

		int port = JavaProcess.freePort();
		JavaProcess server = new JavaProcess(Arrays.asList("-DORBHost=127.0.0.1", "-DORBPort=" + port,
				"-Djava.naming.factory.url.pkgs=com.syrorio.jbroker.web.naming"),
			AgoRMICacheMgrSvr.class.getName(), "-AS_ROOT=" + m_root.getRoot(), "-k", "sun",
			"-p", String.valueOf(port), "-v", "-i", "600000");
		try
		{
			server.waitFor("waiting for");
			// bound at start, not first at the timer's rebind
			AgiCacheMgrAdmin admin = (AgiCacheMgrAdmin)CacheMgrClient.lookup(port);
			assertEquals(0, admin.getClientCount(AgoCacheMgr.s_key));
			// the shutdown returns, and the name is gone from the name server that outlives it
			admin.shutdown("admin", AgoCacheMgr.s_key);
			// The server exits on its own after the shutdown.
			assertTrue(server.waitForExit());
			try
			{
				// The name server still answers, but the name is no longer bound, so the lookup
				// fails with NotFound as its cause.
				CacheMgrClient.lookup(port);
				fail();
			}
			catch (BAD_PARAM x)
			{
				assertTrue(String.valueOf(x.getCause()), x.getCause() instanceof NotFound);
			}
		}
		finally
		{
			// Stops the server if an assertion failed before it exited.
			server.stop();
		}
	}
}
