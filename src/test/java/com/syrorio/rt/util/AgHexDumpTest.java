/*
 * Runs AgHexDump.main on one argument and checks the captured output. Each line shows up to 16
 * bytes as dash-separated hex, then a colon, then the same characters as text.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.*;

import com.syrorio.MainOutput;
import org.junit.Test;

public class AgHexDumpTest
{
	@Test
	public void sixteenBytesOnEveryLine() throws Exception
	{
		String out = MainOutput.of("", () -> AgHexDump.main(new String[] { "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJ" }));
		String[] lines = out.split("\n");
		// The argument has 46 characters, which split 16, 16 and 14, hence three lines.
		assertEquals(3, lines.length);
		assertEquals("30-31-32-33-34-35-36-37-38-39-61-62-63-64-65-66:0123456789abcdef", lines[0]);
		assertTrue(lines[1], lines[1].endsWith(":ghijklmnopqrstuv"));
		assertTrue(lines[2], lines[2].endsWith(":wxyzABCDEFGHIJ"));
	}
}
