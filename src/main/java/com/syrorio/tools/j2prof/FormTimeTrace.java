/*
 * Binds a row cursor to a four-column trace table showing method name, time in, time in and under,
 * and id. The view format is built on the first setRowCursor call and reused for every later
 * cursor. Each call replaces the stored cursor and re-initialises m_view with it.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoViewFormat;
import com.syrorio.rt.util.AgiRowCursor;

import java.awt.Color;

public class FormTimeTrace
    extends FormBase
{
    //------------------------------------------------------------------
    // METHOD
    //------------------------------------------------------------------
    public FormTimeTrace(ToolBase controller)
    {
        super(controller, null);
    }
    //------------------------------------------------------------------
    // METHOD
    //------------------------------------------------------------------
    void setRowCursor(AgiRowCursor rc)
    {
        if (m_viewformat == null)
        {
            m_viewformat = new AgoViewFormat();
            // Unlike FormTimeSummary, this format is asked to adjust to the display dimensions.
            m_viewformat.setAdjustToDisplayDimensions(true);

            // Create the format of each header column
            AgoBandFormat band = ProfUIView.getBandFormat("result_header", gs_resultshdr, gi_results, Color.lightGray, Color.black, true);
            // Both bands share the header band as grid identifier, so their columns line up.
            Object gridid = band;
            band.setGridIdentifier(gridid);
            m_viewformat.setHeaderBandFormat(band);

            band =  ProfUIView.getBandFormat("result", gs_results, gi_results, Color.white, Color.black, false);
            band.setGridIdentifier(gridid);
            m_viewformat.appendBandFormat(band);
        }

        m_resultscursor = rc;
        m_view.initView(m_resultscursor, m_viewformat);
    }
    private AgiRowCursor m_resultscursor;
    private AgoViewFormat m_viewformat;
    //------------------------------------------------------------------
    // DATA - const data for view bands
    //------------------------------------------------------------------
    private static final String[] gs_results = { "fullname", "time_in", "time_all", "id" };
    private static final String[] gs_resultshdr = { "Method", "In", "In+Under", "ID" };
    /**
     * Must hold four pairs, one per entry of gs_results and gs_resultshdr, in the same order; they
     * are handed to ProfUIView.getBandFormat.
     */
    private static final int[] gi_results = {   -400, 0,
                                                50, 0,
                                                50, 0,
                                                50, 0 };
}
