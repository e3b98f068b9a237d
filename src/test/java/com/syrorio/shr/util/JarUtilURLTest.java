/*
 * Checks that JarUtil can zip a directory straight to an HTTP URL and unzip it back from the same
 * URL. It runs against a local TestWebServer that logs each request and keeps the last headers.
 */
package com.syrorio.shr.util;

import static org.junit.Assert.*;

import com.syrorio.TestWebServer;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarUtilURLTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test(timeout = 20000)
	public void aDirectoryZippedToAUrlUnzipsFromIt() throws Exception
	{
		File src = m_tmp.newFolder("src");
		Files.write(new File(src, "a.txt").toPath(), "first".getBytes());
		new File(src, "sub").mkdir();
		Files.write(new File(src, "sub/b.txt").toPath(), "second".getBytes());
		// The server is stopped in the finally block so that a failure does not leave its port
		// held.
		TestWebServer s = new TestWebServer();
		try {
			// Zipping to a URL sends the jar with an HTTP PUT typed application/x-jar-file.
			JarUtil.zip(src, null, null, s.url("/lib/files.jar"));
			assertEquals("application/x-jar-file", s.lastHeaders.getFirst("Content-Type"));
			File out = m_tmp.newFolder("out");
			JarUtil.unzip(s.url("/lib/files.jar"), out);
			assertEquals("first", new String(Files.readAllBytes(new File(out, "a.txt").toPath())));
			// Unzipping recreates the sub directory, with its file's content intact.
			assertEquals("second", new String(Files.readAllBytes(new File(out, "sub/b.txt").toPath())));
			// Exactly one PUT and then one GET reached the server.
			assertEquals("[PUT /lib/files.jar, GET /lib/files.jar]", s.log.toString());
		} finally {
			s.stop();
		}
	}
}
