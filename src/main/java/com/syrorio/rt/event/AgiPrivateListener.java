package com.syrorio.rt.event;

/**
 * <p>Title: AgiPrivateListener.java</p>
 *
 * <p>Description: This is the interface that UI objects will add
 * in order to implement a set of "private" or low-level system
 * messages that are suseful within the new framework to all the
 * UI objects.  These are lower level events that might not be
 * implemented using other event mechanisms, though they could.
 */
public interface AgiPrivateListener
{
	/**
	 * One event object is shared by all listeners; consume() marks it handled.
	 */
	public void privateEvent(AgoEvent evt);
}
