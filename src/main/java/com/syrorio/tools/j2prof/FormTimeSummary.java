/*
 * Shows a profiling summary table whose columns are the eight properties in gs_results, and
 * re-sorts it when a header column is clicked. setRowCursor must run first: it builds the view
 * format once and binds the cursor to m_view. viewHeaderRowClick then remembers the clicked
 * column's property name and an order flag, and resortView sorts the cursor by them.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoHeaderRowClick;
import com.syrorio.rt.tview.AgoViewFormat;

import java.awt.Color;

public class FormTimeSummary
    extends FormBase
{
    //------------------------------------------------------------------
    // METHOD
    //------------------------------------------------------------------
    public FormTimeSummary(ToolBase controller)
    {
        super(controller, null);
    }
    //------------------------------------------------------------------
    // METHOD
    //------------------------------------------------------------------
    void setRowCursor(IntListRowCursor cursor)
    {
        // The format is built on the first call only and reused for every later cursor, so edits
        // to the band arrays take effect only for newly created forms.
        if (m_viewformat == null)
        {
            // Create the format of each header column
            m_viewformat = new AgoViewFormat();

            AgoBandFormat band = ProfUIView.getBandFormat("result_header", gs_resultshdr, gi_results, Color.lightGray, Color.black, true);
            // The header band object serves as the grid identifier, and giving both bands that
            // same identifier ties the data columns to the header columns.
            Object gridid = band;
            band.setGridIdentifier(gridid);
            m_viewformat.setHeaderBandFormat(band);

            band =  ProfUIView.getBandFormat("result", gs_results, gi_results, Color.white, Color.black, false);
            band.setGridIdentifier(gridid);
            m_viewformat.appendBandFormat(band);
        }
        m_resultscursor = cursor;
        m_view.initView(m_resultscursor, m_viewformat);
    }
    //------------------------------------------------------------------
    // METHOD - callback overridden from AgoViewListener
    //------------------------------------------------------------------
    public void viewDoubleClick(AgoEvent event)
    {
        // not used
    }
    //------------------------------------------------------------------
    // METHOD - callback overridden from AgoViewListener
    //------------------------------------------------------------------
    public void viewHeaderRowClick(AgoEvent event)
    {
        AgoHeaderRowClick hrc = (AgoHeaderRowClick)event.getArgument();
        hrc.getBandFormat();

        // get column index
        int ix = hrc.getColumnIndex();

        // save for resort after reload etc
        m_lastsortprop = gs_results[ix];
        // The column index is used directly into gs_results, so it must lie in 0..7. The order
        // flag is true when bit 0x10 of the originating event's modifiers is set.
        m_lastsortorder = (hrc.m_evt.getModifiers() & 0x10) != 0;
        resortView();
    }
    //------------------------------------------------------------------
    // Resort the current view
    //------------------------------------------------------------------
    private void resortView()
    {
        // re-sort the view
        int propix = (m_lastsortprop == null) ? -1 : m_resultscursor.getPropertyIndex(m_lastsortprop);
        // propix stays -1 when no header has been clicked yet or the cursor has no such property;
        // in either case the rows keep their current order.
        if (propix != -1)
        {
            m_resultscursor.sort(propix, m_lastsortorder);
        }
    }
    private IntListRowCursor m_resultscursor;
    private AgoViewFormat m_viewformat;
    //------------------------------------------------------------------
    // DATA - sort order retention
    //------------------------------------------------------------------
    private boolean m_lastsortorder;
    /**
     * Kept as a property name rather than a column index, so it is looked up again in the cursor
     * at sort time.
     */
    private String m_lastsortprop = null;
    //------------------------------------------------------------------
    // DATA - const data for view bands
    //------------------------------------------------------------------
    private static final String[] gs_results = { "time_in", "time_all", "avg_time_in", "avg_time_all", "callcount", "package", "class", "methodname" };
    /**
     * Header labels, one per entry of gs_results at the same position; both arrays must keep the
     * same length and order.
     */
    private static final String[] gs_resultshdr = { "In", "In+Under", "Avg In", "Avg I+U", "# Calls", "Package", "Class", "Method" };
    /**
     * Two ints per column, in gs_results order, passed unchanged to ProfUIView.getBandFormat for
     * both the header and data bands.
     */
    private static final int[] gi_results = {   50, 2,
                                                50, 2, 
                                                50, 2,
                                                50, 2,
                                                50, 2,
                                                200, 0,
                                                100, 0,
                                                400, 0 };
}
