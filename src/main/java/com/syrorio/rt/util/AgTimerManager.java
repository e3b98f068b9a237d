/*
 * Runs one thread that fires timer callbacks in deadline order. Pending timers are Event nodes in
 * a doubly linked list from m_head (earliest) to m_tail (latest), guarded by this object's
 * monitor: registerTimer inserts, recallTimer unlinks, and run repeatedly takes the due head
 * through getNextEvent and calls its handler outside the lock. stopTimerManager clears m_alive and
 * wakes the waiting thread, after which registration returns null and run exits; run only executes
 * once the thread has been started.
 */
package com.syrorio.rt.util;

public class AgTimerManager extends Thread implements AgiTimerHandler
{

	public AgTimerManager()
	{
		this("Timer Manager");
	}

	public AgTimerManager(String name)
	{
		setName(name);
		m_tail = null;
		m_head = null;
		m_alive = true;
	}

	public synchronized void stopTimerManager()
	{
		m_alive = false;
		notify();
	}

	public Object allocateTimer(AgiTimerHandler handler,
			Object data)
	{
		return new Event(0L, handler, data);
	}

	public Object registerTimer(long delay, Object timer)
	{
		Event event = (Event) timer;
		long now = System.currentTimeMillis();
		// The deadline is absolute wall-clock milliseconds: a delay of 1500 at now=10000 gives
		// m_time=11500.
		long time = delay + now;
		event.m_time = time;
		return registerTimer(event);
	}

	public Object registerTimer(long delay, AgiTimerHandler handler,
			Object data)
	{
		long now = System.currentTimeMillis();
		long time = delay + now;
		Event event = new Event(time, handler, data);
		return registerTimer(event);
	}

	// Inserts the event into the time-ordered queue, searching from the tail.
	private synchronized Object registerTimer(Event event)
	{
		if (!m_alive)
		{
			return null;
		}
		if (m_tail != null)
		{
			boolean inserted = false;
			Event current;
			// Walking back from the tail stops at the last event whose time is less than or equal
			// to the new one, so equal deadlines keep registration order and a latest deadline is
			// placed in one step.
			for (current = m_tail; current != null; current = current.m_prev)
			{
				if (event.m_time >= current.m_time)
				{
					if (current.m_next == null)
					{
						m_tail = event;
					}
					else
					{
						current.m_next.m_prev = event;
					}
					event.m_next = current.m_next;
					event.m_prev = current;
					current.m_next = event;
					inserted = true;
					break;
				}
			}

			// No queued event had an earlier or equal time, so the new event becomes the head.
			if (!inserted)
			{
				m_head.m_prev = event;
				event.m_prev = null;
				event.m_next = m_head;
				m_head = event;
			}
		}
		else
		{
			m_tail = event;
			m_head = event;
			event.m_next = null;
			event.m_prev = null;
		}
		// Only a new head changes how long getNextEvent must sleep, so only then is the waiting
		// thread woken to recompute its timeout.
		if (event == m_head)
		{
			notify();
		}
		return event;
	}

	public Object recallTimer(Object timer)
	{
		Event event = (Event) timer;
		return dequeue(event);
	}

	public void run()
	{
		do
		{
			Event event = getNextEvent();
			// getNextEvent returns null once the manager is stopped, so this check must come
			// before the event is used.
			if (!m_alive)
			{
				break;
			}
			// Handler failures, including Errors, are printed and swallowed so one bad callback
			// does not end the timer thread.
			try
			{
				event.m_handler.handleTimerEvent(event.m_data,
						event.m_time);
			}
			catch (Exception exception)
			{
				System.out.println("Exception " + exception
						+ " in AgTimerManager");
				exception.printStackTrace();
			}
			catch (Error error)
			{
				System.out.println("Error " + error
						+ " in AgTimerManager");
				error.printStackTrace();
			}
		}
		while (true);
	}

	private synchronized Event getNextEvent()
	{
		while (true)
		{
			try
			{
				for (;;)
				{
					if (!m_alive) return null;
					if (m_head == null)
					{
						// With an empty queue, the thread sleeps until registerTimer or
						// stopTimerManager calls notify.
						wait();
					}
					else
					{
						long now = System.currentTimeMillis();
						if (now >= m_head.m_time)
						{
							break;
						}
						// The thread sleeps at most until the head's deadline; a notify for a new
						// earlier head or a spurious wakeup simply re-runs the checks.
						long remaining = m_head.m_time - now;
						wait(remaining);
					}
				}
				break;
			}
			catch (InterruptedException interruptedexception)
			{
			}
		}
		// The head is known to be due and is unlinked under the same lock that checked it.
		return dequeue(m_head);
	}

	private synchronized Event dequeue(Event event)
	{
		if (event.m_prev != null)
		{
			event.m_prev.m_next = event.m_next;
		}
		else
		{
			// A node with no predecessor that is not the head is not linked (already fired or
			// recalled), so it is returned unchanged and a second recall has no effect.
			if (event != m_head)
			{
				return event;
			}
			m_head = event.m_next;
		}
		if (event.m_next != null)
		{
			event.m_next.m_prev = event.m_prev;
		}
		else
		{
			// Removing the last node moves the tail back; when the list empties, head and tail
			// both become null.
			m_tail = event.m_prev;
		}
		event.m_next = null;
		event.m_prev = null;
		return event;
	}

	/**
	 * Test handler that prints how many milliseconds after its deadline the event fired.
	 */
	public void handleTimerEvent(Object data, long time)
	{
		long now = System.currentTimeMillis();
		long dt = now - time;
		System.out.println("Handling event with dt=" + dt);
	}

	public static void main(String args[])
	{
		AgTimerManager manager = new AgTimerManager();
		for (int i = 0; i < 30; i++)
		{
			// The delays fall between 1000 and 2000 ms.
			int delay = (int) (1000D + 1000D * Math.random());
			if (manager.registerTimer(delay, manager, null) == null)
			{
				System.out.println("Couldn't register a timer!");
			}
		}

		manager.checkQueue();
		System.out.println("Success!");
	}

	/**
	 * Walks from head to tail and reports any node whose successor has an earlier time, which
	 * would break the ordering the queue relies on.
	 */
	synchronized void checkQueue()
	{
		Event event = m_head;
		do
		{
			if (event == null)
			{
				break;
			}
			Event next = event.m_next;
			if (next != null && next.m_time < event.m_time)
			{
				System.out.println("Events out of order!\n");
			}
			event = next;
		}
		while (true);
	}

	public synchronized void dumpQueue()
	{
		System.out
				.println("AtTimerManager.dumpQueue: Listing queue times in order");
		Event event = m_head;
		do
		{
			if (event == null)
			{
				break;
			}
			Event next = event.m_next;
			long now = System.currentTimeMillis();
			long time = event.m_time;
			long remaining = time - now;
			// Integer division truncates toward zero, so 1999 ms prints 1 and an overdue event
			// prints 0 or a negative count.
			long seconds = remaining / 1000L;
			System.out.println("    " + seconds + " seconds away");
			event = next;
		}
		while (true);
	}

	private Event m_head;
	private Event m_tail;
	private boolean m_alive;
	private static final boolean debug = false;

	/**
	 * A queue node; dequeue resets both links to null so a removed node can be registered again.
	 */
	class Event
	{

		long m_time;
		Object m_data;
		AgiTimerHandler m_handler;
		Event m_prev;
		Event m_next;

		Event(long time, AgiTimerHandler handler, Object data)
		{
			m_prev = null;
			m_next = null;
			m_time = time;
			m_handler = handler;
			m_data = data;
		}
	}
}
