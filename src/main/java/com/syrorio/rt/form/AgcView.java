package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtCommandStateMgr;
import com.syrorio.rt.event.AgiRowSetListener;
import com.syrorio.rt.event.AgiViewListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoColumnHierarchy;
import com.syrorio.rt.tview.AgoColumnText;
import com.syrorio.rt.tview.AgoHeaderRowClick;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgiRowSetEventProducer;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;

/**
 * A scrolling tree of rows read from an AgiRowCursor, under a header band whose columns can be
 * clicked.
 *
 * <p>The rows below a position are read by gotoChild and then gotoNext; the view starts at the
 * cursor's root. Each row shows the band its cursor names for AgiRowCursor.BANDNAME (the first
 * band of the format when it names none), one cell per column, with the text of the column's
 * property. A row with children has an expand handle in its AgoColumnHierarchy column. A
 * dataReloaded event of the cursor's row set rereads the rows, keeping the open rows and the
 * selection at their places; the selection is then announced again.
 */
public class AgcView extends JScrollPane
{
	private AgiRowCursor m_cursor;
	private AgoViewFormat m_format;
	private AgiRowSetEventProducer m_producer;
	/**
	 * The shown rows in display order, depth first: each open row is followed by its shown
	 * descendants. Row i is drawn from y = i * row height.
	 */
	private Vector m_rows = new Vector();
	/**
	 * One of m_rows or null; rows are matched by identity.
	 */
	private Row m_selected;
	private Vector m_listeners = new Vector();
	private Body m_body = new Body();
	private Header m_header = new Header();

	private static final int SELECT = 0;
	private static final int DOUBLECLICK = 1;
	private static final int HEADERCLICK = 2;

	/** Width of the expand handle, and the margin of a cell's text. */
	private static final int HANDLE = 12;
	private static final int MARGIN = 3;
	private static final Color SELECTION = new Color(0, 0, 128);
	private static final Color GRID = new Color(224, 224, 224);

	private static class Row
	{
		AgiRowCursor m_rc;
		Row m_parent;
		int m_index;		// among the children of m_parent
		/**
		 * 0 for the children of the root; a child's is its parent's plus one.
		 */
		int m_depth;
		AgoBandFormat m_band;
		String[] m_text;
		boolean m_haschildren;
		/**
		 * Only ever true for a row with children.
		 */
		boolean m_open;
	}

	/**
	 * Only dataReloaded is acted on; inserts, deletes and data changes show after the next reload.
	 */
	private AgiRowSetListener m_rowsetlistener = new AgiRowSetListener()
	{
		public void rowPreDelete(AgoEvent evt) {}
		public void rowDeleted(AgoEvent evt) {}
		public void rowPreInsert(AgoEvent evt) {}
		public void rowInserted(AgoEvent evt) {}
		public void dataReloaded(AgoEvent evt) { reload(); }
		public void dataReceivedAsync(AgoEvent evt) {}
		public void rowDataChanged(AgoPropertyChangeEvent evt) {}
	};

	public AgcView()
	{
		setViewportView(m_body);
		setColumnHeaderView(m_header);
		getViewport().setBackground(Color.white);
	}

	public void addAgiViewListener(AgiViewListener listener)
	{
		m_listeners.addElement(listener);
	}

	/**
	 * Shows the rows of rc, which is at its root, in the bands of format. Nothing is selected.
	 */
	public void initView(AgiRowCursor rc, AgoViewFormat format)
	{
		// The listener moves to the new row set, so events of the old one no longer reload this
		// view.
		if (m_producer != null)
			m_producer.removeAgiRowSetListener(m_rowsetlistener);
		m_cursor = rc;
		m_format = format;
		m_producer = rc.getRowSetEventProducer();
		if (m_producer != null)
			m_producer.addAgiRowSetListener(m_rowsetlistener);
		m_rows.removeAllElements();
		m_selected = null;
		// Only the children of the root are read; every row starts closed.
		addChildren(null, rc, 0);
		resized();
	}

	/**
	 * Rereads every row, keeping open the rows that were open and the selection at its place.
	 */
	public void reload()
	{
		if (m_cursor == null)
			return;
		// Open rows and the selection are remembered by place, not by data, and come back at the
		// same places whatever those hold after the reread.
		HashSet open = new HashSet();
		for (int i = 0; i < m_rows.size(); i++)
		{
			if (rowAt(i).m_open)
				open.add(key(rowAt(i)));
		}
		String selected = m_selected == null ? null : key(m_selected);
		m_rows.removeAllElements();
		m_selected = null;
		addChildren(null, m_cursor, 0);
		// Opening a row inserts its children after it, so the size grows in this loop and those
		// children are visited too: "0/2" is reopened after "0" has opened.
		for (int i = 0; i < m_rows.size(); i++)
		{
			String key = key(rowAt(i));
			if (open.contains(key))
				setOpen(i, true);
			// With no selection, selected is null and never matches.
			if (key.equals(selected))
				m_selected = rowAt(i);
		}
		resized();
		// the row at the selected place may hold another entry now
		if (m_selected != null)
			selected();
	}

