/*
 * Captures what SilverCacheMgrUsage.main prints through MainOutput and checks that it opens with
 * the cache manager command line and lists each server option on a tab-indented line.
 */
package com.syrorio.cachemgr.srv;

import static org.junit.Assert.*;

import com.syrorio.MainOutput;

import org.junit.Test;

public class SilverCacheMgrUsageTest
{
	@Test
	public void usageListsTheServerOptions() throws Exception
	{
		String usage = MainOutput.of("", () -> SilverCacheMgrUsage.main(new String[0]));
		assertTrue(usage, usage.startsWith("Usage: java com.syrorio.cachemgr.srv.AgoRMICacheMgrSvr"));
		for (String option : new String[] { "-k <platform>", "-p <port>", "-i <interval>", "-v ", "-? ",
			"-ntservice <name>", "-AS_ROOT=<dir>" })
			assertTrue(option, usage.contains("\t" + option));
	}
}
