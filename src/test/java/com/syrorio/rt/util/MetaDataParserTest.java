/*
 * Parses meta data from a sample file and from a stream, checking typed values and the XML printed
 * by MetaDataStreamer.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class MetaDataParserTest
{
	@Test
	public void parsesTheSampleAndPrintsItAsXml() throws Exception
	{
		AgMetaData md = MetaDataParser.fromFile("src/test/resources/samples/sample.txt");
		assertEquals("Form", md.getType());
		assertEquals(Integer.valueOf(320), md.getObjectValue("Width"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MetaDataStreamer.toStream(md, out, null, MetaDataStreamer.TO_XML);
		assertTrue(out.toString(), out.toString().contains("<Label>Press me</Label>"));
	}

	@Test
	public void closingAStringArrayRightAfterASeparatorKeepsItsElements() throws Exception
	{
		// The last >< comes right before >>, and the array must still hold two elements with no
		// empty third one.
		String text = "// AgMetaText Version C\nForm: com.syrorio.rt.util.AgMetaData\n"
			+ "    /Items\t<<A\nalpha\n><\nbeta\n><\n>>\nendobj\n";
		AgMetaData md = MetaDataParser.fromStream(new ByteArrayInputStream(text.getBytes()));
		assertArrayEquals(new String[] { "alpha", "beta" }, (String[]) md.getObjectValue("Items"));
	}
}
