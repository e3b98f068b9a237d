/*
 * Builds jar archives in memory, writes them to temporary files and reads them back, checking
 * entry names, contents, the manifest and class lookup. The last test checks that a write failure
 * surfaces as an IOException.
 */
package com.syrorio.shr.util;

import static org.junit.Assert.*;

import com.syrorio.shr.resourceloader.JarResourceRetriever;
import com.syrorio.shr.resourceloader.PvResourceRetrieverCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void jarIsReadBackAndItsClassesAdded() throws Exception
	{
		Archive jar = new Archive();
		// The text is stored under the folder as dir/a.txt.
		jar.add("hello", "a.txt", "dir", false);
		jar.add(new byte[] { (byte) 0xCA, (byte) 0xFE }, "Thing.class", "com/x", false);
		File file = m_tmp.newFile("t.jar");
		jar.write(file);

		Archive back = new Archive(file);
		assertEquals(2, back.size());
		assertEquals("hello", back.getResourceAsStr("dir/a.txt"));

		JarResourceRetriever retriever = PvResourceRetrieverCache.getJarResourceRetriever(file);
		// The retriever turns the entry com/x/Thing.class into the class name com.x.Thing.
		assertArrayEquals(new String[] { "com.x.Thing" }, retriever.getClassNames());
		Archive classes = new Archive();
		// An empty path puts the class at the top level, with its bytes unchanged.
		classes.addClass(retriever, "com.x.Thing", "", false);
		assertEquals(Arrays.asList("Thing.class"), classes.getNames(null));
		assertArrayEquals(new byte[] { (byte) 0xCA, (byte) 0xFE }, classes.getResourceContents("Thing.class"));
	}

	@Test
	public void buildsAJarFromFilesAndAFolder() throws Exception
	{
		File dir = new File("src/test/resources/samples");
		Archive jar = new Archive();
		// A null folder puts the file at the root, and the next call puts its file under samples.
		jar.add(new File(dir, "sample.txt"), null, true);
		jar.add(new File(dir, "sample.jsd"), "samples", true);
		// Adds only the folder's .xml files, under x.
		jar.add(dir, "x", "*.xml", true);
		jar.addManifest("Manifest-version: 1.0\nClass-path: foo.jar\n", true);
		// Returns true for an entry that exists, and the entry is missing from the written jar.
		assertTrue(jar.remove("samples/sample.jsd"));
		File out = m_tmp.newFile("a.jar");
		jar.write(out);
		Archive back = new Archive(out);
		ArrayList names = back.getNames("*");
		assertTrue(names.toString(), names.contains("sample.txt") && names.contains("x/sample.xml"));
		assertFalse(names.contains("samples/sample.jsd"));
		assertTrue(back.getManifestAsStr().contains("Class-path: foo.jar"));
	}

	@Test
	public void aWriteErrorOnTheLastFlushIsReported() throws Exception
	{
		// Where /dev/full exists, every write to it fails for lack of space; elsewhere the test is
		// skipped.
		File full = new File("/dev/full");
		Assume.assumeTrue(full.exists());
		Archive jar = new Archive();
		jar.add("hello", "a.txt", "dir", false);
		try
		{
			jar.write(full);
			fail();
		}
		catch (IOException x)
		{
		}
	}
}
