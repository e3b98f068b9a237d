/*
 * Checks two behaviours of CompileCacheDirectory. grovel walks a directory tree and records each
 * directory's class files under a dotted package name. grovelAndDelete deletes files with a given
 * suffix but spares the com/syrorio tree.
 */
package com.syrorio.shr.util;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompileCacheDirectoryTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void grovelFindsClassFilesAndTheirPackages() throws Exception
	{
		tmp.newFolder("a", "b");
		tmp.newFile("a/b/C.class");
		Vector dirs = CompileCacheDirectory.grovel(tmp.getRoot(), true);
		// The deepest directory, a/b, comes last, with its package formed by joining the path
		// parts with dots.
		CompileCacheDirectory last = (CompileCacheDirectory) dirs.lastElement();
		assertEquals("a.b", last.javaPackage);
		assertEquals(Arrays.asList("C.class"), Arrays.asList(last.filenames));
	}

	@Test
	public void deleteSkipsThePackageRoot() throws Exception
	{
		tmp.newFolder("com", "syrorio");
		tmp.newFolder("x");
		File kept = tmp.newFile("com/syrorio/A.class");
		File gone = tmp.newFile("x/B.class");
		// Only x/B.class is deleted; com/syrorio/A.class survives.
		CompileCacheDirectory.grovelAndDelete(tmp.getRoot(), ".class", true);
		assertTrue(kept.exists());
		assertFalse(gone.exists());
	}
}
