/*
 * Writes metadata to a URL and reads it back, once over HTTP against a local TestWebServer that
 * logs each request, and once through file URLs via MetaDataStore.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.*;

import com.syrorio.TestWebServer;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MetaDataURLTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test(timeout = 20000)
	public void metadataWrittenToAUrlIsReadBackFromIt() throws Exception
	{
		TestWebServer s = new TestWebServer();
		try {
			AgMetaData md = new AgMetaData("Table");
			md.setProperty("Name", "orders");
			md.addChild(new AgMetaData("Column")).setProperty("Width", Integer.valueOf(12));
			MetaDataStreamer.toURL(md, s.url("/meta/orders.md"));
			// The write is a PUT. The read at 505 is a GET whose URL has a query string appended,
			// so only the prefix is checked.
			assertEquals("PUT /meta/orders.md", s.log.get(0));
			assertEquals(md, MetaDataParser.fromURL(s.url("/meta/orders.md")));
			assertTrue(s.log.get(1).startsWith("GET /meta/orders.md?"));
		} finally {
			// Stopping the server in finally releases it even when an assertion fails.
			s.stop();
		}
	}

	@Test
	public void storeSavesItsRootNode() throws Exception
	{
		AgMetaData form = new AgMetaData("Form");
		form.setValue(MetaDataStore.META_ROOT, true);
		form.addChild(new AgMetaData("Button")).setValue("Name", "OK");
		File first = m_tmp.newFile(), second = m_tmp.newFile();
		MetaDataStreamer.toURL(form, first.toURI().toURL());
		// The store loads the tree from the first file and saves its root to the second file. That
		// root must read back equal to form, META_ROOT value included.
		new MetaDataStore(first.toURI().toURL(), null).toURL(second.toURI().toURL());
		assertEquals(form, new MetaDataStore(second.toURI().toURL(), null).getRoot());
	}
}
