package com.syrorio.rt.event;

import com.syrorio.rt.util.AgiRowCursor;

/**
 * <p>Title: AgoRowCursorSupport.java</p>
 *
 * <p>Description: This is the common code that notifies the registered
 * row cursor listeners before and after the cursor moves.</p>
 */
public class AgoRowCursorSupport
{
	private transient Object m_source;
	private transient java.util.Vector m_rclisteners;

	/**
	 * Event kinds used only to choose which listener method fireRowCursorEvent calls.
	 */
	private static final int EVT_CURSOR_CHANGED = 0x01;
	private static final int EVT_CURSOR_PRE = 0x02;

	public AgoRowCursorSupport(Object src)
	{
		m_source = src;
	}

	public Object getSource()
	{
		return m_source;
	}

	public void addRowCursorListener(AgiRowCursorListener l)
	{
		if (m_rclisteners == null)
			m_rclisteners = new java.util.Vector();// We'll hope collection sizes stay small here
		if (!m_rclisteners.contains(l))
			m_rclisteners.addElement(l);
	}

	public void removeRowCursorListener(AgiRowCursorListener l)
	{
		if (m_rclisteners != null)
			m_rclisteners.removeElement(l);
	}

	/**
	 * This is called by the source that fired all the property change
	 * events for this cursor BEFORE the cursor moves.
	 */
	public void fireCursorPreChange()
	{
		// Cursor events carry no property, values or row cursor, and column -1.
		fireRowCursorEvent(EVT_CURSOR_PRE, null, null, -1, null, null);
	}

	/*
	 * This is called by the source that fired all the property change
	 * events for this cursor AFTER the cursor moves.
	 */
	public void fireCursorChanged()
	{
		fireRowCursorEvent(EVT_CURSOR_CHANGED, null, null, -1, null, null);
	}

	private void fireRowCursorEvent(int evttype, String propname, AgiRowCursor rc, int propidx, Object oldv, Object newv)
	{
		int i;
		int sz;
		AgiRowCursorListener l;
		AgoPropertyChangeEvent evt;

		if (m_rclisteners == null || (sz = m_rclisteners.size()) <= 0)
			return;


		// We know we have a list since we have enteted this far
		evt = new AgoPropertyChangeEvent(m_source, propname, oldv, newv, AgoPropertyChangeEvent.SOURCE_USER, false, rc, propidx);
		Object[] listeners = m_rclisteners.toArray();

		// The size is taken once, so listeners added during the loop are not called.
		for (i = 0; i < sz; i++)
		{
			l = (AgiRowCursorListener) listeners[i];

			switch (evttype)
			{
				case EVT_CURSOR_PRE:
					l.cursorPreChange(evt);
					break;
				case EVT_CURSOR_CHANGED:
					l.cursorChanged(evt);
					break;
			}

		}

	}

}
