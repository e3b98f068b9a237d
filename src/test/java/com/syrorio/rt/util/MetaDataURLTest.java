package com.syrorio.rt.util;

import static org.junit.Assert.*;

import com.syrorio.TestWebServer;
import org.junit.Test;

public class MetaDataURLTest
{
	@Test(timeout = 20000)
	public void metadataWrittenToAUrlIsReadBackFromIt() throws Exception
	{
		TestWebServer s = new TestWebServer();
		try {
			AgMetaData md = new AgMetaData("Table");
			md.setProperty("Name", "orders");
			md.addChild(new AgMetaData("Column")).setProperty("Width", Integer.valueOf(12));
			MetaDataStreamer.toURL(md, s.url("/meta/orders.md"));
			assertEquals("PUT /meta/orders.md", s.log.get(0));
			assertEquals(md, MetaDataParser.fromURL(s.url("/meta/orders.md")));
			assertTrue(s.log.get(1).startsWith("GET /meta/orders.md?"));
		} finally {
			s.stop();
		}
	}
}
