package com.syrorio.rt.tview;

import java.util.Vector;

/**
 * The header band and the data bands of a view. The first appended band is used for rows that
 * name no band, or one that is not in the format.
 */
public class AgoViewFormat
{
	private AgoBandFormat m_header;
	private Vector m_bands = new Vector();
	/**
	 * False until set, so columns keep their own widths.
	 */
	private boolean m_adjust;

	public void setHeaderBandFormat(AgoBandFormat band) { m_header = band; }

	public AgoBandFormat getHeaderBandFormat() { return m_header; }

	public void appendBandFormat(AgoBandFormat band)
	{
		// Append order matters: the first band appended is the fallback of getBandFormat.
		m_bands.addElement(band);
	}

	public AgoBandFormat getBandFormat(String name)
	{
		for (int i = 0; i < m_bands.size(); i++)
		{
			AgoBandFormat band = (AgoBandFormat)m_bands.elementAt(i);
			if (band.getName().equals(name))
				return band;
		}
		// Null only when no data band has been appended.
		return m_bands.isEmpty() ? null : (AgoBandFormat)m_bands.elementAt(0);
	}

	/**
	 * When set, the columns of the header grid are scaled to fill the width of the view.
	 */
	public void setAdjustToDisplayDimensions(boolean adjust) { m_adjust = adjust; }

	public boolean getAdjustToDisplayDimensions() { return m_adjust; }
}