	/**
	 * A copy of the cursor at the root of the rows.
	 */
	public AgiRowCursor getRootRowCursor()
	{
		return m_cursor == null ? null : m_cursor.copy();
	}

	/**
	 * A copy of the cursor on the selected row, or null when no row is selected.
	 */
	public AgiRowCursor getSelectedRowCursor()
	{
		return m_selected == null ? null : m_selected.m_rc.copy();
	}

	/**
	 * Selects the shown row that the cursor is on.
	 */
	public void setSelection(AgiRowCursor rc)
	{
		for (int i = 0; i < m_rows.size(); i++)
		{
			// Rows hidden under a closed row are not found; the selection then stays as it was.
			if (rowAt(i).m_rc.equals(rc))
			{
				select(i);
				return;
			}
		}
	}

	private Row rowAt(int i)
	{
		return (Row)m_rows.elementAt(i);
	}

	/**
	 * The row's place in the tree: the indexes among their siblings of it and its parents.
	 */
	private static String key(Row row)
	{
		// The first child of the second top row, for instance, has key "1/0".
		return row.m_parent == null ? String.valueOf(row.m_index) : key(row.m_parent) + "/" + row.m_index;
	}

	/**
	 * Inserts the children of rc, as rows under parent, at index; returns how many there are.
	 */
	private int addChildren(Row parent, AgiRowCursor rc, int index)
	{
		int count = 0;
		try
		{
			rc = rc.copy();
			// False when rc has no children: nothing is inserted and the count is 0.
			if (rc.gotoChild())
			{
				do
				{
					Row row = new Row();
					row.m_rc = rc.copy();
					row.m_parent = parent;
					row.m_index = count;
					row.m_depth = parent == null ? 0 : parent.m_depth + 1;
					row.m_band = m_format.getBandFormat((String)row.m_rc.getProperty(AgiRowCursor.BANDNAME));
					row.m_haschildren = row.m_rc.hasChildren();
					row.m_text = new String[row.m_band.getColumnCount()];
					for (int i = 0; i < row.m_text.length; i++)
					{
						Object value = row.m_rc.getProperty(row.m_band.getColumnFormat(i).getPropertyName());
						// A null property shows as empty text.
						row.m_text[i] = value == null ? "" : value.toString();
					}
					// Inserted at index, index + 1, and so on, so the children follow their parent
					// in order.
					m_rows.insertElementAt(row, index + count++);
				}
				while (rc.gotoNext());
			}
		}
		catch (Exception ex)
		{
			// A cursor failure ends the read; rows read so far stay, and their count is returned.
			ex.printStackTrace(System.out);
		}
		return count;
	}

	private void setOpen(int index, boolean open)
	{
		Row row = rowAt(index);
		if (row.m_open == open || !row.m_haschildren)
			return;
		row.m_open = open;
		if (open)
		{
			// Only the direct children are read, closed; their own children are read when they are
			// opened.
			addChildren(row, row.m_rc, index + 1);
		}
		else
		{
			boolean selectionhidden = false;
			// By the depth-first order, the deeper rows right after this one are its descendants.
			while (index + 1 < m_rows.size() && rowAt(index + 1).m_depth > row.m_depth)
			{
				selectionhidden |= rowAt(index + 1) == m_selected;
				m_rows.removeElementAt(index + 1);
			}
			if (selectionhidden)
				select(index);
		}
		resized();
	}

	private void select(int index)
	{
		// Out of range is ignored; selecting the selected row again sends no event.
		if (index < 0 || index >= m_rows.size() || rowAt(index) == m_selected)
			return;
		m_selected = rowAt(index);
		int height = m_body.getRowHeight();
		m_body.scrollRectToVisible(new Rectangle(0, index * height, 1, height));
		m_body.repaint();
		selected();
	}

	private void selected()
	{
		fire(SELECT, getSelectedRowCursor());
		// Listeners hear of the selection before enabling is redone, which may read it.
		AtCommandStateMgr.update();
	}

	private void fire(int kind, Object arg)
	{
		// Select and double-click events carry a row cursor or null; header clicks carry an
		// AgoHeaderRowClick.
		AgoEvent evt = new AgoEvent(this, arg);
		for (int i = 0; i < m_listeners.size(); i++)
		{
			AgiViewListener listener = (AgiViewListener)m_listeners.elementAt(i);
			switch (kind)
			{
			case SELECT:
				listener.viewSelectionChange(evt);
				break;
			case DOUBLECLICK:
				listener.viewDoubleClick(evt);
				break;
			case HEADERCLICK:
				listener.viewHeaderRowClick(evt);
				break;
			}
		}
	}

