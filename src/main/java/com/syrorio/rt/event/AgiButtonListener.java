/*
 * Callbacks a button uses to report pushes, popup triggers and double clicks.
 */
package com.syrorio.rt.event;

public interface AgiButtonListener
{
	public void buttonPushed(AgoEvent e);
	public void buttonPopupTrigger(AgoEvent e);
	public void buttonDoubleClick(AgoEvent e);
}
