/*
 * Checks MetaXMLParser's validating main, and checks that a Date value survives writing metadata
 * as XML and parsing it back.
 */
package com.syrorio.shr.xml;

import static org.junit.Assert.*;

import com.syrorio.MainOutput;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import java.util.Date;
import org.junit.Test;

public class MetaXMLParserTest
{
	@Test
	public void mainValidatesWithXerces() throws Exception
	{
		// -v turns on validation. The sample declares no grammar, so Xerces reports that, yet the
		// tree is still printed.
		String out = MainOutput.of("", () -> MetaXMLParser.main(new String[] { "-v", "src/test/resources/samples/sample.xml" }));
		assertTrue(out, out.contains("XML Error: Document is invalid: no grammar found"));
		assertTrue(out, out.contains("/Label\t\"Press me\""));
	}

	@Test
	public void serializedPropertyReadsBack() throws Exception
	{
		AgMetaData md = new AgMetaData("Form");
		// 86400000 ms is one day after the epoch, and the parsed value must again be a Date equal
		// to it.
		md.setValue("When", new Date(86400000L));
		AgMetaData back = MetaDataParser.fromStream(MetaDataStreamer.toInputStream(md, null, MetaDataStreamer.TO_XML));
		assertEquals(new Date(86400000L), back.getObjectValue("When"));
	}
}
