/*
 * A monitor-dump tool with a single runs form. Its toolbar button sends REQ_MONITORDUMP through
 * the controller, and initialize registers this reader for CMD_MONITOR_DUMP. readEvent accepts
 * that code and logs any other.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.atlas.AtCommandStateMgr;
import com.syrorio.rt.gui.PvIC;

import java.awt.Dimension;
import java.io.DataInputStream;
import java.io.IOException;

public class ToolMonitor extends ToolBase implements IEventReader
{
	private static final int CMD_FIRST = 340;


//	-----------------------------------------------------------------------
//	Commands
//	-----------------------------------------------------------------------

	public static final int MCMD_MON_REQUESTDUMP = CMD_FIRST + 0;


	// -----------------------------------------------------------------------
	//	Modes (Different forms)
	// -----------------------------------------------------------------------

	private static final int MODE_RUNS = 0;


//	-----------------------------------------------------------------------
//	Instance Data
//	-----------------------------------------------------------------------
	
	private int                 m_mode;

    private FormMonitorRuns     m_frmmonitorruns;
    

    /**
     * The toolbar holds one button, for the dump request, sized to its preferred size.
     */
    protected ProfToolbar createToolbar()
    {
    	ProfToolbar toolbar = new ProfToolbar();

		PvIC ic = ProfRsrc.getIC();

        toolbar.addImageButton(MCMD_MON_REQUESTDUMP, ic, ProfRsrc.AddRunNoDots_u, null);
        
        Dimension sz = toolbar.getPreferredSize();
		toolbar.setBounds(0, 0, sz.width, sz.height);

        return toolbar;
    }
    

    /**
     * Runs after the controller is set: it shows the runs form first, then registers for the
     * monitor dump event.
     */
    public void initialize()
    {
        setMode(MODE_RUNS);

        // Register for the monitor dump event code

        m_controller.setEventReader(this, CMD_MONITOR_DUMP);
    }

    public void doAtCommand(int id, Object arg)
    {
        switch (id) {
        case MCMD_MON_REQUESTDUMP:
            // Acts only when no dump is held; requestDump adds the pending-request check.
            if (m_dump == null) {
                enterRunsMode();
                requestDump();
                AtCommandStateMgr.update();

                System.out.println("HEAP-DUMP-REQUEST");
            }
            return;

        }

        super.doAtCommand(id, arg);
    }

    public void enableAtCommands(com.syrorio.rt.atlas.AtCommandStateMgr statemgr)
    {
        // Unlike the heap tool, the button is disabled as soon as a request is pending, not only
        // while a dump exists.
        if (m_dump == null && ! m_dumprequested) {
            statemgr.enableAtCommand(MCMD_MON_REQUESTDUMP);
        }

        super.enableAtCommands(statemgr);
    }


    public void enterRunsMode()
    {
        setMode(MODE_RUNS);
    }
    

    private void setMode(int mode)
    {
        m_mode = mode;

        FormBase nextform = null;

        if (mode == MODE_RUNS)
            nextform = loadRunsForm();

        switchToForm(nextform);
    }


    /**
     * With no internal toolbar, the form takes the full panel height.
     */
    public void doLayout()
    {
        final int height = getHeight();
        final int width  = getWidth();
        
        final int yform  = 0;
        final int htform = height - yform;
        
        if (m_currentform != null) {
            m_currentform.setBounds(0, yform, width, height);
        }
    }
        
    /**
     * The runs form is created once and reused each time runs mode is entered.
     */
    private FormMonitorRuns loadRunsForm()
    {
        if (m_frmmonitorruns == null) {
            m_frmmonitorruns = new FormMonitorRuns(this);
            m_frmmonitorruns.setLocation(0,0);
        }

        return m_frmmonitorruns;
    }

    
    /**
     * Set once REQ_MONITORDUMP has been written, which blocks further requests and disables the
     * button.
     */
    private boolean     m_dumprequested = false;
    private MonitorDump m_dump;
    
    
    public void requestDump()
    {
        // Both guards together keep at most one request outstanding.
        if (m_dump == null && ! m_dumprequested) {
            displayStatus("Waiting for Next Garbage Collection");
            writeRequest(ClientIO.REQ_MONITORDUMP);
            m_dumprequested = true;
        }
    }


    public MonitorDump getMonitorDump()
    {
        return m_dump;
    }

    
    public void readEvent(DataInputStream in, int cmdcode, int datasize)
            throws IOException
    {
        // CMD_MONITOR_DUMP is accepted without reading any of its payload.
        switch (cmdcode) {
        case CMD_MONITOR_DUMP:
            break;

        default:
            System.out.println("**** HeapDump Received Unexpected Event "+cmdcode);
        }
    }


}
