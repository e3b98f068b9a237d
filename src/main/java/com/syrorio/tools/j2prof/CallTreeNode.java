/*
 * Holds one call in the profiled call tree: the called method, its measured duration as m_timein,
 * and m_timeunder, the total of everything below it, which calculateUnderTime computes. Tree view
 * columns read the node by name through getProperty, and every setProperty call throws, so the
 * node stays read-only.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.TreeDataStoreNode;

class CallTreeNode extends TreeDataStoreNode {

    public static final String PROP_ID = "id";
    public static final String PROP_NAME = "name";
    public static final String PROP_FULLNAME = "fullname";
    public static final String PROP_SIG = "sig";
    public static final String PROP_CLASS = "class";
    public static final String PROP_FULLCLASS = "fullclass";
    public static final String PROP_TIME_IN = "time_in";
    public static final String PROP_TIME_UNDER = "time_under";
    public static final String PROP_TIME_ALL = "time_all";

    MethodInfo m_method;
    ObjectProxy m_object;
    int m_timein, m_timeunder;

    CallTreeNode(MethodInfo method, int objectid, int duration) {
        m_method = method;
        m_object = null;
        m_timein = duration;
    }

    /**
     * Recursive sum over the children of each child's own time plus its under time, e.g. a node of
     * 100 with children 40 (which holds a 10) and 20 gets 70, while the 40 child gets 10.
     */
    int calculateUnderTime() {
        m_timeunder = 0;
        for(CallTreeNode child = (CallTreeNode)getHead(); child!=null; child = (CallTreeNode)child.getNext())
            m_timeunder += child.m_timein + child.calculateUnderTime();
        return m_timeunder;
    }

    /**
     * Names match case-insensitively, and an unknown name returns null; times and the id come back
     * as boxed Integers, text values as Strings.
     */
    public Object getProperty(String name) {
        if (name.equalsIgnoreCase("name"))
            return m_method.m_name;
        // Brief class name in braces, followed by the method's toString text after its first
        // space, e.g. class a.b.Foo gives {Foo} and the rest of that text.
        if (name.equalsIgnoreCase(PROP_FULLNAME)) {
            String cn = m_method.getClassRef().getClassname();
            int ix = cn.lastIndexOf('.');
            // A name with no dot, or a dot only at index 0, stays whole.
            if (ix > 0)
                cn = cn.substring(ix+1);
            String s = m_method.toString();
            ix = s.indexOf(' ');
            return "{"+cn+"}"+s.substring(ix+1);
        }
        if (name.equalsIgnoreCase(PROP_SIG))
            return m_method.m_sig;
        if (name.equalsIgnoreCase(PROP_CLASS)) {
            String cn = m_method.getClassRef().getClassname();
            int ix = cn.lastIndexOf('.');
            if (ix > 0)
                cn = cn.substring(ix+1);
            return cn;
        }
        if (name.equalsIgnoreCase(PROP_FULLCLASS))
            return m_method.getClassRef().getClassname();
        if (name.equalsIgnoreCase(PROP_TIME_IN))
            return Misc.getInteger(m_timein);
        if (name.equalsIgnoreCase(PROP_TIME_UNDER))
            return Misc.getInteger(m_timeunder);
        if (name.equalsIgnoreCase(PROP_TIME_ALL))
            return Misc.getInteger(m_timein + m_timeunder);
        if (name.equalsIgnoreCase(PROP_ID))
            return Misc.getInteger(m_method.m_id);
        return null;
    }

    public boolean setProperty(String name, Object value) {
        throw new RuntimeException("CallTreeNode is Read Only");
    }

    /**
     * Prints starting at the first child, not at this node.
     */
    void debugDUMP() {
        ((CallTreeNode)getHead()).dumpLevel("");
    }

    /**
     * Prints this node and each following sibling as [time_in, time_under] {Class}name, then
     * recurses into children with another "|--" put in front of the prefix.
     */
    private void dumpLevel(String prefix) {
        for(CallTreeNode first = this; first!=null; first = (CallTreeNode)first.getNext()) {
            CallTreeNode node = first;
            MethodInfo mi = node.m_method;
            String cn = mi.getClassRef().getClassname();
            int ix = cn.lastIndexOf('.');
            if (ix > 0)
                cn = cn.substring(ix+1);
            System.out.println(prefix + "[" + node.m_timein + ", " + node.m_timeunder + "] {" + cn + "}" + mi.m_name);
            CallTreeNode child = (CallTreeNode)first.getHead();
            if (child != null)
                child.dumpLevel("|--"+prefix);
        }
    }
}
