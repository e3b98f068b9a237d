/*
 * Base panel for the profiler's forms: an AgcView filling the panel, with an optional centred
 * heading label above it. The panel listens to its own view with empty handlers, so a subclass
 * overrides only the events it needs, and tab order follows the order components were added.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.atlas.AtPanel;
import com.syrorio.rt.event.AgiViewListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.form.AgcView;
import com.syrorio.rt.gui.AgoColorManager;
import com.syrorio.rt.util.AgiTabstopHandler;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class FormBase extends AtPanel implements AgiTabstopHandler, AgiViewListener
{
    public AgcView  m_view;
    public JLabel     m_label;
    protected int m_labelheight = 0;
    private int     m_buttonheight = 0;
    protected       ToolBase    m_controller;
    protected       static final int    MARGIN = 4;

    public FormBase(ToolBase controller, String labeltext)
    {
        m_controller = controller;
        setBackground(IProfController.TOOL_BG_COLOR);
        setBackgroundImageMode (2);

        setName("FormBase");
        m_view = new AgcView();
        m_view.setName("m_view");
        m_view.addAgiViewListener(this);
        add(m_view);
        
        // Without label text the label height stays 0 and the view starts at the top margin.
        if (labeltext != null)
        {
            m_label = new JLabel();
            m_labelheight = 35;
            m_label.setName("Label");
            m_label.setText(labeltext);
            m_label.setForeground(AgoColorManager.getColor(18, 45, 173));
            m_label.setFont(new Font("Helvetica", Font.BOLD, 16));
            m_label.setHorizontalAlignment (SwingConstants.CENTER);
            add(m_label);
        }
    }

    // AgiTabstopHandler interface
    public Component[] getTabOrder()
    {return getComponents(); }


    public void
    doLayout()
    {
        int viewy = m_labelheight;
        int width = getWidth();
        
        if (m_label != null)
            m_label.setBounds(0, 0, width, m_labelheight);

        // The view sits below the label, inset by MARGIN on all sides.
        viewy += MARGIN;

        int viewx = MARGIN;
        // A 400 by 300 panel with a label puts the view at (4, 39) sized 392 by 257; without a
        // label it sits at (4, 4) sized 392 by 292.
        int height = getHeight() - viewy - viewx;
        m_view.setBounds(viewx, viewy, width - 2*viewx, height);
    }


    public void
    viewSelectionChange(AgoEvent event) {}

    public void
    viewDoubleClick(AgoEvent event) {}

    public void
    viewRowExpand(AgoEvent event) {}

    public void
    viewRowCollapse(AgoEvent event) {}

    public void
        viewColumnResize(AgoEvent event){}

    public void
        viewHeaderRowClick(AgoEvent event){}

    
}
