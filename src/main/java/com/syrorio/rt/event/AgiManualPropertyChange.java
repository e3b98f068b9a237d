package com.syrorio.rt.event;

/* This is used by AgoPropertyChangeSupport to allow the control
 * a way to call this frame to send a message to the whole system
 * that the value has changed.  Controls have this ability when
 * they are programmed called from withing and do not
 * want to fire property changes behind the scenes.
 */
public interface AgiManualPropertyChange
{
	/**
	 * Called by a control that set its value itself, to announce the change once.
	 */
	public void fireManualPropertyChange();
}
