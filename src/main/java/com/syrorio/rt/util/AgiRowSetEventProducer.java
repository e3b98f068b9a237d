package com.syrorio.rt.util;

import com.syrorio.rt.event.AgiRowSetListener;

public interface AgiRowSetEventProducer
{
	/**
	 * Listeners are registered and removed in pairs.
	 */
	public void addAgiRowSetListener(AgiRowSetListener listener);

	public void removeAgiRowSetListener(AgiRowSetListener listener);
}
