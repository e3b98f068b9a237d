/*
 * Runs a dialog that lists classes having method information and returns the method the user
 * picks. openDialog builds the nested cursor from PackageNameProxy.getChildren over the sorted
 * class proxies, but only when the number of qualifying classes changes. It then shows this
 * component through AgaDialog and casts the dialog's result to MethodInfo. Layout is manual: the
 * constructor sizes both buttons, and doLayout places them and the view from the current size.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.application.AgaDialog;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.util.AgiRowCursor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class FormTimeRequest extends FormBase implements ActionListener {

	private NestedRowCursor m_cursor;
	/**
	 * Number of classes with methods when the cursor was last built; openDialog compares against
	 * it to decide whether to rebuild.
	 */
	private int m_classcount;
	private AgoViewFormat m_viewformat;

	private JButton m_ok;
	private JButton m_cancel;

	public FormTimeRequest(ToolBase controller) {
		super(controller, null);

		setLayout(null);

		m_ok = new JButton("OK");
		m_ok.setSize(150, 24);
		m_ok.addActionListener(this);
		add(m_ok);

		m_cancel = new JButton("Cancel");
		m_cancel.setSize(150, 24);
		m_cancel.addActionListener(this);
		add(m_cancel);
	}

	public Dimension getPreferredSize() {
		return new Dimension(600, 600);
	}

	public MethodInfo getSelectedMethodInfo() {
		AgiRowCursor rc = m_view.getSelectedRowCursor();
		// Null when nothing is selected or when the selected row's node is not a MethodInfo.
		return rc==null || !(rc.getProperty("_NODE_") instanceof MethodInfo) ? null : (MethodInfo)rc.getProperty("_NODE_");
	}

	//
	// show dialog
	//
	public MethodInfo openDialog(Frame frame, String title, ClassMgr classmgr) {
   	    ClassRef[] cref = classmgr.getNodes();
		int classcount = classmgr.getCount();
		int count = 0;
		for( int i=0; i<cref.length; i++ ) {
			if ( (cref[i] != null) && (cref[i].getMethods() != null) )
				count++;
		}
		// The cursor is rebuilt only if the count of classes with methods differs or no cursor
		// exists yet; a different set of classes with the same count reuses the old cursor.
		if ( (count != m_classcount) || (m_cursor == null) ) {
			m_classcount = count;

			//
			// set list of classes
			//
			ClassProxy[] nodes = new ClassProxy[m_classcount];
			count = 0;
			// Same filter as the counting loop, so exactly m_classcount slots are filled.
			for( int i=0; i<cref.length; i++ ) {
		        if ( (cref[i] != null) && (cref[i].getMethods() != null) ) {
					ClassProxy cp = new ClassProxy();
					cp.init(cref[i], cref[i].getClassId());
					nodes[count++] = cp;
				}
			}
System.out.println("COUNT = "+count+", m_classcount = "+m_classcount);
			IntListNode.sort(nodes, false, 1);

			//
			// set cursor
			//
			m_cursor = new NestedRowCursor( PackageNameProxy.getChildren(nodes, 0, 0, count) );
			setRowCursor();
		}

		Object result = AgaDialog.showComponent(
			frame, null, this, title, true, true, -1, -1);
		return (MethodInfo)result;
	}
	private void closeDialog(boolean ok) {
		// Cancel yields null; OK or a double-click yields the selected MethodInfo, which is also
		// null if a row of another type is selected.
		MethodInfo result = ok ? getSelectedMethodInfo() : null;
		AgaDialog.closeComponentDialog(this, result);
	}

	//
	// event handlers
	//
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		// Any source other than m_ok is treated as Cancel.
		closeDialog(src == m_ok);
	}

	//
	// layout
	//
	public void doLayout() {
		// Example at the preferred 600x600 with 24-pixel-high buttons: the view gets bounds (4, 4,
		// 592, 564), Cancel sits at (446, 572) and OK at (292, 572).
		int width = getWidth();
		int height = getHeight();
		int bheight = m_ok.getHeight();

		int viewy = 4;
		int viewx = 4;
		int vheight = height - viewy - 8 - bheight;
		m_view.setBounds(viewx, viewy, width-2*viewx, vheight);

		int buttony = height-4-bheight;
		int buttonx = width-4-m_cancel.getWidth();
		m_cancel.setLocation(buttonx, buttony);
		buttonx -= 4 + m_ok.getWidth();
		m_ok.setLocation(buttonx, buttony);
	}

	//
	// UI view
	//
	private static final String[] gs_results = new String[] {
		"classname",
	};
	private static final String[] gs_resultshdr = new String[] {
		"ClassName",
	};
	private static final int[] gi_results = new int[] {
			-300, 0,
		};
	private static final String[] gs_methods = new String[] {
		"methodname_nr",
	};
	private static final int[] gi_methods = new int[] {
			300, 0,
		};

	void setRowCursor() {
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
				"result", gs_results, gi_results, Color.white,Color.blue, false);
			band.setGridIdentifier(id);
			m_viewformat.appendBandFormat(band);

			// Unlike the other two bands, the method band gets no grid identifier, and it is
			// indented by 70.
			band = ProfUIView.getBandFormat(
				"MethodBand", gs_methods, gi_methods, Color.white,Color.black, false);
			band.setIndent(70);
			m_viewformat.appendBandFormat(band);
		}

		m_view.initView(m_cursor, m_viewformat);
	}

	//
	// event handlers
	//
	public void viewDoubleClick(AgoEvent event) {
		closeDialog(true);
	}

	//
	// internal methods
	//
	private void resortView() {
	}
}
