/*
 * Represents one captured heap dump as a row in a list of dumps, exposing an id, a creation-time
 * description, an object count and a byte count as view properties. The constructor stamps the id
 * and time. init attaches the HeapDump and caches its totals as strings. compare orders rows by
 * the column passed as userdata, and recycle drops the held references.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.util.QSortCompare;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Entry for one heap dump in the list of dumps within the system
 */
class HeapDumpProxy
    extends IntListNode
{
    //------------------------------------------------------------------
    // COMSTRUCTOR
    //------------------------------------------------------------------
    public HeapDumpProxy()
    {
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        df.setTimeZone(TimeZone.getDefault());
        // Ids come from a static counter shared by all instances, so the first proxy gets 0 and
        // each new one the next number.
        m_id = g_lastid++;
        // The description is the construction time in short date and time style for the default
        // time zone. It also serves as toString and as the fallback sort key.
        m_description = df.format(new Date());
    }
    //------------------------------------------------------------------
    // METHOD
    //------------------------------------------------------------------
    public void init(HeapDump heapdump)
    {
        m_heapdump = heapdump;
        // Totals are converted to strings once here, so later changes to the HeapDump's counts do
        // not show in the displayed values.
        m_s_bytes = String.valueOf(heapdump.getHeapBytes());
        m_s_objects = String.valueOf(heapdump.getHeapObjectCount());
    }
    // public field indices from 0
    public static final int PROPID_ID = 0;
    /**
     * These indices must match the positions of the names in g_names.
     */
    public static final int PROPID_DESCRIPTION = 1;
    public static final int PROPID_INSTANCECOUNT = 2;
    public static final int PROPID_BYTES = 3;
    // Publish our field names as dataview property names
    public static final String PROP_ID = "id";
    public static final String PROP_DESCRIPTION = "description";
    public static final String PROP_INSTANCECOUNT = "instancecount";
    public static final String PROP_BYTES = "bytes";
    //------------------------------------------------------------------
    // CALLBACK
    // Returns a String array containing column 'names'
    //------------------------------------------------------------------
    private static final String[] g_names = { PROP_ID, PROP_DESCRIPTION, PROP_INSTANCECOUNT, PROP_BYTES };
    protected String[] getColumnNames()
    {
        return g_names;
    }
    //------------------------------------------------------------------
    // METHOD
    //------------------------------------------------------------------
    protected String getBandName()
    {
        // A dump marked as baseline is drawn with the hdump_ref band; otherwise null is returned.
        return m_baseline ? "hdump_ref" : null;
    }
    //------------------------------------------------------------------
    // CALLBACK
    // Returns a property
    //------------------------------------------------------------------
    protected Object getProperty(int colnum)
    {
        Object result = null;
        switch (colnum)
        {
        case PROPID_DESCRIPTION :
            result = m_description;
            break;
        case PROPID_INSTANCECOUNT :
            result = m_s_objects;
            break;
        case PROPID_BYTES :
            result = m_s_bytes;
            break;
        // PROPID_ID has no case here and, like any other index, is answered by the superclass.
        default :
            result = super.getProperty(colnum);
            break;
        }
        return result;
    }
    //------------------------------------------------------------------
    // CALLBACK
    //------------------------------------------------------------------
    public int compare(QSortCompare o2, Object userdata)
    {
        if (userdata != null)
        {
            // userdata carries the column index as an Integer. Columns 0, 2 and 3 compare by
            // subtraction; for example, object counts of 120 and 80 give 40, so this row sorts
            // after the other. Cases 2 and 3 read m_heapdump, so init must have run.
            switch (((Integer)userdata).intValue())
            {
            case 0 :
                return m_id - ((HeapDumpProxy)o2).m_id;
            case 2 :
                return m_heapdump.getHeapObjectCount() - ((HeapDumpProxy)o2).m_heapdump.getHeapObjectCount();
            case 3 :
                return m_heapdump.getHeapBytes() - ((HeapDumpProxy)o2).m_heapdump.getHeapBytes();
            }
        }
        // Column 1, any other index, or null userdata compares descriptions as strings. The other
        // side uses o2's toString, which for a HeapDumpProxy is its description.
        return m_description.compareTo(o2.toString());
    }
    //------------------------------------------------------------------
    // ToString for debug and combo
    //------------------------------------------------------------------
    public String toString()
    {
        return m_description;
    }
    //------------------------------------------------------------------
    // CALLBACK
    // call recycle to drop refs etc
    //------------------------------------------------------------------
    protected void recycle()
    {
        // Drops the references this node holds before the superclass recycle runs; compare on
        // columns 2 or 3 would fail afterwards until init is called again.
        m_heapdump = null;
        m_description = null;
        m_s_objects = null;
        m_s_bytes = null;
        super.recycle();
    }
    //------------------------------------------------------------------
    // field data
    //------------------------------------------------------------------
    HeapDump m_heapdump;
    /**
     * Marks the baseline dump; in this class it is read only by getBandName.
     */
    boolean m_baseline;
    String m_description;
    String m_s_bytes;
    String m_s_objects;
    private static int g_lastid = 0;
}
