package com.syrorio.rt.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;

public class ThreadTeamManagerTest
{
	/** A task that records its name, or fails when its name starts with "bad". */
	static class Task implements ThreadTeamTask, ThreadTeamInfo
	{
		final String m_name;
		final List<String> m_done;

		Task(String name, List<String> done)
		{
			m_name = name;
			m_done = done;
		}

		public void doTask(ThreadTeamInfo info) throws Exception
		{
			if (m_name.startsWith("bad"))
				throw new Exception(m_name);
			// Up to three workers add at once, and ArrayList is not synchronized.
			synchronized (m_done)
			{
				m_done.add(m_name);
			}
		}

		public String getTaskName(ThreadTeamInfo info)
		{
			return m_name;
		}
	}

	@Test
	public void runsEveryTaskAndCollectsTheExceptions()
	{
		List<String> done = new ArrayList<String>();
		// When every exception is collected, failures do not stop the others: four tasks finish
		// and two exceptions are kept.
		ThreadTeamManager team = new ThreadTeamManager(ThreadTeamManager.COLLECT_ALL_EXCEPTIONS, 3);
		for (String name : new String[] { "a", "bad1", "b", "c", "bad2", "d" })
		{
			Task task = new Task(name, done);
			team.addTask(task, task);
		}
		team.waitForCompletion();
		assertEquals(4, done.size());
		assertEquals(2, team.getExceptionList().size());

		// reset empties the exception list, so bad3 is the first entry.
		team.reset();
		Task bad = new Task("bad3", done);
		team.addTask(bad, bad);
		team.waitForCompletion();
		assertEquals("bad3", ((Exception)team.getExceptionList().get(0)).getMessage());
	}

	static void waitFor(Thread t, Thread.State state) throws InterruptedException
	{
		// Polls up to 5000 times at 1 ms, about five seconds, and names the thread on failure.
		for (int i = 0; i < 5000 && t.getState() != state; i++)
			Thread.sleep(1);
		assertEquals(t.getName(), state, t.getState());
	}

	/**
	 * Holds lock until release opens; held opens only once the lock is taken.
	 */
	static Thread holdLock(final Object lock, final CountDownLatch held, final CountDownLatch release)
	{
		Thread t = new Thread()
		{
			public void run()
			{
				synchronized (lock)
				{
					held.countDown();
					try
					{
						release.await();
					}
					catch (InterruptedException e)
					{
					}
				}
			}
		};
		t.start();
		return t;
	}

	/**
	 * Stops the team while its worker asks for the next task: the worker must end quietly, and
	 * waitForCompletion must return.
	 */
	@Test
	public void aWorkerAskingForWorkDuringShutdownEnds() throws Exception
	{
		final ThreadTeamManager team = new ThreadTeamManager(ThreadTeamManager.STOP_ON_FIRST_EXCEPTION, 1);
		final List<Throwable> died = new ArrayList<Throwable>();
		final Thread[] worker = new Thread[1];
		final CountDownLatch started = new CountDownLatch(1), finish = new CountDownLatch(1);
		ThreadTeamTask task = new ThreadTeamTask()
		{
			public void doTask(ThreadTeamInfo info) throws Exception
			{
				worker[0] = Thread.currentThread();
				// Anything thrown out of the worker is caught here; an empty list at the end means
				// it ended quietly.
				worker[0].setUncaughtExceptionHandler((t, e) -> died.add(e));
				started.countDown();
				finish.await();
			}

			public String getTaskName(ThreadTeamInfo info)
			{
				return "wait";
			}
		};
		// info is null because this task does not implement ThreadTeamInfo.
		team.addTask(task, null);
		started.await();

		// Hold the worker's lock so that waitForCompletion stops in the middle of the shutdown.
		CountDownLatch workerHeld = new CountDownLatch(1), workerRelease = new CountDownLatch(1);
		// Locking the worker's Thread object blocks waitForCompletion partway, since it
		// synchronizes on that thread.
		holdLock(worker[0], workerHeld, workerRelease);
		workerHeld.await();
		Thread waiter = new Thread(team::waitForCompletion);
		waiter.start();
		waitFor(waiter, Thread.State.BLOCKED);

		// Hold the team's lock, end the task, and let the worker queue up for its next task.
		CountDownLatch teamHeld = new CountDownLatch(1), teamRelease = new CountDownLatch(1);
		holdLock(team, teamHeld, teamRelease);
		teamHeld.await();
		finish.countDown();
		// With the team's lock held, the worker blocks asking for its next task.
		waitFor(worker[0], Thread.State.BLOCKED);

		// The worker is told to stop, then gets its answer.
		workerRelease.countDown();
		// waitForCompletion gets the worker lock, then waits; the worker is still blocked on the
		// team.
		waitFor(waiter, Thread.State.WAITING);
		// Now the worker can take the team lock and receive its stop answer.
		teamRelease.countDown();

		// The join is bounded, so a hang fails the assertion below instead of stalling the run.
		waiter.join(5000);
		assertFalse("waitForCompletion still waits for the worker", waiter.isAlive());
		assertEquals("[]", died.toString());
	}
}
