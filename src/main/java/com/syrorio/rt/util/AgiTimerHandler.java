package com.syrorio.rt.util;

public interface AgiTimerHandler
{
	/**
	 * elapsed is passed to the handler along with the timer that fired.
	 */
	public void handleTimerEvent(Object timer, long elapsed);
}
