/*
 * Sums every call of one method from the call tree into a single summary row. CallTree finds or
 * adds a node by method id, calls init once while m_info is still null, and then calls accumulate
 * for each call. The row exposes eleven columns by index through getProperty, with their names in
 * g_names. compare sorts rows on the column whose index arrives as the Integer userdata. Totals
 * are kept as int sums, and averages are derived on demand by integer division.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.util.QSortCompare;

class CallSummaryNode extends IntListNode {
    
    /**
     * Null until init; the summary pass uses that to call init only once per node.
     */
    MethodInfo m_info;
    /**
     * Incremented once per accumulate, so an accumulated node has a positive count for the
     * averages.
     */
    private int m_callcount;
    /**
     * Sum of m_timein over every accumulated call.
     */
    private int m_time_in;
    /**
     * Sum of the calls' m_timeunder values.
     */
    private int m_time_under;
    
    public static final String PROP_ID = "id";
    public static final String PROP_PACKAGE = "package";
    public static final String PROP_CLASS = "class";
    public static final String PROP_METHODNAME = "methodname";
    public static final String PROP_AVG_TIME_IN = "avg_time_in";
    public static final String PROP_AVG_TIME_UNDER = "avg_time_under";
    public static final String PROP_AVG_TIME_ALL = "avg_time_all";
    public static final String PROP_TIME_IN = "time_in";
    public static final String PROP_TIME_UNDER = "time_under";
    public static final String PROP_TIME_ALL = "time_all";
    public static final String PROP_CALLCOUNT = "callcount";
        
    /**
     * Column indexes; each must equal the position of its name in g_names, since getColumnNames
     * and getProperty are matched by position.
     */
    public static final int PROPID_ID = 0;
    public static final int PROPID_PACKAGE = 1;
    public static final int PROPID_CLASS = 2;
    public static final int PROPID_METHODNAME = 3;
    public static final int PROPID_AVG_TIME_IN = 4;
    public static final int PROPID_AVG_TIME_UNDER = 5;
    public static final int PROPID_AVG_TIME_ALL = 6;
    public static final int PROPID_TIME_IN = 7;
    public static final int PROPID_TIME_UNDER = 8;
    public static final int PROPID_TIME_ALL = 9;
    public static final int PROPID_CALLCOUNT = 10;
    
    
    void init(MethodInfo info) {
        m_info = info;        
    }
    
    /**
     * Called once per tree node of this method, e.g. calls (10,5) and (20,0) give time_in 30,
     * time_under 5 and callcount 2.
     */
    void accumulate(int time_in, int time_under) {
        m_time_in += time_in;
        m_time_under += time_under;
        m_callcount++;
    }
    
    /**
     * Column names in PROPID order.
     */
    private static final String[] g_names = {
        PROP_ID,
        PROP_PACKAGE,
        PROP_CLASS,
        PROP_METHODNAME,
        PROP_AVG_TIME_IN,
        PROP_AVG_TIME_UNDER,
        PROP_AVG_TIME_ALL,
        PROP_TIME_IN,
        PROP_TIME_UNDER,
        PROP_TIME_ALL,
        PROP_CALLCOUNT
    };
    
    protected String[] getColumnNames() {
        return g_names;
    }
    
    /**
     * Returns each column as a String; averages truncate, e.g. time_in 10 over 3 calls gives "3".
     * Indexes outside 0..10 are passed to the base class.
     */
    protected Object getProperty(int colnum) {
        Object result = null;
        switch (colnum) {
        case  PROPID_ID: return String.valueOf(m_id);
        case  PROPID_PACKAGE: return m_info.getClassRef().getPackage();
        case  PROPID_CLASS: return m_info.getClassRef().getBriefClassname();
        case  PROPID_METHODNAME: return m_info.getMethodCallSignature();
        case  PROPID_AVG_TIME_IN: return String.valueOf(m_time_in/m_callcount);
        case  PROPID_AVG_TIME_UNDER: return String.valueOf(m_time_under/m_callcount);
        case  PROPID_AVG_TIME_ALL: return String.valueOf((m_time_in + m_time_under)/m_callcount);
        case  PROPID_TIME_IN: return String.valueOf(m_time_in);
        case  PROPID_TIME_UNDER: return String.valueOf(m_time_under);
        case  PROPID_TIME_ALL: return String.valueOf(m_time_in +m_time_under);
        case  PROPID_CALLCOUNT: return  String.valueOf(m_callcount);
        default:
            result = super.getProperty(colnum); break;
        }
        return result;
    }


    /**
     * Orders ascending on the column given as an Integer in userdata; null userdata or an unknown
     * index makes all rows equal. Text columns break ties on the other two name parts, and numeric
     * columns return the plain difference, so a larger value sorts later.
     */
    public int compare(QSortCompare other, Object userdata) {
        CallSummaryNode op = (CallSummaryNode)other;
        if (userdata != null) {
            int ans;
            switch (((Integer)userdata).intValue()) {
            case PROPID_ID: return m_id - op.m_id;
            // Package first, then brief class name, then call signature.
            case PROPID_PACKAGE:
                ans = m_info.getClassRef().getPackage().compareTo(op.m_info.getClassRef().getPackage());
                if (ans == 0) {
                    ans = m_info.getClassRef().getBriefClassname().compareTo(op.m_info.getClassRef().getBriefClassname());
                    if (ans == 0) {
                        ans = m_info.getMethodCallSignature().compareTo(op.m_info.getMethodCallSignature());
                    }
                }
                return ans;
            case PROPID_CLASS:
                ans = m_info.getClassRef().getBriefClassname().compareTo(op.m_info.getClassRef().getBriefClassname());
                if (ans == 0) {
                    ans = m_info.getClassRef().getPackage().compareTo(op.m_info.getClassRef().getPackage());
                    if (ans == 0) {
                        ans= m_info.getMethodCallSignature().compareTo(op.m_info.getMethodCallSignature());
                    }
                }
                return ans;
            case PROPID_METHODNAME:
                ans = m_info.getMethodCallSignature().compareTo(op.m_info.getMethodCallSignature());
                if (ans == 0) {
                    ans = m_info.getClassRef().getBriefClassname().compareTo(op.m_info.getClassRef().getBriefClassname());
                    if (ans == 0) {
                        ans = m_info.getClassRef().getPackage().compareTo(op.m_info.getClassRef().getPackage());
                    }
                }
                return ans;
            // Averages are compared after integer division, so 7/2 and 3/1 tie at 3.
            case PROPID_AVG_TIME_IN: return m_time_in/m_callcount - op.m_time_in/op.m_callcount;
            case PROPID_AVG_TIME_UNDER: return m_time_under/m_callcount - op.m_time_under/op.m_callcount;
            case PROPID_AVG_TIME_ALL: return (m_time_in+m_time_under)/m_callcount - (op.m_time_in+op.m_time_under)/op.m_callcount;
            case PROPID_TIME_IN: return m_time_in - op.m_time_in;
            case PROPID_TIME_UNDER: return m_time_under - op.m_time_under;
            case PROPID_TIME_ALL: return m_time_in + m_time_under - (op.m_time_in+op.m_time_under);
            case PROPID_CALLCOUNT: return m_callcount - op.m_callcount;
            }
        }
        return 0;
    }
}
