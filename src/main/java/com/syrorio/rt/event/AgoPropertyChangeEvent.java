package com.syrorio.rt.event;

import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgoEditBuffer;

/*
 * This provides an event that is a combination of what AgoRowCursor broadcasts
 * to say the cursor changed and what AgoPropertyFieldCellObject broadcasts to
 * say one of its "singular" values is about to change.  It allows a listener
 * on some row cursor the ability to broadcast changes from the cursor, and to
 * listen for the same veto interaction as in AgoPropertyChangingEvent.
 */
public class AgoPropertyChangeEvent extends java.beans.PropertyChangeEvent
{
	/**
	 * Bit values telling whether the user or the program caused the change; -1 means not given.
	 */
	public static final int SOURCE_USER = 0x01;
	public static final int SOURCE_PROG = 0x02;

	private int m_changesource;
	private AgiRowCursor m_rowcursor;
	private int m_columnindex;
	/**
	 * Set by the constructor to ask listeners whether the change may be vetoed.
	 */
	boolean m_wantveto;
	String	m_message;
	/**
	 * When set after a failed validation, this replaces the value instead of reverting it.
	 */
	Object	m_correctedValue;

	/**
   	  * Constructor keeped for compatibility at <code>PropertyChangeEvent</code>
	  * @param source The bean that fired the event.
  	  * @param propertyName The programmatic name of the property that was changed.
	  * @param oldValue The old value of the property.
	  * @param newValue The new value of the property.
     */
	public AgoPropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue)
	{
		// Builds an event with no change source (-1), no veto, no row cursor and column 0.
		this(source, propertyName, oldValue, newValue, -1, false, null, 0);
	}

	public AgoPropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue, int source_what)
	{
		this(source, propertyName, oldValue, newValue, source_what, false, null, 0);
	}

	/**
	 * Another constructor to propogate the state of the row
	 * cursor as of when the event fired an events as when the
	 * event is testing an edit value.
	 * @param source Object
	 * @param propertyName String
	 * @param oldValue Object
	 * @param newValue Object
	 * @param source_what int
	 * @param wantveto boolean
	 * @param rc AgiRowCursor
	 * @param cidx int
	 */
	public AgoPropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue, int source_what, boolean wantveto, AgiRowCursor rc, int cidx)
	{
		// The row cursor may be null; the column index is then meaningless.
		super(source, propertyName, oldValue, newValue);
		m_changesource = source_what;
		m_rowcursor = rc;
		m_columnindex = cidx;
		m_wantveto = wantveto;
	}

	/**
	 * Return the value that was set by the constructor indicating the user or
	 * progammatically changed what originated this event.
	 * @return int
	 */
	public int getChangeSource()
	{
		return m_changesource;

	}

	/**
	 * Dump the information here.
	 *
	 * @return String to dump for logging
	 */
	public String toString()
	{
		AgoEditBuffer buf = new AgoEditBuffer();
		buf.append("AgoPropertyChangeEvent[Prop=");
		buf.append(getPropertyName());
		buf.append(", oldVal=");
		buf.append(objstr(getOldValue()));
		buf.append(", newVal=");
		buf.append(objstr(getNewValue()));
		buf.append(", col=");
		// The column is printed even when there is no row cursor, where it reads 0 or -1.
		buf.append(m_columnindex);
		buf.append("]");
		return buf.toString();
	}

	private String objstr(Object obj)
	{
		// Guards null old or new values so toString never throws.
		if (obj == null)
			return "null";
		else
			return obj.toString();
	}

	public AgiRowCursor getRowCursor()
	{
		return m_rowcursor;
	}

	public int getColumnIndex()
	{
		return m_columnindex;
	}

	public String getMessage()
	{
		return m_message;
	}

	public void setMessage(String msg)
	{
		m_message = msg;
	}

	public Object getCorrectedValue()
	{
		return m_correctedValue;
	}

}
