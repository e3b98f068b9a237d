/*
 * Asks the profiled process for heap dumps, builds each dump from the events it streams back, and
 * browses the results through four forms. The forms show the list of dumps, the classes of one
 * dump, the objects of one class, and objects with monitor contention. Commands arrive through
 * doAtCommand and change m_mode via setMode, which lazily loads the matching form and hands it to
 * switchToForm. readEvent fills a HeapDump between the begin and end events, but only when a
 * request was pending. m_grabheaprequest and m_heapdump decide which commands are enabled and
 * whether incoming data is kept.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.atlas.AtCommandStateMgr;
import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.gui.PvIC;

import java.awt.Dimension;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class ToolHeapdump extends ToolBase implements IEventReader
{
	/**
	 * Command ids are offsets from this base, from 340 for MCMD_HW_REQUESTDUMP to 347 for
	 * MCMD_HW_VIEW_ALLOBJECTS.
	 */
	private static final int CMD_FIRST = 340;


//	-----------------------------------------------------------------------
//	Commands
//	-----------------------------------------------------------------------

	public static final int MCMD_HW_REQUESTDUMP = CMD_FIRST + 0;
	public static final int MCMD_HW_SETBASELINE = CMD_FIRST + 1;
	public static final int MCMD_HW_SUMMARYVIEW = CMD_FIRST + 2;
    public static final int MCMD_HW_SELECT_RUN = CMD_FIRST + 3;
    public static final int MCMD_HW_SELECT_CLASS = CMD_FIRST + 4;
    public static final int MCMD_HW_UPLEVEL = CMD_FIRST + 5;
    public static final int MCMD_HW_VIEW_MONITORS = CMD_FIRST + 6;
    public static final int MCMD_HW_VIEW_ALLOBJECTS = CMD_FIRST + 7;


	// -----------------------------------------------------------------------
	//	Modes (Different forms)
	// -----------------------------------------------------------------------

	private static final int MODE_HEAPDUMP = 0;
	private static final int MODE_CLASSES  = 1;
	private static final int MODE_OBJECTS  = 2;
	private static final int MODE_MONITORS = 3;


