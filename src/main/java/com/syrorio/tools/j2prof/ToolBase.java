/*
 * Abstract base panel for the profiler's tool panes, showing one form at a time. Subclasses build
 * their own toolbar and forms, and the controller handles status text, the class manager and
 * requests. initialize(IProfController) must run before any forwarding method, because
 * m_controller is null until then. Subclasses call switchToForm to swap the visible form and
 * refresh command enablement.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.atlas.AtCommandStateMgr;
import com.syrorio.rt.atlas.AtPanel;
import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.util.AgiTabstopHandler;

import java.awt.Component;

public abstract class ToolBase extends AtPanel implements AgiTabstopHandler
{
    /**
     * Cached by getToolbar, so createToolbar runs at most once per tool.
     */
    private ProfToolbar m_toolbar;
    
    protected FormBase m_currentform;
    protected IProfController    m_controller;


    protected abstract ProfToolbar createToolbar();
    protected abstract void initialize();

    public ToolBase()
    {
        // A null layout means children keep the bounds set through setBounds, which subclasses
        // assign in doLayout.
        setLayout(null);
        setBackground(IProfController.TOOL_BG_COLOR);
    }

    public void initialize(IProfController controller)
    {
        m_controller = controller;

        // Runs after m_controller is stored, so the subclass hook can register event readers with
        // the controller.
        initialize();
    }


    public Component[] getTabOrder()
    {
        // The tab order holds only the current form, which is null before the first switchToForm.
        Component[] list = { m_currentform };
        return list;
    }


    /**
     * Removes the old form, adds and focuses the new one, then revalidates so doLayout resizes it.
     * When nextform differs from the current form it must not be null, because its class name is
     * printed.
     */
    protected void switchToForm(FormBase nextform)
    {
        if (nextform != m_currentform) {
            String cur = m_currentform == null ? null : m_currentform.getClass().getName();
            System.out.println("Switch from " + cur + " to " + nextform.getClass().getName());

            if (m_currentform != null)
                remove(m_currentform);

            m_currentform = nextform;

            add(m_currentform);

            m_currentform.requestFocus();

            validate();
        }

        // Runs even when the form is unchanged, so the enabled commands reflect the caller's new
        // state.
        AtCommandStateMgr.update();
    }


    public ProfToolbar getToolbar()
    {
        if (m_toolbar == null)
            m_toolbar = createToolbar();
        
        return m_toolbar;
    }


    public AgcButtonImage getButton(int cmdid)
    {
        return getToolbar().getButton(cmdid);
    }


    public void displayStatus(String status)
    {
        m_controller.displayStatus(status);
    }


    public ClassMgr getClassMgr()
    {
        return m_controller.getClassMgr();
    }

    public void writeRequest(int code, int[] args)
    {
        m_controller.writeRequest(code, args);
    }

    public void writeRequest(int code)
    {
        m_controller.writeRequest(code);
    }


}
