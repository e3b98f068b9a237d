/*
 * Exercises AgoGenericObjectPool: leasing up to its limit, waiting for a release, replacing
 * objects and shutting down. It also checks the bounded AgoObjectCache.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ObjectPoolTest
{
	/** Makes numbered objects and records the ones it disposes of. */
	static class Factory implements AgiPooledObjectFactory
	{
		int m_made;
		List<Object> m_disposed = new ArrayList<Object>();

		public Object makeNewPooledObject()
		{
			// Numbered names let the test check which object was made or disposed of, and in what
			// order.
			return "conn" + (++m_made);
		}

		public void disposeOfPooledObject(Object o)
		{
			m_disposed.add(o);
		}
	}

	@Test
	public void poolLeasesReusesAndDisposes() throws Exception
	{
		Factory factory = new Factory();
		AgoGenericObjectPool pool = new AgoGenericObjectPool(factory, 1, 2);
		Object a = pool.get(false);
		Object b = pool.get(false);
		assertEquals("conn1 conn2", a + " " + b);
		// Two objects are already out, so a get that does not wait returns null.
		assertNull(pool.get(false));   // at the maximum

		// Gives a back after 50 ms, so the blocking get below returns that same object.
		Thread giveBack = new Thread(() -> {
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
			}
			pool.release(a);
		});
		giveBack.start();
		assertSame(a, pool.get(true));   // waits for the release
		// An object the pool never handed out is refused.
		assertFalse(pool.release("stranger"));

		// Disposes of b, which puts conn2 first in the disposed list, and makes a new conn3.
		assertEquals("conn3", pool.replaceAndGet(b));
		assertTrue(pool.release(a));
		pool.shutdown();
		// After shutdown nothing is leased and conn3 is refused, yet conn1 and conn3 have both
		// been disposed of.
		assertNull(pool.get(false));
		assertFalse(pool.release("conn3"));
		assertEquals("[conn2, conn1, conn3]", factory.m_disposed.toString());
	}

	@Test
	public void shutdownReleasesEveryWaiterWhenTheLastObjectComesBack() throws Exception
	{
		AgoGenericObjectPool pool = new AgoGenericObjectPool(new Factory(), 1, 1);
		Object a = pool.get(false);
		Thread[] waiters = { new Thread(() -> pool.get(true)), new Thread(() -> pool.get(true)) };
		for (Thread t : waiters)
		{
			t.start();
			// Waits until each thread is blocked inside get before the next one starts.
			while (t.getState() != Thread.State.WAITING)
				Thread.sleep(10);
		}
		pool.shutdown();
		// Returning the one leased object after shutdown must wake both waiters within five
		// seconds.
		pool.release(a);
		for (Thread t : waiters)
		{
			t.join(5000);
			assertFalse(t.isAlive());
		}
	}

	@Test
	public void cacheKeepsUpToItsSizeLastInFirstOut()
	{
		// With room for two, the null put is ignored, c is dropped when the cache is full, and get
		// returns b, then a.
		AgoObjectCache cache = new AgoObjectCache(2);
		cache.put("a");
		cache.put(null);
		cache.put("b");
		cache.put("c");
		assertEquals("b", cache.get());
		assertEquals("a", cache.get());
		assertNull(cache.get());
	}
}
