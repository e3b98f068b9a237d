/*
 * Single callback, valueChanging, receiving an AgoPropertyChangeEvent.
 */
package com.syrorio.rt.event;

public interface AgiValueChangingListener
{
	public void valueChanging(AgoPropertyChangeEvent evt);
}
