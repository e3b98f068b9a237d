/*
 * Callbacks for a picker's selection changing and being accepted, each receiving an AgoEvent.
 */
package com.syrorio.rt.event;

public interface AgiPickerListener
{
	public void pickerSelectionChanged(AgoEvent e);
	public void pickerSelectionAccepted(AgoEvent e);
}
