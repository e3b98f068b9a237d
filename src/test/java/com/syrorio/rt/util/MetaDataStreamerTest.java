package com.syrorio.rt.util;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MetaDataStreamerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertsToBinaryTextAndXmlAndBack() throws Exception
	{
		String sample = "src/test/resources/samples/sample.txt";
		AgMetaData expected = MetaDataParser.fromFile(sample);
		for (String flag : new String[] { "-c", "-t", "-x" })
		{
			String out = new File(tmp.getRoot(), "out" + flag).getPath();
			MetaDataStreamer.main(new String[] { flag, sample, out });
			assertEquals(flag, expected, MetaDataParser.fromFile(out));
		}
	}
}