//	-----------------------------------------------------------------------
//	Instance Data
//	-----------------------------------------------------------------------
	
	private int                 m_mode;

	/**
	 * Set by MCMD_HW_VIEW_MONITORS and cleared by MCMD_HW_VIEW_ALLOBJECTS. It decides whether
	 * selecting a run opens the monitors view or the classes view.
	 */
	private boolean             m_monitorsonly;

	/**
	 * Each form is created on first use by its load method and reused on every later mode change.
	 */
	private FormClasses         m_frmclasses;
	private FormHeapDump        m_frmheapdump;
	private FormObjects         m_frmobjects;
	private FormMonitors        m_frmmonitors;

    /**
     * The view-select bar, kept separate from the shared toolbar; doLayout pins it to the bottom
     * of the panel.
     */
    private ProfToolbar         m_internaltoolbar;
	
	
    protected ProfToolbar createToolbar()
    {
    	ProfToolbar toolbar = new ProfToolbar();

		PvIC ic = ProfRsrc.getIC();

        toolbar.addImageButton(MCMD_HW_UPLEVEL, ic, ProfRsrc.UpLevel_u, null);
        
		AgcButtonImage b = toolbar.addImageButton(MCMD_HW_SETBASELINE, ic, ProfRsrc.SetBaseline_u, null);
        // The baseline button keeps its pressed state instead of acting as a one-shot command.
        b.setToggle();

        toolbar.addImageButton(MCMD_HW_REQUESTDUMP, ic, ProfRsrc.AddRunNoDots_u, null);
        
        Dimension sz = toolbar.getPreferredSize();
		toolbar.setBounds(0, 0, sz.width, sz.height);

        return toolbar;
    }


    private ProfToolbar createInternalToolbar()
    {
        ProfToolbar toolbar = new ProfToolbar();
        
        PvIC ic = ProfRsrc.getIC();
        
        // Both view buttons are added under this one group name.
        String group = "viewselect";

        AgcButtonImage b = toolbar.addImageButton(MCMD_HW_VIEW_ALLOBJECTS, ic, ProfRsrc.AllObjects_u, group);

        toolbar.addImageButton(MCMD_HW_VIEW_MONITORS, ic, ProfRsrc.MonitorObjects_u, group);

        // All-objects starts pressed, matching the default m_monitorsonly of false.
        b.setState(true);
        
        Dimension sz = toolbar.getPreferredSize();
        toolbar.setBounds(0, 0, sz.width, sz.height);

        return toolbar;
    }


    public ToolHeapdump()
    {
        // Built eagerly rather than lazily, because doLayout reads its height on every layout
        // pass.
        m_internaltoolbar = createInternalToolbar();
        
        add(m_internaltoolbar);
    }

    /**
     * Called from ToolBase.initialize once the controller is set. It opens the summary form, then
     * registers this reader for every heap-dump event that readEvent handles.
     */
    public void initialize()
    {
        setMode(MODE_HEAPDUMP);

        // Register for the heap dump event codes handled in readEvent

        m_controller.setEventReader(this, CMD_ARRAY_CLASS_DEFINE);
        m_controller.setEventReader(this, CMD_BEGIN_HEAPDUMP);
        m_controller.setEventReader(this, CMD_HEAP_OBJECT);
        m_controller.setEventReader(this, CMD_ROOT_CONTAINER);
        m_controller.setEventReader(this, CMD_HEAP_STATIC_REFS);
        m_controller.setEventReader(this, CMD_HEAP_OBJECT_REFS);
        m_controller.setEventReader(this, CMD_END_HEAPDUMP);
        m_controller.setEventReader(this, CMD_GLOBAL_REF);
    }

	public void doAtCommand(int id, Object arg)
	{
		switch (id) {
        case MCMD_HW_REQUESTDUMP:
        	// Ignored while a dump is being built; otherwise it returns to the summary, sends the
        	// request and refreshes command states.
        	if (m_heapdump == null) {
                enterHeapDumpMode();
        		requestHeapDump();
                AtCommandStateMgr.update();

                System.out.println("HEAP-DUMP-REQUEST");
        	}
        	return;
        	
        case MCMD_HW_SUMMARYVIEW:
            enterHeapDumpMode();
            return;

        case MCMD_HW_SELECT_RUN:
    	    // A null arg is allowed; the set-view methods then fall back to the run selected in
    	    // the summary form.
    	    HeapDumpProxy hdp = (HeapDumpProxy) arg;
    	    if (m_monitorsonly)
    	        setMonitorView(hdp);
    	    else
    	        setClassesView(hdp);
            return;

        case MCMD_HW_SELECT_CLASS:
            // A null arg falls back to the class selected in the classes form.
            setObjectsView((ClassProxy)arg);
            return;

        case MCMD_HW_UPLEVEL:
            // Objects goes up to classes, and classes or monitors go up to the summary; in the
            // summary nothing changes. This case breaks instead of returning, so super.doAtCommand
            // also receives the command.
            if (m_mode == MODE_OBJECTS)
                enterClassesMode();

            else if (m_mode == MODE_CLASSES ||
                     m_mode == MODE_MONITORS)
                enterHeapDumpMode();

            break;

        case MCMD_HW_VIEW_MONITORS:
            // Flipping the flag returns to the summary, so the next run selection opens the chosen
            // view; repeating the current choice does nothing.
            if (! m_monitorsonly) {
                m_monitorsonly = true;
                enterHeapDumpMode();
            }
            return;

        case MCMD_HW_VIEW_ALLOBJECTS:
            if (m_monitorsonly) {
                m_monitorsonly = false;
                enterHeapDumpMode();
            }
            return;
        }

        super.doAtCommand(id, arg);
	}


    public void enableAtCommands(com.syrorio.rt.atlas.AtCommandStateMgr statemgr)
    {
        // Request is enabled whenever no dump is being built; requestHeapDump itself drops a
        // repeat while one is pending.
        if (m_heapdump == null || m_grabheaprequest)
            statemgr.enableAtCommand(MCMD_HW_REQUESTDUMP);

        statemgr.enableAtCommand(MCMD_HW_SUMMARYVIEW);
        statemgr.enableAtCommand(MCMD_HW_VIEW_ALLOBJECTS);
        statemgr.enableAtCommand(MCMD_HW_VIEW_MONITORS);
        
        // Up-level is offered only below the summary level.
        if (m_mode != MODE_HEAPDUMP)
            statemgr.enableAtCommand(MCMD_HW_UPLEVEL);

        super.enableAtCommands(statemgr);
    }


    public void enterHeapDumpMode()
    {
        setMode(MODE_HEAPDUMP);
    }
    public void enterClassesMode()
    {
        setMode(MODE_CLASSES);
    }
    public void enterObjectRefMode()
    {
        setMode(MODE_OBJECTS);
    }
    public void enterMonitorsMode()
    {
        setMode(MODE_MONITORS);
    }

    /**
     * Records the mode, loads its form lazily and switches to it. The mode must be one of the four
     * MODE constants, since any other value gives switchToForm a null form.
     */
    private void setMode(int mode)
    {
        m_mode = mode;

        FormBase nextform = null;

        if (mode == MODE_HEAPDUMP)
            nextform = loadHeapDumpForm();

        else if (mode == MODE_CLASSES)
            nextform = loadClassesForm();

        else if (mode == MODE_OBJECTS)
            nextform = loadObjectsForm();

        else if (mode == MODE_MONITORS)
            nextform = loadMonitorsForm();

        switchToForm(nextform);
    }


    /**
     * The form fills the panel above the internal toolbar, which sits on the last tht pixels at
     * its own width. For example, height 400 and a 24-pixel bar give a form of height 376 and a
     * bar at y=376. Nothing is placed until a form exists.
     */
    public void doLayout()
    {
    	final int height = getHeight();
    	final int width  = getWidth();
        
        final int tht = m_internaltoolbar.getHeight();
        
        if (m_currentform != null) {
        	m_currentform.setBounds(0, 0, width, height - tht);
            m_internaltoolbar.setBounds(0, height - tht,
                                        m_internaltoolbar.getWidth(),
                                        tht);
        }
    }
        
    private FormHeapDump loadHeapDumpForm()
    {
        if (m_frmheapdump == null) {
            m_frmheapdump = new FormHeapDump(this);
            m_frmheapdump.setLocation(0,0);
        }

        return m_frmheapdump;
    }

    public void requestHeapDump()
    {
        // Sends REQ_HEAPDUMP at most once; the flag marks the request as pending until
        // beginHeapDump consumes it.
        if (m_heapdump == null && ! m_grabheaprequest) {
            displayStatus("Waiting for Next Garbage Collection");
            writeRequest(ClientIO.REQ_HEAPDUMP);
            m_grabheaprequest = true;
        }
    }

    public HeapDump beginHeapDump()
    {
        // A HeapDump is created only for a pending request, which clears the flag. For an
        // unrequested dump m_heapdump stays null, so later events are read and dropped, and the
        // status text shows which case applies.
        if (m_grabheaprequest) {
            m_heapdump = new HeapDump(getClassMgr());
            m_grabheaprequest = false;
        }

        if (m_heapdump != null)
            displayStatus("Walking the Heap");

        else
            displayStatus("Grabbing Heap Data");

        return m_heapdump;
    }

    /**
     * Shows current and session-maximum counts. For example, dumps of 1000 then 800 objects show
     * "Objects: 800/1000". It then completes the walk, adds the dump to the summary form, clears
     * it and returns to the summary.
     */
    public void endHeapDump()
    {
    	System.out.println("Ending the Dump, heapdump = " + m_heapdump);

        if (m_heapdump != null) {
            int heapbytes = m_heapdump.getHeapBytes();
            int heapobjs = m_heapdump.getHeapObjectCount();

            // Running maxima over every dump of this tool; both start at 0.
            m_heapmaxobjs  = Math.max(m_heapmaxobjs, heapobjs);
            m_heapmaxbytes = Math.max(m_heapmaxbytes, heapbytes);
        
            String info = "Objects: "+heapobjs+"/"+m_heapmaxobjs+
                         ", Bytes: "+heapbytes+"/"+m_heapmaxbytes;

            System.out.println(info);
        
            displayStatus(info);

            m_heapdump.walkComplete();
            m_frmheapdump.addHeapDump(m_heapdump);
            m_heapdump = null;
            enterHeapDumpMode();
        }
    }

    private FormClasses loadClassesForm()
    {
        if (m_frmclasses == null) {
            m_frmclasses = new FormClasses(this);
            m_frmclasses.setLocation(0,0);
        }

        return m_frmclasses;
    }

    public void setClassesView(HeapDumpProxy hdp)
    {
        // Makes sure the classes form exists before it is filled. A null hdp falls back to the
        // summary selection, and the summary form's baseline is passed along with it.
        loadClassesForm();
        
        if (hdp == null) {
            hdp = m_frmheapdump.getSelectedHeapDumpProxy();
        }
        
        m_frmclasses.setHeapDump(hdp, m_frmheapdump.getBaseline());

        enterClassesMode();
    }


    private FormObjects loadObjectsForm()
    {
        if (m_frmobjects == null) {
            m_frmobjects = new FormObjects(this);
            m_frmobjects.setLocation(0,0);
        }

        return m_frmobjects;
    }


    public void setObjectsView(ClassProxy cp)
    {
        // Stays in the current mode when no class is available or the class has no object list.
        if (cp == null) {
            cp = m_frmclasses.getSelectedClassProxy();
        }

        if (cp != null) {
        	loadObjectsForm();
            
            if (cp.m_objects != null) {
                m_frmobjects.setCursorForView(new IntListRowCursor(cp.m_objects.getNodes()));
                enterObjectRefMode();
            }
        }
    }


    private FormMonitors loadMonitorsForm()
    {
        if (m_frmmonitors == null) {
            m_frmmonitors = new FormMonitors(this);
            m_frmmonitors.setLocation(0,0);
        }
        return m_frmmonitors;
    }


    /**
     * Gathers, from every class of the run, the objects whose m_contendcount is above zero, then
     * shows them in the monitors form. A null hdp falls back to the summary selection.
     */
    public void setMonitorView(HeapDumpProxy hdp)
    {
    	loadMonitorsForm();

        if (hdp == null) {
            hdp = m_frmheapdump.getSelectedHeapDumpProxy();
        }

        IntListNode[] cnodes = hdp.m_heapdump.getClassProxyList(true);

        Vector v = new Vector();

        // Collect only the objects that have seen monitor contention
        for(int i = 0; i < cnodes.length; ++i) {
            ClassProxy cref = (ClassProxy) cnodes[i];
            if (cref != null) {
            IntList objects = cref.m_objects;
            if (objects != null) {
            IntListNode[] onodes = cref.m_objects.getNodes();
            if (onodes != null) {
            for(int o = 0; o < onodes.length; ++o) {
                ObjectProxy oprox = (ObjectProxy)onodes[o];
                if (oprox != null &&
                    oprox.m_contendcount > 0) {
                    v.addElement(oprox);
                }
            }}}}
        }

        // The Vector is copied into an array because IntListRowCursor takes an IntListNode array.
        IntListNode[] nodes = new IntListNode[v.size()];
        v.copyInto(nodes);

        m_frmmonitors.setCursorForView(new IntListRowCursor(nodes));
    	
    	enterMonitorsMode();
    }

    /**
     * Only reports garbage collection progress in the status line, using the counts given.
     */
    public void cmdGarbageCollect(boolean start, int objs, int bytes, int max)
    {
        if (start)
            displayStatus("Started  GC");
        else
            displayStatus("GC Done ["+objs+", "+bytes+", "+max+"]");
    }


	/**
	 * True from the moment REQ_HEAPDUMP is written until the next begin event.
	 */
	private boolean  m_grabheaprequest = false;
	/**
	 * The dump being built; it is non-null only between a begin event that consumed a request and
	 * the end event.
	 */
	private HeapDump m_heapdump;

    public HeapDump getHeapDump()
    {
        return m_heapdump;
    }

    private int      m_heapmaxobjs;
    private int      m_heapmaxbytes;
    
    /**
     * Every field of each event is read even when m_heapdump is null, so the stream stays
     * positioned at the start of the next event.
     */
    public void readEvent(DataInputStream in, int cmdcode, int datasize)
            throws IOException
    {
        switch (cmdcode) {
        case CMD_BEGIN_HEAPDUMP:
          m_heapdump = beginHeapDump();

          // The begin event carries a list of class ids terminated by 0.
          for(;;) {
            int fixedid = in.readInt();

            if (fixedid==0)
              break;

            if (m_heapdump != null)
              m_heapdump.mapClassId(fixedid);
          }
          break;

      case CMD_ARRAY_CLASS_DEFINE:
          int fixedid   = in.readInt();
          int elementid = in.readInt();
              // The array class is registered with the class manager even when no dump is being
              // built; only the dump's proxy depends on m_heapdump.
              ClassRef cref = m_controller.getClassMgr().addArray(fixedid, elementid);
          if (m_heapdump != null)
              m_heapdump.addClassProxy(cref, fixedid);
            break;

      case CMD_ROOT_CONTAINER: {
              // The layout is a short type, a string, and then objid/classid pairs until an objid
              // of 0.
              int type = in.readShort();
              String text = m_controller.readString(in);

              if (m_heapdump != null)
                  m_heapdump.beginContainer(type, text);

              for(;;) {
                  int objid = in.readInt();

                  if (objid == 0)
                      break;

                  int classid = in.readInt();

                  if (m_heapdump != null)
                      m_heapdump.rootReference(objid, classid);
              }
              break;
          }

        case CMD_END_HEAPDUMP:
              System.out.println("CMD_END_HEAPDUMP");
            endHeapDump();
            m_heapdump = null;
            break;
              
              
        case CMD_HEAP_OBJECT:
            int objid   = in.readInt();
              int classid = in.readInt();
              int myclassid = in.readInt();
              int age     = in.readInt();
              int size    = in.readInt();
              int contendcount = in.readInt();
              int contendtime = in.readInt();
              String desc = m_controller.readString(in);

            if (m_heapdump != null) {
            	// Contention data is attached only when the count is non-zero, so for example a
            	// count of 3 yields an ObjectProxy with m_contendcount 3.
            	ObjectProxy oprox = m_heapdump.newObject(objid, classid, myclassid, size, age, desc);
                if (contendcount != 0) {
                    oprox.setContendInfo(contendcount, contendtime);
                }
            }
            break;

        case CMD_HEAP_OBJECT_REFS:
        case CMD_HEAP_STATIC_REFS: {
            boolean isstatic = cmdcode == 9;

            int idcontainer = in.readInt();
            int cidcontainer = in.readInt();
            int refcnt = in.readInt();

            // Each of the refcnt slots holds an objid/classid pair. Slot index i is passed along,
            // and empty slots with objid 0 are read but not recorded.
            for(int i = 0; i < refcnt; ++i) {
                objid = in.readInt();
                classid = in.readInt();

                if (m_heapdump != null && objid != 0)
                    m_heapdump.objectReference(idcontainer, cidcontainer, i, objid, classid, isstatic);
                }
            }
            break;

          case CMD_GLOBAL_REF:
            // Read order is an unused int, the child id, its class id, the depth, and then depth*2
            // trace ints. For example, a depth of 3 reads 6 ints.
            in.readInt();                    // ignored
            objid     = in.readInt();      // ChildId
            classid   = in.readInt();      // Child ClassId
              int depth = in.readInt();      // Stack Depth

              int[] trace = new int[depth * 2];

              for(int i = 0; i < trace.length; ++i)
                  trace[i] = in.readInt();

            if (m_heapdump != null) {
                m_heapdump.addJniGlobalRoot(objid, classid, depth, trace);
            }
            break;

        default:
            // Codes outside the registered set are only logged.
            System.out.println("**** HeapDump Received Unexpected Event "+cmdcode);
        }
    }


}
