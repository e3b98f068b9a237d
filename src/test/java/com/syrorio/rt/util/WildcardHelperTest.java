/*
 * Checks WildcardHelper.expand against files in a temporary folder: a star pattern, the same
 * pattern negated with "!", a pattern that matches nothing, and an "@" list file.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WildcardHelperTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void expandsPatternsNegationsAndListFiles() throws Exception
	{
		for (String name : new String[] { "a1.txt", "a2.txt", "b.java" })
			tmp.newFile(name);
		String dir = tmp.getRoot().getPath() + File.separator;
		String[] got = WildcardHelper.expand(dir + "a*");
		// The order of the expanded names is not relied on, so they are sorted before comparing.
		Arrays.sort(got);
		assertArrayEquals(new String[] { dir + "a1.txt", dir + "a2.txt" }, got);
		// A leading "!" returns the folder's files that do not match, here only b.java.
		assertArrayEquals(new String[] { dir + "b.java" }, WildcardHelper.expand("!" + dir + "a*"));
		// When nothing matches, the pattern itself comes back unchanged.
		assertArrayEquals(new String[] { dir + "z*" }, WildcardHelper.expand(dir + "z*"));
		File list = tmp.newFile("list");
		Files.write(list.toPath(), "one\ntwo\n".getBytes());
		// A leading "@" reads the named file and returns each of its lines as an entry.
		assertArrayEquals(new String[] { "one", "two" }, WildcardHelper.expand("@" + list));
	}
}
