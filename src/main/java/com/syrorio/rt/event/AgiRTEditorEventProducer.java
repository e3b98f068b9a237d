/*
 * Registers and removes AgiRTEditorListener objects, and maps an integer id to a dialog name.
 */
package com.syrorio.rt.event;

public interface AgiRTEditorEventProducer
{
	public void addAgiRTEditorListener(AgiRTEditorListener l);

	public void removeAgiRTEditorListener(AgiRTEditorListener l);

	public String getDialogName(int id);
}
