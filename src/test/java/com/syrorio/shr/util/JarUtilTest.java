/*
 * Zips the samples folder into a jar, then checks that unzip extracts only the entries the
 * wildcard matches.
 */
package com.syrorio.shr.util;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarUtilTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void zipsAFolderAndUnzipsWhatMatches() throws Exception
	{
		File jar = new File(tmp.getRoot(), "s.jar");
		JarUtil.zip(new File("src/test/resources/samples"), null, null, jar);
		File out = tmp.newFolder("out");
		JarUtil.unzip(jar, "*.txt", out);
		// Only sample.txt matches *.txt, and it lands at the top level of the output folder.
		assertArrayEquals(new String[] { "sample.txt" }, out.list());
	}
}
