/*
 * Checks FileUtil pattern matching, both through its interactive main and through getFiles with a
 * pattern that begins with **.
 */
package com.syrorio.shr.util;

import static org.junit.Assert.*;

import com.syrorio.MainOutput;
import java.io.File;
import java.util.ArrayList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainListsFilesOfAPattern() throws Exception
	{
		tmp.newFolder("sub");
		File deep = tmp.newFile("sub/b.txt");
		tmp.newFile("a.java");
		// MainOutput.of feeds the given text as standard input and returns what main prints. The
		// first line is a pattern; after "done" the loop prints only its prompt.
		String out = MainOutput.of(tmp.getRoot() + "/**/*.txt\ndone\n", () -> FileUtil.main(new String[0]));
		assertEquals("Enter dir with pattern: Files:\n\t" + deep + "\nEnter dir with pattern: ", out);
	}

	@Test
	public void patternStartingWithRecursion() throws Exception
	{
		ArrayList files = FileUtil.getFiles("**/*FileUtilTest.java");
		assertNotNull(files);
		// Paths found from a relative pattern start with ./ under the working directory.
		assertTrue(files.toString(), files.contains(new File("./src/test/java/com/syrorio/shr/util/FileUtilTest.java")));
	}
}
