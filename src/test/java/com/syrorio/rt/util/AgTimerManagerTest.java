/*
 * Tests AgTimerManager as a thread: its own main self-test, stopping the thread, and firing timers
 * by due time after one is recalled and one is allocated before it is registered.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.*;

import com.syrorio.MainOutput;
import java.util.ArrayList;
import java.util.List;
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
		// The thread is a daemon, so one left running cannot keep the JVM alive.
		manager.setDaemon(true);
		manager.start();
		Thread.sleep(50);
		manager.stopTimerManager();
		// join waits at most two seconds for the thread to end.
		manager.join(2000);
		assertFalse(manager.isAlive());
	}

	@Test
	public void firesTheTimersInDueOrder() throws Exception
	{
		AgTimerManager manager = new AgTimerManager();
		manager.setDaemon(true);
		manager.start();
		List<Object> fired = new ArrayList<Object>();
		// Handlers run on the timer thread, so the list is guarded by its own lock, and notify
		// wakes the waiting test.
		AgiTimerHandler handler = (data, time) -> {
			synchronized (fired)
			{
				fired.add(data);
				fired.notify();
			}
		};
		manager.registerTimer(90, handler, "third");
		manager.registerTimer(10, handler, "first");
		Object recalled = manager.registerTimer(50, handler, "recalled");
		manager.registerTimer(60, handler, "second");
		// The recalled timer must never fire, so recalled is missing from the result.
		manager.recallTimer(recalled);
		// allocateTimer creates the timer without a delay. Registering it with 120, the largest
		// delay, puts it last.
		Object again = manager.allocateTimer(handler, "fourth");
		manager.registerTimer(120, again);
		synchronized (fired)
		{
			// The test waits up to five seconds for four firings, rechecking at least every 100
			// ms.
			for (long end = System.currentTimeMillis() + 5000; fired.size() < 4 && System.currentTimeMillis() < end;)
				fired.wait(100);
		}
		manager.stopTimerManager();
		assertEquals("[first, second, third, fourth]", fired.toString());
	}
}
