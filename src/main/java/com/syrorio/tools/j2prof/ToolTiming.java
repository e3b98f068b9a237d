/*
 * Runs the timing tool: a vertical splitter holds a list of timing runs above a bottom panel that
 * shows either a per-method summary or a call tree for the chosen run. initialize registers
 * readEvent for CMD_CALLTREE events, which build one run's int data from one or more chunks; a
 * complete run is posted as MCMD_TIMING_RUN_ADDED and handled by filterAtCommand. That handler
 * stores the run, refreshes the list and builds a CallTree that both views read their row cursors
 * from. doAtCommand handles view switches, new or repeated timing requests and deletion, with
 * m_mode deciding which view a newly chosen run opens in.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.atlas.AtCommandStateMgr;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.atlas.AtPanel;
import com.syrorio.rt.event.AgoPrivateSupport;
import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.util.AgiCommandFilter;
import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgiTabstopHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JSplitPane;

public class ToolTiming extends ToolBase implements IEventReader, AgiCommandFilter
{
	/**
	 * Command ids are consecutive offsets from this base, so they run from 340 to 346.
	 */
	private final static int MCMD_FIRST = 340;
	public final static int MCMD_TIMING_RUN_ADDED = MCMD_FIRST + 0;
	public final static int MCMD_TIMING_VIEW_METHODS = MCMD_FIRST + 1;
	public final static int MCMD_TIMING_VIEW_CALLTREE = MCMD_FIRST + 2;
	public final static int MCMD_TIMING_REQUEST = MCMD_FIRST + 3;
	public final static int MCMD_TIMING_REQUESTFILTERED = MCMD_FIRST + 4;
	public final static int MCMD_TIMING_RUNSELECTED = MCMD_FIRST + 5;
	public final static int MCMD_TIMING_REPEAT_RUN = MCMD_FIRST + 6;

	/**
	 * m_mode starts at MODE_SELECTVIEW (0), in which runSelected builds the call tree but opens no
	 * view.
	 */
	private final static int MODE_SELECTVIEW = 0;
	private final static int MODE_VIEW_METHODS = 1;
	private final static int MODE_VIEW_CALLTREE = 2;

	private int m_mode;
	/**
	 * Holds TimingRun objects; refreshRunListView copies them into an IntListNode array, so every
	 * element must also be an IntListNode.
	 */
	private Vector m_runs = new Vector();
	private TimingRun m_currentrun;
	/**
	 * Whether the last request sent was filtered, so a repeat run asks for the same kind.
	 */
	private boolean m_lastfiltered;
	private CallTree m_calltree;

	private JSplitPane m_splitter = new MainSplitter(this, JSplitPane.VERTICAL_SPLIT, false);
	private FormTimeSelect m_runlistform;
	private FormTimeSummary m_frmmethods;
	private FormTimeTrace m_frmcalltree;
	private BottomPanel m_bottompanel;
	private FormTimeRequest m_dlgrequest;

	/**
	 * Buffer for the timing set being received across CMD_CALLTREE events; null when no set is in
	 * progress, with m_tempindex as the next slot to fill.
	 */
	private int[] m_tempevents;
	private int m_tempindex;

	public ToolTiming()
	{
		m_splitter.setOneTouchExpandable(true);
		m_splitter.setDividerSize(6);
		add(m_splitter);

		m_runlistform = new FormTimeSelect(this);
		m_runlistform.setLocation(0, 0);
		m_splitter.setTopComponent(m_runlistform);

		m_bottompanel = new BottomPanel(this);
		m_splitter.setBottomComponent(m_bottompanel);

		// Starts the run list at 100 pixels high; the rest goes to the bottom panel.
		m_splitter.setDividerLocation(100);		
	}

	public Component[] getTabOrder()
	{
		Component[] list = { m_splitter };
		return list;
	}

	static class MainSplitter extends JSplitPane implements AgiTabstopHandler
	{
		private final ToolTiming outer;

		MainSplitter(ToolTiming outer, int orientation, boolean smooth)
		{
			super(orientation, smooth);
			this.outer = outer;
		}

		public Component[] getTabOrder()
		{
			Component[] list = { getTopComponent(), getBottomComponent() };
			return list;
		}
	}

	static class BottomPanel extends AtPanel implements AgiTabstopHandler
	{
		private Component m_form;
		private ProfToolbar m_toolbar;
		private final ToolTiming outer;

		BottomPanel(ToolTiming outer)
		{
			this.outer = outer;
			setBackground(IProfController.TOOL_BG_COLOR);
			setLayout(null);
			m_toolbar = outer.createInternalToolbar();
			m_toolbar.setVisible(false);
			add(m_toolbar);
		}

		public Component[] getTabOrder()
		{
			Component[] list = { m_form };
			return list;
		}

		/**
		 * Swaps the form only when it differs, then presses the matching view button; any mode
		 * other than MODE_VIEW_METHODS selects the call-tree button.
		 */
		void setForm(int mode, Component form)
		{
			if (form != m_form)
			{
				if (m_form != null)
					remove(m_form);
				m_form = form;
				add(m_form);
				validate();
				// Select the right button to reflect this form
				int id = (mode == MODE_VIEW_METHODS) ? ToolTiming.MCMD_TIMING_VIEW_METHODS : ToolTiming.MCMD_TIMING_VIEW_CALLTREE;
				AgcButtonImage b = m_toolbar.getButton(id);
				b.setState(true);
			}
		}

		/**
		 * With no form, doLayout skips layout, so the toolbar stays hidden until setForm adds a
		 * form again.
		 */
		void clearForm()
		{
			if (m_form != null)
				remove(m_form);
			m_form = null;
			m_toolbar.setVisible(false);
		}

		public void doLayout()
		{
			if (m_form != null)
			{
				int width = getWidth();
				int height = getHeight();
				int tht = m_toolbar.getHeight();
				m_toolbar.setVisible(true);
				// The form fills the space above the toolbar; with height 400 and toolbar height
				// 24 the form is 376 high and the toolbar sits at y 376.
				m_form.setBounds(0, 0, width, height - tht);
				m_toolbar.setBounds(0, height - tht, m_toolbar.getWidth(), tht);
			}
		}
	}

	public void initialize()
	{
		// Timing results
		m_controller.setEventReader(this, CMD_CALLTREE);
	}

	public void doLayout()
	{
		int height = getHeight();
		int width = getWidth();
		int yform = 0;
		int htform = height - yform;
		// yform is 0, so the splitter fills the whole tool.
		m_splitter.setBounds(0, yform, width, height);
	}

	public void refreshRunListView()
	{
		int count = m_runs.size();
		IntListNode[] nodes = new IntListNode[count];
		m_runs.copyInto(nodes);
		IntListRowCursor rc = new IntListRowCursor(nodes);
		m_runlistform.setRowCursor(rc);

		// With exactly one run, call-tree mode is forced and that run is shown at once.
		if (count == 1)
		{
			m_mode = MODE_VIEW_CALLTREE;
			runSelected(((TimingRun)nodes[0]));
		}		
	}

	private void selectRun(TimingRun run)
	{
		// Walks every row and selects the one whose _NODE_ property equals the run; any cursor
		// exception is swallowed, leaving the selection as it was.
		AgiRowCursor rc = m_runlistform.m_view.getRootRowCursor();
		try
		{
			if (rc.gotoFirst())
				do
				{
					TimingRun vrun = (TimingRun)rc.getProperty("_NODE_");
					if (vrun.equals(run))
						m_runlistform.m_view.setSelection(rc);
				}
				while(rc.gotoNext());
		}
		catch (Exception ex)
		{		
		}	
	}
	
	private void runSelected(TimingRun run)
	{
		// Choosing the current run again does not rebuild its CallTree.
		if (run == m_currentrun)
			return;

		m_currentrun = run;
		// Both views take their cursors from this tree, so it must exist before gotoMethodsView or
		// gotoCallTreeView runs.
		m_calltree = new CallTree(m_controller.getClassMgr(), m_currentrun.m_rawdata);
	
		if (m_mode == MODE_VIEW_METHODS)
		{
			gotoMethodsView();
		}
		else if (m_mode == MODE_VIEW_CALLTREE)
		{
			gotoCallTreeView();
		}
	}

	private void addRun(TimingRun run)
	{
		m_runs.addElement(run);
	}

	private void deleteRun(TimingRun run)
	{
		m_runs.removeElement(run);
		// The lower view shows no run until another one is selected.
		if (run == m_currentrun)
		{
			m_currentrun = null;
			m_bottompanel.clearForm();
		}
	}
	
	/**
	 * The summary form is made once and reused; each call loads a fresh cursor from the current
	 * m_calltree, which must not be null.
	 */
	public void gotoMethodsView()
	{
		if (m_frmmethods == null)
		{
			m_frmmethods = new FormTimeSummary(this);
			m_frmmethods.setLocation(0, 0);
		}
		m_frmmethods.setRowCursor(m_calltree.getSummaryCursor());
		setMode(MODE_VIEW_METHODS, m_frmmethods);
	}

	public void gotoCallTreeView()
	{
		if (m_frmcalltree == null)
		{
			m_frmcalltree = new FormTimeTrace(this);
			m_frmcalltree.setLocation(0, 0);
		}
		m_frmcalltree.setRowCursor(m_calltree.getCallTreeCursor());
		setMode(MODE_VIEW_CALLTREE, m_frmcalltree);
	}	
	
	private FormTimeRequest loadRequestDialog()
	{
		if (m_dlgrequest == null)
		{
			m_dlgrequest = new FormTimeRequest(this);
			m_dlgrequest.setLocation(0, 0);
		}
		return m_dlgrequest;
	}

	private void setMode(int mode, FormBase nextform)
	{
		m_mode = mode;
		m_bottompanel.setForm(mode, nextform);
		nextform.requestFocus();
		AtCommandStateMgr.update();
	}

	public boolean filterAtCommand(int commandid, Object arg)
	{
		// Adds the run, rebuilds the list, highlights the run and shows it; returning true means
		// the command needs no further handling.
		if (commandid == MCMD_TIMING_RUN_ADDED)
		{
System.out.println("Adding: " + arg);
			TimingRun run = (TimingRun)arg;
			addRun(run);
			refreshRunListView();
			selectRun(run);
			runSelected(run);
			return true;
		}
		return false;
	}

	public void doAtCommand(int id, Object arg)
	{
		switch (id)
		{
		case MCMD_TIMING_VIEW_METHODS:
			gotoMethodsView();
			return;
		case MCMD_TIMING_VIEW_CALLTREE:
			gotoCallTreeView();
			return;
		case MCMD_TIMING_REQUESTFILTERED:
		case MCMD_TIMING_REQUEST:
			// Both request commands share this path; the id chooses the dialog title and the
			// request kind, and a null result from the dialog sends nothing.
			boolean filtered = (id == MCMD_TIMING_REQUESTFILTERED);
			String title = filtered ? "FILTERED: Request Method to be Timed" : "Request Method to be Timed";
			FormTimeRequest dlg = loadRequestDialog();
			MethodInfo mi = dlg.openDialog(AtHelper.getFrame(this), title, m_controller.getClassMgr());
			if (mi != null)
				initiateTimingRun(mi.m_id, filtered);
			return;

		case MCMD_TIMING_RUNSELECTED:
System.out.println("Selected: " + arg);
			runSelected((TimingRun)arg);
			return;

		case MCMD_TIMING_REPEAT_RUN:
			// Repeats with the current run's target method and the last filter setting;
			// m_currentrun must be set.
			int methodid = m_currentrun.getTargetMethodId();
			initiateTimingRun(methodid, m_lastfiltered);	
			return;	

		// The delete command removes the run selected in the list; with nothing selected it is
		// passed on unchanged.
		case ProfUI.AC_EDIT_DELETE:
			// Deletes the run selected in the list; with none selected the command goes on.
			TimingRun selected = m_runlistform.getSelectedTimingRun();
			if (selected == null)
				break;
			deleteRun(selected);
			refreshRunListView();
			return;
			
		default:
			break;
		}
		super.doAtCommand(id, arg);
	}

	private void initiateTimingRun(int methodid, boolean filtered)
	{
		// The method id is sent as a single-element argument.
		int[] argv = new int[] { methodid };
		// Filtered or unfiltered timing
		if (filtered)
			m_controller.writeRequest(ClientIO.REQ_TIMING_FILTERED, argv);
		else
			m_controller.writeRequest(ClientIO.REQ_TIMING, argv);
		m_lastfiltered = filtered;
	}

	public void enableAtCommands(AtCommandStateMgr statemgr)
	{
		statemgr.enableAtCommand(MCMD_TIMING_REQUEST);
		statemgr.enableAtCommand(MCMD_TIMING_REQUESTFILTERED);
		// View and repeat commands are enabled only while the list has a selected run.
		if (m_runlistform.getSelectedTimingRun() != null)
		{
			statemgr.enableAtCommand(MCMD_TIMING_VIEW_METHODS);
			statemgr.enableAtCommand(MCMD_TIMING_VIEW_CALLTREE);
			statemgr.enableAtCommand(MCMD_TIMING_REPEAT_RUN);
		}
		super.enableAtCommands(statemgr);
	}

	protected ProfToolbar createToolbar()
	{
		ProfToolbar toolbar = new ProfToolbar();
		PvIC ic = ProfRsrc.getIC();
		toolbar.addImageButton(MCMD_TIMING_REPEAT_RUN, ic, ProfRsrc.RepeatRun_u, null);
		toolbar.addImageButton(MCMD_TIMING_REQUEST, ic, ProfRsrc.AddRun_u, null);
		Dimension sz = toolbar.getPreferredSize();
		toolbar.setBounds(0, 0, sz.width, sz.height);
		return toolbar;
	}

	private ProfToolbar createInternalToolbar()
	{
		ProfToolbar toolbar = new ProfToolbar();
		PvIC ic = ProfRsrc.getIC();
		String group = "timing";
		// Both view buttons share the group "timing"; setForm presses one of them whenever the
		// shown form changes.
		toolbar.addImageButton(MCMD_TIMING_VIEW_METHODS, ic, ProfRsrc.MethodSummaryView_u, group);
		toolbar.addImageButton(MCMD_TIMING_VIEW_CALLTREE, ic, ProfRsrc.CallTreeView_u, group);
		Dimension sz = toolbar.getPreferredSize();
		toolbar.setBounds(0, 0, sz.width, sz.height);
		return toolbar;
	}

	private static int readEventCount(DataInputStream in) throws IOException
	{
		int n = in.readInt();
		// The wire count is in units of four ints; the bound keeps the multiply from overflowing,
		// e.g. 10 gives 40 ints and 536870911 gives 2147483644.
		if (n < 0 || n > Integer.MAX_VALUE / 4)
			throw new IOException("Invalid timing event count: " + n);
		return n * 4;
	}

	public void readEvent(DataInputStream in, int cmdcode, int datasize) throws IOException
	{
		switch (cmdcode)
		{
		case CMD_CALLTREE:
			// A nonzero mode starts a set with its total size and first chunk; zero appends a
			// chunk to the set in progress.
			int mode = in.readInt();
			if (mode != 0)
			{
				// Start of a new timing set
				int total = readEventCount(in);
				if (total == 0)
					throw new IOException("Empty timing set");
				int count = readEventCount(in);
				if (count > total)
					throw new IOException("Timing event count exceeds set size: " + count);
				// Starting a set drops any partial one still in the buffer.
				m_tempevents = new int[total];
				m_tempindex = 0;
				for (int i = 0; i < count; i++)
					m_tempevents[m_tempindex++] = in.readInt();
			}
			else
			{
				// Continuation of the set being received
				if (m_tempevents == null)
					throw new IOException("Timing continuation without a started set");
				int count = readEventCount(in);
				if (count > m_tempevents.length - m_tempindex)
					throw new IOException("Timing event count exceeds set size: " + count);
				for (int i = 0; i < count; i++)
					m_tempevents[m_tempindex++] = in.readInt();
			}
			// The set is complete once the buffer is full; the first int is a method id whose
			// property 3 names the run, and clearing the buffer makes a later continuation without
			// a start fail.
			if (m_tempindex == m_tempevents.length)
			{
				// We've got an entire timing set
				MethodInfo info = m_controller.getClassMgr().getMethodInfo(m_tempevents[0]);
				String name = (String)info.getProperty(3);
				TimingRun run = new TimingRun(m_tempevents, name);
				m_tempevents = null;
				AgoPrivateSupport.postMenuCommand(this, MCMD_TIMING_RUN_ADDED, run);
			}
			return;
		}
	}
}
