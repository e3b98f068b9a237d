package com.syrorio.rt.event;

/**
 * <p>Title: AgiPrivateEventProducer.java</p>
 *
 * <p>Description: This is the complementary interface to
 * AgiPrivateListener. This is used by the class that is to
 * be the genertor of "private" or low-level system messages
 * that are suseful within the new framework to all the UI objects.
 * These are lower level events that might not be implemented using
 * other event mechanisms, though they could.</p>
 */
public interface AgiPrivateEventProducer
{
	/**
	 * Adding the same listener twice should leave only one registration.
	 */
	public void addAgiPrivateListener(AgiPrivateListener l);
	public void removeAgiPrivateListener(AgiPrivateListener l);
	/**
	 * Returns true when some listener consumed the event.
	 */
	public boolean firePrivateEvent(int id, Object arg);
	/**
	 * Delivers the event later on the event thread instead of at once.
	 */
	public void postPrivateEvent(int id, Object arg);
}
