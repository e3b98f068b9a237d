/*
 * Shows timing runs in a three-column table that the user can sort by clicking a header.
 * setRowCursor builds the view format once and shows the given cursor directly. Header clicks
 * record a sort property and order, and resortView applies them to that cursor.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoHeaderRowClick;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.util.AgiRowCursor;

import java.awt.Color;
import java.awt.event.InputEvent;

/**
 * Lists timing runs; changing the selection posts MCMD_TIMING_RUNSELECTED with the selected run.
 */
public class FormTimeSelect extends FormBase {

	private IntListRowCursor m_cursor;
	private AgoViewFormat m_viewformat;

	private boolean m_lastsortorder;
	private String m_lastsortprop = null;

	public FormTimeSelect(ToolBase controller) {
		super(controller, null);
	}

	public TimingRun getSelectedTimingRun() {
		AgiRowCursor rc = m_view.getSelectedRowCursor();
		return rc==null ? null : (TimingRun)rc.getProperty("_NODE_");
	}

	//
	// UI view
	//
	private static final String[] gs_results = new String[] {
		"datestr",
		"duration",
		"description",
	};
	private static final String[] gs_resultshdr = new String[] {
		"Time Of Run",
		"Duration(us)",
		"Description",
	};
	/**
	 * Two numbers per column, matching the three entries of gs_results.
	 */
	private static final int[] gi_results = new int[] {
			200, 0,
			50, 0,
			300, 0,
		};

	void setRowCursor(IntListRowCursor rc) {
		if ( m_viewformat == null ) {
			m_viewformat = new AgoViewFormat();
			m_viewformat.setAdjustToDisplayDimensions(true);

			AgoBandFormat band = ProfUIView.getBandFormat(
				"result_header", gs_resultshdr, gi_results,
				Color.lightGray, Color.black, true);
			Object id = band;
			band.setGridIdentifier(id);
			m_viewformat.setHeaderBandFormat(band);

			band = ProfUIView.getBandFormat(
				"result", gs_results, gi_results, Color.white,Color.black, false);
			band.setGridIdentifier(id);
			m_viewformat.appendBandFormat(band);
		}

		// The caller's cursor is used as is, and unlike after a header click, the last sort is not
		// reapplied here.
		m_cursor = rc;
		m_view.initView(m_cursor, m_viewformat);
	}

	//
	// event handlers
	//
	public void viewSelectionChange(AgoEvent event) {
		// Also posts MCMD_TIMING_RUNSELECTED when the selection is cleared, with a null run.
		AtHelper.postAtCommand(ToolTiming.MCMD_TIMING_RUNSELECTED, getSelectedTimingRun());
	}

	public void viewHeaderRowClick(AgoEvent event) {
		AgoHeaderRowClick hrc = (AgoHeaderRowClick)event.getArgument();
		AgoBandFormat bf = hrc.getBandFormat();
		int ix = hrc.getColumnIndex();

		// Column indexes map directly onto gs_results, so all three columns sort.
		m_lastsortprop = gs_results[ix];
		// True only when button 1 is in the click's modifiers.
		m_lastsortorder = (hrc.m_evt.getModifiers()&InputEvent.BUTTON1_MASK ) != 0;
		resortView();
	}

	//
	// internal methods
	//
	private void resortView() {
		// A null sort property or an index of -1 leaves the order unchanged.
		int propix = (m_lastsortprop==null) ? -1 : m_cursor.getPropertyIndex(m_lastsortprop);
		if ( propix != -1 )
			m_cursor.sort(propix, m_lastsortorder);
	}
}