	private void resized()
	{
		// Both sizes depend on the rows and the view width, so both are laid out again.
		m_body.revalidate();
		m_header.revalidate();
		repaint();
	}

	/**
	 * The left edges of the band's columns, then the right edge of the last one. A band in the
	 * header's grid takes the header's column widths, scaled to the width of the view when the
	 * format adjusts to it.
	 */
	private int[] getEdges(AgoBandFormat band)
	{
		AgoBandFormat header = m_format.getHeaderBandFormat();
		boolean ingrid = header != null
			&& (band == header || band.getGridIdentifier() != null && band.getGridIdentifier() == header.getGridIdentifier());
		AgoBandFormat grid = ingrid ? header : band;
		int total = 0;
		for (int i = 0; i < grid.getColumnCount(); i++)
			total += grid.getColumnFormat(i).getWidth();
		// The band's indent is not available to the columns.
		int avail = getViewport().getWidth() - band.getIndent();
		// Header widths 100 and 50 total 150; with 300 pixels available the scale is 2, and with
		// no adjusting it is 1.
		double scale = ingrid && m_format.getAdjustToDisplayDimensions() && avail > 0 && total > 0 ? (double)avail / total : 1;
		int[] edges = new int[band.getColumnCount() + 1];
		edges[0] = band.getIndent();
		int sum = 0;
		for (int i = 0; i < band.getColumnCount(); i++)
		{
			// Columns beyond the header's count take the band's own widths.
			sum += (i < grid.getColumnCount() ? grid : band).getColumnFormat(i).getWidth();
			// Rounding the running sum, not each width, keeps the last edge at the full width:
			// three widths of 10 in 20 pixels give 7, 13 and 20.
			edges[i + 1] = band.getIndent() + (int)Math.round(sum * scale);
		}
		return edges;
	}

