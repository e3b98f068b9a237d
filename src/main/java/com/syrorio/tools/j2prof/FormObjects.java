/*
 * Shows a nested, sortable table of objects with their referencing field, age, size, reference
 * count and wait figures. setCursorForView builds the view format once, resets the supplied
 * IntListRowCursor to its root, wraps it in a NestedRowCursor and reapplies the last header-click
 * sort. Double-clicking prints the selected node to standard output. For a RootProxy it also
 * prints that node's stack trace, resolved through the controller's ClassMgr.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoHeaderRowClick;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.util.AgiRowCursor;

import java.awt.Color;
import java.awt.event.InputEvent;

public class FormObjects extends FormBase {

	private NestedRowCursor m_objectscursor;
	private AgoViewFormat m_viewformat;

	private boolean m_lastsortorder;
	private String m_lastsortprop = null;

	public FormObjects(ToolBase controller) {
		super(controller, null);
	}

	//
	// UI view
	//
	private static final String[] gs_objects = new String[] {
		"description",
		"reffield",
		"id",
		"age",
		"bytes",
		"refcount",
		"contendcount",
		"contendtime",
	};
	private static final String[] gs_objectshdr = new String[] {
		"Description",
		"Field Name",
		"ID",
		"Age",
		"Bytes",
		"Refs",
		"Waits",
		"WaitTime",
	};
	private static final int[] gi_objects = new int[] {
			-300, 0,
			80, 0,
			50, 2,
			50, 2,
			50, 2,
			50, 2,
			50, 2,
			50, 2,
		};

	void setCursorForView(IntListRowCursor rc) {
		// Built only on first use; the header band object is also the grid identifier for all five
		// bands, and the three named object bands vary only in the colours given.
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
				"LoopedObject", gs_objects, gi_objects, Color.lightGray,Color.blue, false);
			band.setGridIdentifier(id);
			m_viewformat.appendBandFormat(band);

			band = ProfUIView.getBandFormat(
				"AnchoredObject", gs_objects, gi_objects, Color.white,Color.black, false);
			band.setGridIdentifier(id);
			m_viewformat.appendBandFormat(band);

			band = ProfUIView.getBandFormat(
				"TerminalObject", gs_objects, gi_objects, Color.lightGray,Color.red, false);
			band.setGridIdentifier(id);
			m_viewformat.appendBandFormat(band);
		}

		// Resetting to root makes the wrapped view begin at the top of rc.
		rc.gotoRoot();
		m_objectscursor = new NestedRowCursor(rc);
		m_view.initView(m_objectscursor, m_viewformat);
		resortView();
	}

	//
	// event handlers
	//
	public void viewHeaderRowClick(AgoEvent event) {
		AgoHeaderRowClick hrc = (AgoHeaderRowClick)event.getArgument();
		AgoBandFormat bf = hrc.getBandFormat();
		int ix = hrc.getColumnIndex();

		// Column indexes map directly onto gs_objects, so column 0 sorts like the others.
		m_lastsortprop = gs_objects[ix];
		m_lastsortorder = (hrc.m_evt.getModifiers()&InputEvent.BUTTON1_MASK ) != 0;
		resortView();
	}

	public void viewDoubleClick(AgoEvent event) {
		AgiRowCursor rc = m_view.getSelectedRowCursor();
		if ( rc == null )
			return;
		Object o = rc.getProperty("_NODE_");
System.out.println(o);
		// Only RootProxy nodes print a stack trace; other nodes are just printed above.
		if ( o instanceof RootProxy ) {
			ClassMgr clsmgr = m_controller.getClassMgr();
			System.out.println("=== JNI Root ===");
			((RootProxy)o).printStackTrace(System.out, clsmgr);
		}
	}

	//
	// internal methods
	//
	private void resortView() {
		// Before any header click m_lastsortprop is null, so no sort is applied.
		int propix = (m_lastsortprop==null) ? -1 : m_objectscursor.getPropertyIndex(m_lastsortprop);
		if ( propix != -1 )
			m_objectscursor.sort(propix, m_lastsortorder);
	}
}
