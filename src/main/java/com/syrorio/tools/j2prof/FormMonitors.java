/*
 * Shows a nested, sortable table of objects with columns for waits, wait time, references and
 * field name. setCursorForView builds the view format once, resets the given IntListRowCursor to
 * its root, wraps it in a NestedRowCursor and reapplies the last sort chosen by a header click.
 * The LoopedObject, AnchoredObject and TerminalObject bands reuse the objects band's columns and
 * differ only in the colours passed.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoHeaderRowClick;
import com.syrorio.rt.tview.AgoViewFormat;

import java.awt.Color;
import java.awt.event.InputEvent;

public class FormMonitors extends FormBase {

	private NestedRowCursor m_objectscursor;
	private AgoViewFormat m_viewformat;

	private boolean m_lastsortorder;
	private String m_lastsortprop = null;

	public FormMonitors(ToolBase controller) {
		super(controller, null);
	}

	//
	// UI view
	//
	private static final String[] gs_objects = new String[] {
		"description",
		"id",
		"contendcount",
		"contendtime",
		"refcount",
		"reffield",
	};
	private static final String[] gs_objectshdr = new String[] {
		"Description",
		"ID",
		"Waits",
		"WaitTime",
		"Refs",
		"Field Name",
	};
	/**
	 * Two numbers per column for the six columns of gs_objects, in the same order.
	 */
	private static final int[] gi_objects = new int[] {
			-300, 0,
			50, 2,
			50, 2,
			50, 2,
			50, 2,
			50, 0,
		};

	void setCursorForView(IntListRowCursor rc) {
		if ( m_viewformat == null ) {
			m_viewformat = new AgoViewFormat();
			m_viewformat.setAdjustToDisplayDimensions(true);

			AgoBandFormat band = ProfUIView.getBandFormat(
				"objects_header", gs_objectshdr, gi_objects,
				Color.lightGray, Color.black, true);
			Object id = band;
			band.setGridIdentifier(id);
			m_viewformat.setHeaderBandFormat(band);

			band = ProfUIView.getBandFormat(
				"objects", gs_objects, gi_objects, Color.white,Color.red, false);
			band.setGridIdentifier(id);
			m_viewformat.appendBandFormat(band);

			band = ProfUIView.getBandFormat(
				"LoopedObject", gs_objects, gi_objects, Color.white,Color.blue, false);
			band.setGridIdentifier(id);
			m_viewformat.appendBandFormat(band);

			band = ProfUIView.getBandFormat(
				"AnchoredObject", gs_objects, gi_objects, Color.white,Color.black, false);
			band.setGridIdentifier(id);
			m_viewformat.appendBandFormat(band);

			band = ProfUIView.getBandFormat(
				"TerminalObject", gs_objects, gi_objects, Color.white,Color.gray, false);
			band.setGridIdentifier(id);
			m_viewformat.appendBandFormat(band);
		}

		// The cursor is moved to its root before wrapping, so the nested view starts from the top
		// of rc wherever the caller left it.
		rc.gotoRoot();
		m_objectscursor = new NestedRowCursor(rc);
		m_view.initView(m_objectscursor, m_viewformat);
		resortView();
	}

	//
	// event handlers
	//
	public void viewDoubleClick(AgoEvent event) {
		// Posts MCMD_HW_SUMMARYVIEW with no argument; the selected row is not passed along.
		AtHelper.postAtCommand(ToolHeapdump.MCMD_HW_SUMMARYVIEW, null);
	}

	public void viewHeaderRowClick(AgoEvent event) {
		AgoHeaderRowClick hrc = (AgoHeaderRowClick)event.getArgument();
		AgoBandFormat bf = hrc.getBandFormat();
		int ix = hrc.getColumnIndex();

		// Every column sorts, including column 0, because the header column index maps directly
		// onto gs_objects.
		m_lastsortprop = gs_objects[ix];
		// True only when button 1 is in the click's modifiers.
		m_lastsortorder = (hrc.m_evt.getModifiers()&InputEvent.BUTTON1_MASK ) != 0;
		resortView();
	}

	//
	// internal methods
	//
	private void resortView() {
		// No sort is applied until a header is clicked, or when the property index is -1.
		int propix = (m_lastsortprop==null) ? -1 : m_objectscursor.getPropertyIndex(m_lastsortprop);
		if ( propix != -1 )
			m_objectscursor.sort(propix, m_lastsortorder);
	}
}
