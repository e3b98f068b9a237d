package com.syrorio.rt.tview;

import java.awt.event.MouseEvent;

/**
 * The argument of a view's header click event: the header band, the column clicked in it, and
 * the mouse event, whose modifiers tell the button.
 */
public class AgoHeaderRowClick
{
	/**
	 * Public, so handlers read the modifiers and position straight from the event.
	 */
	public MouseEvent m_evt;
	private AgoBandFormat m_band;
	private int m_column;

	/**
	 * column is an index into the header band's columns.
	 */
	public AgoHeaderRowClick(AgoBandFormat band, int column, MouseEvent evt)
	{
		m_band = band;
		m_column = column;
		m_evt = evt;
	}

	public AgoBandFormat getBandFormat() { return m_band; }

	public int getColumnIndex() { return m_column; }
}
