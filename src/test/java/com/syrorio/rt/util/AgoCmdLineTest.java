/*
 * Tests AgoCmdLine in two ways: main printing its arguments with wildcards expanded to matching
 * files, and parsing of flag switches, value switches and plain arguments.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.*;

import com.syrorio.MainOutput;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AgoCmdLineTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainDumpsTheArgumentsWithWildcardsExpanded() throws Exception
	{
		File only = tmp.newFile("a1.txt");
		tmp.newFile("b.java");
		// Only a1.txt matches a*, so b.java must not appear after expansion.
		String out = MainOutput.of("", () -> AgoCmdLine.main(new String[] { "first", tmp.getRoot() + "/a*" }));
		assertTrue(out, out.endsWith("Expanded arguments:\n\tfirst\n\t" + only + "\n"));
	}

	@Test
	public void switchesFlagsAndArguments()
	{
		// vq lists switches without values, and po lists switches whose value is either the next
		// argument (-p 8080) or attached (-oOUT). -AS_ROOT=/x is returned neither as a switch nor
		// as an argument.
		AgoCmdLine cl = AgoCmdLine.getCmdLine(
			new String[] { "-v", "-p", "8080", "-AS_ROOT=/x", "one", "-oOUT", "two" }, "vq", "po");
		assertTrue(cl.hasSwitch('v'));
		assertFalse(cl.hasSwitch('q'));
		assertEquals("8080", cl.getSwitchString('p'));
		assertEquals("OUT", cl.getSwitchString('o'));
		assertArrayEquals(new String[] { "one", "two" }, cl.getArgList());
	}
}
