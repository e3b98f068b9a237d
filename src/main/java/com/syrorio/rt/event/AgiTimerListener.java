package com.syrorio.rt.event;

/**
 * Receives timer expiry events.
 */
public interface AgiTimerListener
{
	/* This is called by the timer when it expires.
	 */
	public void timeIntervalExpired(java.util.EventObject e);
}
