package com.syrorio.shr.util;

/**
 * A member of an LRUList. Subclass it, or use it plain as the list's head and tail sentinels.
 */
public class LRUNode implements LRUAble
{
	/**
	 * Both null while the node is outside a list; SyncLRUList.unlink sets them back to null.
	 */
	protected LRUAble prev = null;

	protected LRUAble next = null;

	public LRUAble getNext()
	{
		return next;
	}

	public LRUAble getPrev()
	{
		return prev;
	}

	public void setNext(LRUAble l)
	{
		next = l;
	}

	public void setPrev(LRUAble l)
	{
		prev = l;
	}
}
