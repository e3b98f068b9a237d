package com.syrorio.rt.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class AgoCmdLineTest
{
	@Test
	public void switchesFlagsAndArguments()
	{
		AgoCmdLine cl = AgoCmdLine.getCmdLine(
			new String[] { "-v", "-p", "8080", "-AS_ROOT=/x", "one", "-oOUT", "two" }, "vq", "po");
		assertTrue(cl.hasSwitch('v'));
		assertFalse(cl.hasSwitch('q'));
		assertEquals("8080", cl.getSwitchString('p'));
		assertEquals("OUT", cl.getSwitchString('o'));
		assertArrayEquals(new String[] { "one", "two" }, cl.getArgList());
	}
}
