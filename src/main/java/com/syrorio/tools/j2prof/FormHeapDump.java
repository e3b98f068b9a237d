/*
 * Lists every heap dump added so far and tracks which one, if any, is the baseline. Each
 * addHeapDump wraps the dump in a HeapDumpProxy, appends it to m_heapdumplist, rebuilds the cursor
 * from the whole list and reapplies the last header-click sort. The MCMD_HW_SETBASELINE command
 * copies the toggle button's state onto the selected proxy. viewSelectionChange copies that
 * proxy's flag back to the button, which keeps the two in step. getBaseline gives other code the
 * baseline's HeapDump, or null when none is set.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.atlas.AtCommandStateMgr;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoHeaderRowClick;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.util.AgiRowCursor;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.util.Vector;

public class FormHeapDump extends FormBase {

	private IntListRowCursor m_heapdumpcursor;
	private AgoViewFormat m_viewformat;

	/**
	 * Holds HeapDumpProxy objects in the order they were added; nothing here removes them.
	 */
	private Vector m_heapdumplist = new Vector();
	/**
	 * The proxy most recently marked as baseline, or null once it is unmarked.
	 */
	private HeapDumpProxy m_baselinedump;

	private boolean m_lastsortorder;
	private String m_lastsortprop = null;

	public FormHeapDump(ToolBase controller) {
		super(controller, null);
	}

	public HeapDumpProxy getSelectedHeapDumpProxy() {
		AgiRowCursor rc = m_view.getSelectedRowCursor();
		return rc==null ? null : (HeapDumpProxy)rc.getProperty("_NODE_");
	}

	public HeapDump getBaseline() {
		if ( m_baselinedump == null )
			return null;
		return m_baselinedump.m_heapdump;
	}

	//
	// command handling
	//
	public void doAtCommand(int id, Object arg) {
		boolean wasset;
		HeapDumpProxy hdp;

		switch( id ) {

		// Example: dump A is the baseline and the user presses the button on dump B, so B's flag
		// becomes true, A's flag is cleared and B becomes the baseline; pressing again on B clears
		// its flag and leaves no baseline. A selection must exist here, and enableAtCommands only
		// enables this command while a row is selected.
		case ToolHeapdump.MCMD_HW_SETBASELINE:
			AgcButtonImage b = m_controller.getButton(ToolHeapdump.MCMD_HW_SETBASELINE);
			wasset = b.getState();
			hdp = getSelectedHeapDumpProxy();
			hdp.m_baseline = wasset;
			if ( wasset ) {
				if ( m_baselinedump != null )
					m_baselinedump.m_baseline = false;
				m_baselinedump = hdp;
			} else {
				if ( m_baselinedump == hdp )
					m_baselinedump = null;
			}
			m_view.reload();
			return;

		default:
			break;
		}

		super.doAtCommand(id, arg);
	}

	public void enableAtCommands(AtCommandStateMgr statemgr) {
		// Baseline toggling is only offered while a row is selected, because MCMD_HW_SETBASELINE
		// uses the selection.
		if ( m_view.getSelectedRowCursor() != null )
			statemgr.enableAtCommand(ToolHeapdump.MCMD_HW_SETBASELINE);
		else
			statemgr.disableAtCommand(ToolHeapdump.MCMD_HW_SETBASELINE);
		super.enableAtCommands(statemgr);
	}

	//
	// UI view
	//
	private static final String[] gs_heapdump = new String[] {
		"blah",
		"id",
		"description",
		"instancecount",
		"bytes",
	};
	private static final String[] gs_heapdumphdr = new String[] {
		"v",
		"Run #",
		"Description",
		"Instances",
		"Bytes",
	};
	/**
	 * Two numbers per column, matching the five entries of gs_heapdump and gs_heapdumphdr.
	 */
	private static final int[] gi_heapdump = new int[] {
			10, 1,
			50, 1,
			120, 0,
			50, 2,
			50, 2,
		};

	void addHeapDump(HeapDump heapdump) {
		HeapDumpProxy hdp = new HeapDumpProxy();
		hdp.init(heapdump);
		m_heapdumplist.addElement(hdp);
		// The cursor is rebuilt from a snapshot array of the full list, so each call shows every
		// dump added so far.
		IntListNode[] list = new IntListNode[m_heapdumplist.size()];
		m_heapdumplist.copyInto(list);
		m_heapdumpcursor = new IntListRowCursor(list);

		// The format is created once; the third band, hdump_ref, uses the same columns as hdump
		// and differs only in passing Color.red instead of Color.black.
		if ( m_viewformat == null ) {
			m_viewformat = new AgoViewFormat();

			AgoBandFormat band = ProfUIView.getBandFormat(
				"hdump_header", gs_heapdumphdr, gi_heapdump,
				Color.lightGray, Color.black, true);
			Object id = band;
			band.setGridIdentifier(id);
			m_viewformat.setHeaderBandFormat(band);

			band = ProfUIView.getBandFormat(
				"hdump", gs_heapdump, gi_heapdump, Color.white,Color.black, false);
			band.setGridIdentifier(id);
			m_viewformat.appendBandFormat(band);

			band = ProfUIView.getBandFormat(
				"hdump_ref", gs_heapdump, gi_heapdump, Color.white,Color.red, false);
			band.setGridIdentifier(id);
			m_viewformat.appendBandFormat(band);
		}
System.out.println("Init View for HeapDump ... "+m_heapdumpcursor);
		m_view.initView(m_heapdumpcursor, m_viewformat);
		resortView();
	}

	//
	// event handlers
	//
	public void viewDoubleClick(AgoEvent event) {
		AtHelper.postAtCommand(ToolHeapdump.MCMD_HW_SELECT_RUN, getSelectedHeapDumpProxy());
	}

	public void viewSelectionChange(AgoEvent event) {
		HeapDumpProxy hdp = getSelectedHeapDumpProxy();
		// With no selection the button keeps its previous state.
		if ( hdp != null ) {
			AgcButtonImage b = m_controller.getButton(ToolHeapdump.MCMD_HW_SETBASELINE);
			b.setState(hdp.m_baseline);
		}
	}

	public void viewHeaderRowClick(AgoEvent event) {
		AgoHeaderRowClick hrc = (AgoHeaderRowClick)event.getArgument();
		AgoBandFormat bf = hrc.getBandFormat();
		int ix = hrc.getColumnIndex();

		// Column 0 does not sort; it posts MCMD_HW_SELECT_RUN with the selected dump, the same as a
		// double click.
		if ( ix == 0 ) {
			AtHelper.postAtCommand(ToolHeapdump.MCMD_HW_SELECT_RUN, getSelectedHeapDumpProxy());
			return;
		}

		m_lastsortprop = gs_heapdump[ix];
		// True only when button 1 appears in the click's modifiers.
		m_lastsortorder = (hrc.m_evt.getModifiers()&InputEvent.BUTTON1_MASK ) != 0;
		resortView();
	}

	//
	// internal methods
	//
	private void resortView() {
		// Before the first header click m_lastsortprop is null and nothing is sorted.
		int propix = (m_lastsortprop==null) ? -1 : m_heapdumpcursor.getPropertyIndex(m_lastsortprop);
		if ( propix != -1 )
			m_heapdumpcursor.sort(propix, m_lastsortorder);
	}
}
