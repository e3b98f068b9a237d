/*
 * Checks SyncLRUList as an LRU order: toHead marks an entry most recent, toTail marks it least
 * recent, and removeTail takes the least recent.
 */
package com.syrorio.shr.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class SyncLRUListTest
{
	/**
	 * Entries are LRUNode subclasses that print their name, so order() can show the list.
	 */
	static class Entry extends LRUNode
	{
		final String m_name;

		Entry(String name)
		{
			m_name = name;
		}

		public String toString()
		{
			return m_name;
		}
	}

	/**
	 * Walks from head to tail, so the result reads from most to least recently used.
	 */
	static String order(LRUList list)
	{
		StringBuilder b = new StringBuilder();
		for (LRUAble e = list.getHead(); e != null; e = list.getNext(e))
			b.append(e).append(' ');
		return b.toString().trim();
	}

	@Test
	public void leastRecentlyUsedComesOffTheTail()
	{
		LRUList list = new SyncLRUList();
		Entry a = new Entry("a"), b = new Entry("b"), c = new Entry("c");
		list.toHead(a);
		list.toHead(b);
		list.toHead(c);
		// Moving an entry already in the list to the head takes it out of its old place, giving a
		// c b.
		list.toHead(a);   // used again
		assertEquals("a c b", order(list));
		list.toTail(c);
		// Removing an entry that is not in the list leaves the list unchanged.
		list.remove(new Entry("stranger"));
		assertEquals("a b c", order(list));
		assertSame(c, list.removeTail());
		assertSame(b, list.removeTail());
		assertSame(a, list.getTail());
		// The head has no previous entry.
		assertNull(list.getPrev(a));
		list.remove(a);
		// Once the list is empty, removeTail returns null.
		assertNull(list.removeTail());
	}
}
