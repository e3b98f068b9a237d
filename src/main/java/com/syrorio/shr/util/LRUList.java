/*
 * Abstract doubly linked list whose subclasses move, remove and walk elements between two fixed
 * sentinel nodes, head and tail.
 */
package com.syrorio.shr.util;

public abstract class LRUList
{
	public abstract void toHead(LRUAble v);

	public abstract void toTail(LRUAble v);

	public abstract LRUAble remove(LRUAble v);

	public abstract LRUAble getTail();

	public abstract LRUAble getHead();

	public abstract LRUAble removeTail();

	public abstract LRUAble getNext(LRUAble v);

	public abstract LRUAble getPrev(LRUAble v);

	public LRUList()
	{
		// When empty, the two sentinels point only at each other and their outer links stay null.
		head.prev = null;
		head.next = tail;
		tail.prev = head;
		tail.next = null;
	}

	protected LRUNode head = new LRUNode();
	protected LRUNode tail = new LRUNode();
}
