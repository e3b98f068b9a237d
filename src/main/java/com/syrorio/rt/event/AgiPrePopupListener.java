/*
 * Single-callback listener whose prePopup method receives an AgoEvent.
 */
package com.syrorio.rt.event;

public interface AgiPrePopupListener
{
	public void prePopup(AgoEvent e);
}
