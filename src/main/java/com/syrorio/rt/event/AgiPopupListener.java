/*
 * Callbacks for popup selection changes, accepted selections and cancellation, each receiving an
 * AgoEvent.
 */
package com.syrorio.rt.event;

public interface AgiPopupListener
{
	public void popupSelectionChanged(AgoEvent e);
	public void popupSelectionAccepted(AgoEvent e);
	public void popupCancelled(AgoEvent e);
}
