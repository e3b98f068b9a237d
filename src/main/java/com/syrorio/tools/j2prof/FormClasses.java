/*
 * Shows a table of per-class heap figures for a heap dump compared with a baseline dump, and lets
 * the user sort it or pick a class. setHeapDump builds the view format once, then replaces the row
 * cursor with one over the difference list and reapplies the last sort. Header clicks store a sort
 * property and order in fields that resortView reads, so a chosen sort survives later calls to
 * setHeapDump. Double-clicking a row, or clicking header column 0, posts MCMD_HW_SELECT_CLASS with
 * the selected ClassProxy.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoHeaderRowClick;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.util.AgiRowCursor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

public class FormClasses extends FormBase {

	private IntListRowCursor m_classescursor;
	private AgoViewFormat m_viewformat;

	private boolean m_lastsortorder;
	private String m_lastsortprop = null;

	public FormClasses(ToolBase controller) {
		super(controller, null);
	}

	/**
	 * Returns null when no row is selected; otherwise returns the row's _NODE_ property cast to
	 * ClassProxy.
	 */
	public ClassProxy getSelectedClassProxy() {
		AgiRowCursor rc = m_view.getSelectedRowCursor();
		if ( rc == null )
			return null;
		return (ClassProxy)rc.getProperty("_NODE_");
	}

	//
	// UI view
	//
	private static final String[] gs_classes = new String[] {
		"blah",
		"classname",
		"d_instancecount",
		"d_bytes",
		"watermark",
		"instancecount",
		"bytes",
		"oldestAge",
	};
	private static final String[] gs_classeshdr = new String[] {
		"v",
		"Classname",
		"Inst. Change",
		"Bytes Change",
		"Watermark",
		"Instances",
		"Bytes",
		"Age",
	};
	/**
	 * One pair of numbers per column, in the same order as gs_classes and gs_classeshdr, so 8
	 * columns give 16 values.
	 */
	private static final int[] gi_classes = new int[] {
			10, 1,
			300, 0,
			60, 2,
			60, 2,
			60, 2,
			60, 2,
			60, 2,
			30, 2,
		};

	void setHeapDump(HeapDumpProxy hdp, HeapDump baseline) {
		// The format is built only on the first call and reused afterwards; the header band object
		// doubles as the grid identifier set on both bands.
		if ( m_viewformat == null ) {
			m_viewformat = new AgoViewFormat();
	
			AgoBandFormat band = ProfUIView.getBandFormat(
				"classes_header", gs_classeshdr, gi_classes,
				Color.lightGray, Color.black, true);
			Object id = band;
			band.setGridIdentifier(id);
			m_viewformat.setHeaderBandFormat(band);
	
			band = ProfUIView.getBandFormat(
				"classes", gs_classes, gi_classes, Color.white, Color.black, false);
			band.setGridIdentifier(id);
			m_viewformat.appendBandFormat(band);
		}

		IntListNode[] list = hdp.m_heapdump.getDifferenceList(baseline);
		m_classescursor = new IntListRowCursor(list);
		m_view.initView(m_classescursor, m_viewformat);
		resortView();
	}

	//
	// event handlers
	//
	public void actionPerformed(ActionEvent evt) {
	}

	public void viewDoubleClick(AgoEvent event) {
		AtHelper.postAtCommand(ToolHeapdump.MCMD_HW_SELECT_CLASS, getSelectedClassProxy());
	}

	public void viewHeaderRowClick(AgoEvent event) {
		AgoHeaderRowClick hrc = (AgoHeaderRowClick)event.getArgument();
		AgoBandFormat bf = hrc.getBandFormat();
		int ix = hrc.getColumnIndex();

		// Column 0 does not sort; clicking it posts MCMD_HW_SELECT_CLASS with the selected class,
		// the same as a double click.
		if ( ix == 0 ) {
			AtHelper.postAtCommand(ToolHeapdump.MCMD_HW_SELECT_CLASS, getSelectedClassProxy());
			return;
		}

		m_lastsortprop = gs_classes[ix];
		// The order flag is true only when button 1 is in the click's modifiers.
		m_lastsortorder = (hrc.m_evt.getModifiers()&InputEvent.BUTTON1_MASK ) != 0;
		resortView();
	}

	//
	// internal methods
	//
	private void resortView() {
		// No sort happens until a header has been clicked, or when the cursor has no property of
		// that name and the index is -1.
		int propix = (m_lastsortprop==null) ? -1 : m_classescursor.getPropertyIndex(m_lastsortprop);
		if ( propix != -1 )
			m_classescursor.sort(propix, m_lastsortorder);
	}
}
