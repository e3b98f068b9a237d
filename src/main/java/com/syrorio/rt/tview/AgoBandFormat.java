package com.syrorio.rt.tview;

import java.util.Vector;

/**
 * The columns of one kind of row. A row picks its band by the name its cursor gives for
 * AgiRowCursor.BANDNAME.
 */
public class AgoBandFormat
{
	private String m_name;
	/**
	 * Columns are kept in append order, which is the order getColumnFormat indexes.
	 */
	private Vector m_columns = new Vector();
	private Object m_gridid;
	/**
	 * Zero until setIndent is called.
	 */
	private int m_indent;

	public AgoBandFormat(String name)
	{
		m_name = name;
	}

	public String getName() { return m_name; }

	public void appendColumnFormat(AgoColumnText column)
	{
		m_columns.addElement(column);
	}

	public int getColumnCount() { return m_columns.size(); }

	public AgoColumnText getColumnFormat(int index)
	{
		return (AgoColumnText)m_columns.elementAt(index);
	}

	/**
	 * Bands with the same grid identifier share the column widths of the header band.
	 */
	public void setGridIdentifier(Object id) { m_gridid = id; }

	public Object getGridIdentifier() { return m_gridid; }

	/**
	 * Pixels the whole band is moved to the right.
	 */
	public void setIndent(int pixels) { m_indent = pixels; }

	public int getIndent() { return m_indent; }
}
