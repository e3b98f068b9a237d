package com.syrorio.rt.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class MetaDataParserTest
{
	@Test
	public void parsesTheSampleAndPrintsItAsXml() throws Exception
	{
		// The path is relative, so the test has to run from the project root.
		AgMetaData md = MetaDataParser.fromFile("src/test/resources/samples/sample.txt");
		assertEquals("Form", md.getType());
		assertEquals(Integer.valueOf(320), md.getObjectValue("Width"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MetaDataStreamer.toStream(md, out, null, MetaDataStreamer.TO_XML);
		// The full output is the failure message, so a mismatch shows what was written.
		assertTrue(out.toString(), out.toString().contains("<Label>Press me</Label>"));
	}
}
