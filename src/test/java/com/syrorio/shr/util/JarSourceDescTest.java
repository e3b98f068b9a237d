/*
 * Checks that JarSourceDesc reads the sample description into six file URLs, each paired by index
 * with the resource name it gets in the jar.
 */
package com.syrorio.shr.util;

import static org.junit.Assert.*;

import java.io.File;
import java.util.List;
import org.junit.Test;

public class JarSourceDescTest
{
	@Test
	public void listsFilesWithTheirResourceNames() throws Exception
	{
		JarSourceDesc jsd = new JarSourceDesc(new File("src/test/resources/samples/sample.jsd"));
		List files = jsd.getFileUrls();
		List names = jsd.getResourceNames();
		assertEquals(6, files.size());
		assertEquals("com/syrorio/rt/sql/Blob.java", names.get(0));
		assertTrue(files.get(0).toString(), files.get(0).toString().endsWith("src/main/java/com/syrorio/rt/sql/Blob.java"));
		// A resource name need not match the file's source path.
		assertTrue(names.contains("src/clob/ClobWriter.java"));
		// Measured from time 0, every file counts as modified.
		assertEquals(6, jsd.getModifiedFileUrls(0).size());
	}
}
