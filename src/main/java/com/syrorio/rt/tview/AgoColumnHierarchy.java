package com.syrorio.rt.tview;

import java.awt.Color;

/**
 * The tree column of a band: its text is indented by the row's depth and led by the expand handle.
 */
public class AgoColumnHierarchy extends AgoColumnText
{
	/**
	 * Zero until setIndentPixels is called.
	 */
	private int m_indentpixels;

	/**
	 * Takes the same arguments as AgoColumnText; the indent is set separately.
	 */
	public AgoColumnHierarchy(int width, boolean visible, boolean editable, Color background, int style)
	{
		super(width, visible, editable, background, style);
	}

	/**
	 * Pixels of indent for each level below the top.
	 */
	public void setIndentPixels(int pixels) { m_indentpixels = pixels; }

	public int getIndentPixels() { return m_indentpixels; }
}
