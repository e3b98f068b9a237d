package com.syrorio.shr.util;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void buildsAJarFromFilesAndAFolder() throws Exception
	{
		File dir = new File("src/test/resources/samples");
		Archive jar = new Archive();
		jar.add(new File(dir, "sample.txt"), null, true);
		jar.add(new File(dir, "sample.jsd"), "samples", true);
		jar.add(dir, "x", "*.xml", true);
		jar.addManifest("Manifest-version: 1.0\nClass-path: foo.jar\n", true);
		assertTrue(jar.remove("samples/sample.jsd"));
		File out = tmp.newFile("a.jar");
		jar.write(out);
		Archive back = new Archive(out);
		ArrayList names = back.getNames("*");
		assertTrue(names.toString(), names.contains("sample.txt") && names.contains("x/sample.xml"));
		assertFalse(names.contains("samples/sample.jsd"));
		assertTrue(back.getManifestAsStr().contains("Class-path: foo.jar"));
	}
}
