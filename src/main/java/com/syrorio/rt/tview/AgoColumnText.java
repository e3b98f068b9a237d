package com.syrorio.rt.tview;

import java.awt.Color;
import java.awt.Font;

/**
 * One column of a band: a fixed text caption in a header band, or a row property in a data band.
 */
public class AgoColumnText
{
	private int m_width;
	private boolean m_visible;
	private Color m_background;
	private int m_style;
	private String m_caption;
	private String m_property;
	/**
	 * Font, foreground and alignment stay null or 0 until one of the init methods is called.
	 */
	private Font m_font;
	private Color m_foreground;
	private int m_align;

	/**
	 * Alignments: 0 left, 1 centre, 2 right.
	 */
	public static final int CENTER = 1;
	public static final int RIGHT = 2;

	/**
	 * Style 2 draws the cell raised, as a header button; 0 draws it flat.
	 */
	public static final int STYLE_RAISED = 2;

	public AgoColumnText(int width, boolean visible, boolean editable, Color background, int style)
	{
		m_width = width;
		m_visible = visible;
		m_background = background;
		m_style = style;
	}

	/**
	 * Sets up a header column. m_property stays null, so getPropertyName returns null.
	 */
	public void initColumnTextHeader(String caption, Font font, Color foreground, int align)
	{
		m_caption = caption;
		m_font = font;
		m_foreground = foreground;
		m_align = align;
	}

	/**
	 * Sets up a data column. m_caption stays null, so getCaption returns null.
	 */
	public void initColumnTextProperty(String property, Font font, Color foreground, int align)
	{
		m_property = property;
		m_font = font;
		m_foreground = foreground;
		m_align = align;
	}

	/**
	 * A hidden column takes no room.
	 */
	public int getWidth() { return m_visible ? m_width : 0; }
	public Color getBackground() { return m_background; }
	public Color getForeground() { return m_foreground; }
	public Font getFont() { return m_font; }
	public int getStyle() { return m_style; }
	public int getAlignment() { return m_align; }

	/**
	 * The caption of a header column, null in a data band.
	 */
	public String getCaption() { return m_caption; }

	/**
	 * The row property shown by a data column, null in a header band.
	 */
	public String getPropertyName() { return m_property; }
}