	/**
	 * Paints the cells of a row (or, with a null row, of the header band) at y.
	 */
	private void paintBand(Graphics g, AgoBandFormat band, Row row, int y, int height)
	{
		int[] edges = getEdges(band);
		// The header, with a null row, is never drawn selected.
		boolean selected = row != null && row == m_selected;
		for (int i = 0; i < band.getColumnCount(); i++)
		{
			AgoColumnText col = band.getColumnFormat(i);
			int x = edges[i];
			int width = edges[i + 1] - x;
			Color background = col.getBackground() == null ? Color.white : col.getBackground();
			g.setColor(selected ? SELECTION : background);
			g.fillRect(x, y, width, height);
			// Raised cells get a 3D border; others a light grid line at right and bottom.
			if (col.getStyle() == AgoColumnText.STYLE_RAISED)
			{
				g.draw3DRect(x, y, width - 1, height - 1, true);
			}
			else
			{
				g.setColor(GRID);
				g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
				g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
			}
			int textx = x + MARGIN;
			if (row != null && col instanceof AgoColumnHierarchy)
			{
				textx += row.m_depth * ((AgoColumnHierarchy)col).getIndentPixels();
				if (row.m_haschildren)
				{
					g.setColor(Color.gray);
					// A 9-pixel box, as drawRect with 8 covers 9 pixels, centred: height 20 puts
					// it at y + 5.
					int hy = y + (height - 9) / 2;
					g.drawRect(textx, hy, 8, 8);
					g.drawLine(textx + 2, hy + 4, textx + 6, hy + 4);
					// The minus is always drawn; the vertical bar added while closed makes it a
					// plus.
					if (!row.m_open)
						g.drawLine(textx + 4, hy + 2, textx + 4, hy + 6);
				}
				// The handle's width is kept even without children, so texts of one depth line up.
				textx += HANDLE;
			}
			// The header shows captions, a row its property texts.
			String text = row == null ? col.getCaption() : row.m_text[i];
			if (text == null)
				continue;
			if (col.getFont() != null)
				g.setFont(col.getFont());
			int space = x + width - MARGIN - textx;
			int textwidth = g.getFontMetrics().stringWidth(text);
			// Text wider than its space stays left-aligned and is cut at the cell's edge.
			if (textwidth < space && col.getAlignment() == AgoColumnText.RIGHT)
				textx += space - textwidth;
			else if (textwidth < space && col.getAlignment() == AgoColumnText.CENTER)
				textx += (space - textwidth) / 2;
			Shape clip = g.getClip();
			g.clipRect(x, y, width, height);
			g.setColor(selected ? Color.white : col.getForeground() == null ? Color.black : col.getForeground());
			// Centres the text's body: height 20, ascent 12 and descent 3 give a baseline at y +
			// 14.
			g.drawString(text, textx, y + (height + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
			// Clip and font are restored so the next cell starts from the view's own.
			g.setClip(clip);
			g.setFont(getFont());
		}
	}

	/**
	 * The rows; a press selects a row, or opens or closes it on its handle.
	 */
	private class Body extends JComponent implements Scrollable
	{
		Body()
		{
			setFocusable(true);
			enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		}

		int getRowHeight()
		{
			// Four pixels of padding; the header is two pixels taller still.
			return getFontMetrics(getFont()).getHeight() + 4;
		}

		public Dimension getPreferredSize()
		{
			HashSet bands = new HashSet();
			for (int i = 0; i < m_rows.size(); i++)
				bands.add(rowAt(i).m_band);
			int width = 0;
			for (Iterator i = bands.iterator(); i.hasNext(); )
			{
				int[] edges = getEdges((AgoBandFormat)i.next());
				width = Math.max(width, edges[edges.length - 1]);
			}
			return new Dimension(width, m_rows.size() * getRowHeight());
		}

		protected void paintComponent(Graphics g)
		{
			Rectangle clip = g.getClipBounds();
			g.setColor(Color.white);
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
			int height = getRowHeight();
			// Only rows meeting the clip are painted: clip y 45, height 30 and row height 20 paint
			// rows 2 and 3.
			int last = Math.min(m_rows.size() - 1, (clip.y + clip.height) / height);
			for (int i = clip.y / height; i <= last; i++)
				paintBand(g, rowAt(i).m_band, rowAt(i), i * height, height);
		}

		protected void processMouseEvent(MouseEvent e)
		{
			super.processMouseEvent(e);
			if (e.getID() != MouseEvent.MOUSE_PRESSED)
				return;
			// The focus goes to the rows, so AtHelper finds the AtPanel above this view.
			requestFocusInWindow();
			int index = e.getY() / getRowHeight();
			// A press below the last row does nothing.
			if (index >= m_rows.size())
				return;
			Row row = rowAt(index);
			int[] edges = getEdges(row.m_band);
			for (int i = 0; i < row.m_band.getColumnCount(); i++)
			{
				AgoColumnText col = row.m_band.getColumnFormat(i);
				if (col instanceof AgoColumnHierarchy)
				{
					int handlex = edges[i] + MARGIN + row.m_depth * ((AgoColumnHierarchy)col).getIndentPixels();
					if (row.m_haschildren && e.getX() >= handlex && e.getX() < handlex + HANDLE)
					{
						// A press on the handle opens or closes the row without selecting it.
						setOpen(index, !row.m_open);
						return;
					}
				}
			}
			select(index);
			// The second press of a double click finds the row already selected, so only the
			// double click is sent.
			if (e.getClickCount() == 2)
				fire(DOUBLECLICK, getSelectedRowCursor());
		}

		public Dimension getPreferredScrollableViewportSize()
		{
			return getPreferredSize();
		}

		public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction)
		{
			return getRowHeight();
		}

		public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction)
		{
			// Paging keeps one row in view, and moves at least one row.
			return Math.max(getRowHeight(), visible.height - getRowHeight());
		}

		public boolean getScrollableTracksViewportWidth()
		{
			// The width is tracked only while everything fits; wider bands scroll sideways.
			return getPreferredSize().width <= getViewport().getWidth();
		}

		public boolean getScrollableTracksViewportHeight()
		{
			return getPreferredSize().height <= getViewport().getHeight();
		}
	}

	/**
	 * The header band; a press on a column sends a header click with an AgoHeaderRowClick.
	 */
	private class Header extends JComponent
	{
		Header()
		{
			enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		}

		public Dimension getPreferredSize()
		{
			if (m_format == null || m_format.getHeaderBandFormat() == null)
				return new Dimension(0, 0);
			int[] edges = getEdges(m_format.getHeaderBandFormat());
			return new Dimension(edges[edges.length - 1], m_body.getRowHeight() + 2);
		}

		protected void paintComponent(Graphics g)
		{
			g.setColor(Color.lightGray);
			g.fillRect(0, 0, getWidth(), getHeight());
			if (m_format != null && m_format.getHeaderBandFormat() != null)
				paintBand(g, m_format.getHeaderBandFormat(), null, 0, getHeight());
		}

		protected void processMouseEvent(MouseEvent e)
		{
			super.processMouseEvent(e);
			if (e.getID() != MouseEvent.MOUSE_PRESSED || m_format == null || m_format.getHeaderBandFormat() == null)
				return;
			AgoBandFormat header = m_format.getHeaderBandFormat();
			int[] edges = getEdges(header);
			for (int i = 0; i < header.getColumnCount(); i++)
			{
				// Edges are half-open; a press in the indent or past the last edge sends nothing.
				if (e.getX() >= edges[i] && e.getX() < edges[i + 1])
					fire(HEADERCLICK, new AgoHeaderRowClick(header, i, e));
			}
		}
	}
}
