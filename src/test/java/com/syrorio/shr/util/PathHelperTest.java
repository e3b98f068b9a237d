/*
 * Checks PathHelper's main. It normalizes a colon-separated path list, prepends and appends a
 * path, and splits a path into directory, base name and extension.
 */
package com.syrorio.shr.util;

import static org.junit.Assert.*;

import com.syrorio.MainOutput;
import org.junit.Test;

public class PathHelperTest
{
	@Test
	public void mainJoinsAndParsesPaths() throws Exception
	{
		String out = MainOutput.of("", () -> PathHelper.main(new String[] { "/a/b.jar:/c/d.jar:/a/b.jar", "/e/f.jar" }));
		// Normalizing drops the second /a/b.jar and keeps the first. Prepending and appending put
		// /e/f.jar at either end.
		assertEquals("Starting...\nNormalized: /a/b.jar:/c/d.jar\nPrepended: /e/f.jar:/a/b.jar:/c/d.jar\n"
			+ "Appended: /a/b.jar:/c/d.jar:/e/f.jar\n/e/f.jar parsed into '/e' and 'f' and '.jar'\n", out);
	}
}
