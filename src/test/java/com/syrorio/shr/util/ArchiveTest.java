package com.syrorio.shr.util;

import static org.junit.Assert.*;

import com.syrorio.shr.resourceloader.JarResourceRetriever;
import com.syrorio.shr.resourceloader.PvResourceRetrieverCache;

import java.io.File;
import java.util.Arrays;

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
		jar.add("hello", "a.txt", "dir", false);
		jar.add(new byte[] { (byte) 0xCA, (byte) 0xFE }, "Thing.class", "com/x", false);
		File file = m_tmp.newFile("t.jar");
		jar.write(file);

		Archive back = new Archive(file);
		assertEquals(2, back.size());
		assertEquals("hello", back.getResourceAsStr("dir/a.txt"));

		JarResourceRetriever retriever = PvResourceRetrieverCache.getJarResourceRetriever(file);
		assertArrayEquals(new String[] { "com.x.Thing" }, retriever.getClassNames());
		Archive classes = new Archive();
		classes.addClass(retriever, "com.x.Thing", "", false);
		assertEquals(Arrays.asList("Thing.class"), classes.getNames(null));
		assertArrayEquals(new byte[] { (byte) 0xCA, (byte) 0xFE }, classes.getResourceContents("Thing.class"));
	}
}
