/*
 * Runs MetaDataStreamer's command-line entry with "-c", a sample text file and an output path in a
 * temporary folder, then expects both files to parse to equal trees.
 */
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
	public void mainClonesAndWritesTheSampleAsBinary() throws Exception
	{
		String sample = "src/test/resources/samples/sample.txt";
		String out = new File(tmp.getRoot(), "sample.bin").getPath();
		MetaDataStreamer.main(new String[] { "-c", sample, out });
		assertEquals(MetaDataParser.fromFile(sample), MetaDataParser.fromFile(out));
	}
}
