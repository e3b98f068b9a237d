package com.syrorio.shr.util;

/**
 * A thread-safe LRUList: a doubly linked list between the head and tail sentinels, the most
 * recently used member at the head.
 */
public class SyncLRUList extends LRUList
{
	/**
	 * Moves v to the head, adding it if it is not a member.
	 */
	public synchronized void toHead(LRUAble v)
	{
		// Unlinked first so a member is never linked in twice.
		unlink(v);
		link(head, v, head.getNext());
	}

	/**
	 * Moves v to the tail, adding it if it is not a member.
	 */
	public synchronized void toTail(LRUAble v)
	{
		unlink(v);
		link(tail.getPrev(), v, tail);
	}

	/**
	 * Takes v out of the list; a v that is not a member is left as it is.
	 */
	public synchronized LRUAble remove(LRUAble v)
	{
		unlink(v);
		return v;
	}

	public synchronized LRUAble getTail()
	{
		// The sentinels map to null, so an empty list gives null.
		return member(tail.getPrev());
	}

	public synchronized LRUAble getHead()
	{
		return member(head.getNext());
	}

	/**
	 * Removes and returns the least recently used member, or null when the list is empty.
	 */
	public synchronized LRUAble removeTail()
	{
		LRUAble v = getTail();
		if (v != null)
			unlink(v);
		return v;
	}

	public synchronized LRUAble getNext(LRUAble v)
	{
		// v must not be null; the neighbour of an end member is a sentinel, which gives null.
		return member(v.getNext());
	}

	public synchronized LRUAble getPrev(LRUAble v)
	{
		return member(v.getPrev());
	}

	private LRUAble member(LRUAble v)
	{
		return (v == head || v == tail) ? null : v;
	}

	private void link(LRUAble prev, LRUAble v, LRUAble next)
	{
		v.setPrev(prev);
		v.setNext(next);
		prev.setNext(v);
		next.setPrev(v);
	}

	private void unlink(LRUAble v)
	{
		LRUAble prev = v.getPrev();
		LRUAble next = v.getNext();
		// A node without both neighbours, or whose prev no longer points back to it, counts as not
		// a member.
		if (prev == null || next == null || prev.getNext() != v)
			return;
		prev.setNext(next);
		next.setPrev(prev);
		// Cleared so a later unlink sees v as outside the list.
		v.setPrev(null);
		v.setNext(null);
	}
}
