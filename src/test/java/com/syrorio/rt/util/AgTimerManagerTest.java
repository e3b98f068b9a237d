package com.syrorio.rt.util;

import static org.junit.Assert.*;

import com.syrorio.MainOutput;
import org.junit.Test;

public class AgTimerManagerTest
{
	@Test
	public void mainQueuesTimersInOrder() throws Exception
	{
		assertEquals("Success!\n", MainOutput.of("", () -> AgTimerManager.main(new String[0])));
	}

	@Test
	public void stopEndsTheTimerThread() throws Exception
	{
		AgTimerManager manager = new AgTimerManager();
		manager.setDaemon(true);
		manager.start();
		Thread.sleep(50);
		manager.stopTimerManager();
		manager.join(2000);
		assertFalse(manager.isAlive());
	}
}
