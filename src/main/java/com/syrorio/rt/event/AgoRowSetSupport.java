package com.syrorio.rt.event;

import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgiRowSetEventProducer;

/**
 * <p>Title: AgoRowSetSupport.java</p>
 *
 * <p>Description: This is the common code that sends row set events
 * (row deletes, inserts, reloads and row data changes) to the
 * registered row set listeners.</p>
 */
public class AgoRowSetSupport
{
	/**
	 * Private codes choosing the listener method; their numeric values carry no other meaning.
	 */
	private static final int DATA_ROW_PRE_DELETE = 0x00;
	private static final int DATA_ROW_DELETED = 0x01;
	private static final int DATA_ROW_INSERTED = 0x02;
	private static final int DATA_ROW_PRE_INSERT = 0x03;
	private static final int DATA_RELOADED = 0x04;
	private static final int DATA_RECEIVED_ASYNC = 0x05;

	/**
	 * The producer becomes the source of every event sent.
	 */
	private transient AgiRowSetEventProducer m_source;
	private transient java.util.Vector m_listeners;

	public AgoRowSetSupport(AgiRowSetEventProducer source)
	{
		m_source = source;
	}

	public AgiRowSetEventProducer getSource()
	{
		return m_source;
	}

	public void addRowSetListener(AgiRowSetListener l)
	{
		if (m_listeners == null)
			m_listeners = new java.util.Vector();// We'll hope collection sizes stay small here
		if (!m_listeners.contains(l))
			m_listeners.addElement(l);
	}

	public void removeRowSetListener(AgiRowSetListener l)
	{
		if (m_listeners != null)
			m_listeners.removeElement(l);
	}

	public void fireRowPreDelete(AgiRowCursor src)
	{
		fireDataSetEvent(DATA_ROW_PRE_DELETE, src);
	}

	public void fireRowDeleted(AgiRowCursor src)
	{
		fireDataSetEvent(DATA_ROW_DELETED, src);
	}

	public void fireRowPreInsert(Object[] rowdata)
	{
		fireDataSetEvent(DATA_ROW_PRE_INSERT, rowdata);
	}

	public void fireRowInserted(AgiRowCursor src)
	{
		fireDataSetEvent(DATA_ROW_INSERTED, src);
	}

	public void fireDataReloaded()
	{
		fireDataSetEvent(DATA_RELOADED, null);
	}

	public void fireDataReceivedAsync()
	{
		fireDataSetEvent(DATA_RECEIVED_ASYNC, null);
	}

	/**
	 * Insert carries the new row data array, delete and insert carry the row cursor, reloads carry
	 * null.
	 */
	private void fireDataSetEvent(int evttype, Object what)
	{
		int i;
		int sz;
		AgiRowSetListener l;
		AgoEvent evt;

		if (m_listeners == null || (sz = m_listeners.size()) <= 0)
			return;


		// We know we have a list since we have enteted this far
		evt = new AgoEvent(m_source, what);

		Object[] list = m_listeners.toArray();
		for (i = 0; i < sz; i++)
		{
			l = (AgiRowSetListener) list[i];

			switch (evttype)
			{
				case DATA_ROW_PRE_DELETE:
					l.rowPreDelete(evt);
					break;
				case DATA_ROW_DELETED:
					l.rowDeleted(evt);
					break;
				case DATA_ROW_INSERTED:
					l.rowInserted(evt);
					break;
				case DATA_ROW_PRE_INSERT:
					l.rowPreInsert(evt);
					break;
				case DATA_RELOADED:
					l.dataReloaded(evt);
					break;
				case DATA_RECEIVED_ASYNC:
					l.dataReceivedAsync(evt);
					break;
			}

		}

	}

	/**
	 * This is called by some data cursor when its propety value changes
	 * to allow this source to rebroadcast these row and
	 * property-specific events.
	 * @param src AgiRowCursor
	 * @param propindex int
	 */
	public void fireRowDataChanged(AgiRowCursor src, int propindex, Object oldval, Object newval)
	{
		// Turns the index into a name so listeners always receive both.
		fireRowDataChanged(src, src.getPropertyName(propindex), propindex, oldval, newval);
	}

	/**
	 * This is called by some data cursor when its propety value changes
	 * to allow this source to rebroadcast these row and
	 * property-specific events.
	 * @param src AgiRowCursor
	 * @param propname String
	 */
	public void fireRowDataChanged(AgiRowCursor src, String propname, Object oldval, Object newval)
	{
		// Turns the name into an index so listeners always receive both.
		fireRowDataChanged(src, propname, src.getPropertyIndex(propname), oldval, newval);
	}

	/**
	 * This is called by some data cursor when its propety value changes
	 * and sends the change to all the rowset listeners.
	 * @param rc AgiRowCursor
	 * @param propname String
	 * @param propindex int
	 */
	public void fireRowDataChanged(AgiRowCursor rc, String propname, int propindex, Object oldval, Object newval)
	{
		int i;
		int sz;
		AgiRowSetListener l;
		AgoPropertyChangeEvent evt;

		if (m_listeners == null || (sz = m_listeners.size()) <= 0)
			return;


		// We know we have a list since we have enteted this far
		evt = new AgoPropertyChangeEvent(m_source, propname, oldval, newval, AgoPropertyChangeEvent.SOURCE_USER, false, rc, propindex);

		Object[] list = m_listeners.toArray();
		for (i = 0; i < sz; i++)
		{
			l = (AgiRowSetListener) list[i];
			l.rowDataChanged(evt);
		}
	}

	/**
	 * Dump the information here.
	 *
	 * @return String to dump for logging
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("AgoRowSetSupport[");
		buf.append("Source ");
		buf.append(m_source);
		buf.append("]");
		return buf.toString();
	}


}
