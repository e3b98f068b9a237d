package com.syrorio.tools.j2prof;

import com.syrorio.rt.util.QSortCompare;

import java.util.Vector;

class PackageNameProxy extends IntListNode {
	private IntListRowCursor m_child;
	private ClassProxy m_classproxy;
	private ClassProxy[] m_allnodes;
	private int m_firstnode;
	private int m_lastnode;
	private String m_name;
	private int m_ixleft;
	private String m_prefix;

	public static final int PROPID_ID = 0;
	public static final int PROPID_CLASSNAME = 1;

	public static final String PROP_ID = "id";
	public static final String PROP_CLASSNAME = "classname";

	/**
	 * Constructs a package-name node.
	 * This node represents the portion of a class-name lying to the
	 * left of the <i>ixleft</i> position.
	 *
	 * @param allnodes a sorted array of all ClassProxy's being displayed
	 * in the package name tree
	 * @param firstnode the child-ClassProxy's of this PackageNameProxy lie in
	 * the range <i>[firstnode, lastnode)</i>
	 * @param lastnode the array index after the last class-name sharing our prefix
	 * @param name our (partial) package-name, chopped at <i>ixleft</i>
	 * @param ixleft the packagename for this node extends to this position in
	 * each of the leaf class-names
	 */
	PackageNameProxy(ClassProxy[] allnodes, int firstnode, int lastnode, String name, int ixleft) {
		m_allnodes = allnodes;
		m_firstnode = firstnode;
		m_lastnode = lastnode;
		m_name = name;
		m_ixleft = ixleft;
		// The prefix runs up to and including the dot at ixleft-1, e.g. "java.util." for
		// "java.util.List" with ixleft 10.
		m_prefix = allnodes[firstnode].m_classref.getClassname().substring(0, ixleft);
	}

	/**
	 * Constructs a package-name node for a leaf.
	 */
	PackageNameProxy(ClassProxy classproxy) {
		m_classproxy = classproxy;
	}

	/**
	 * Groups the sorted class names in [first, last) by the next package segment after ixleft;
	 * names with no further dot become leaf nodes.
	 */
	static IntListRowCursor getChildren(ClassProxy[] allnodes, int ixleft, int first, int last) {
		Vector v = new Vector();
		IntListNode[] nodes = null;
		ClassProxy cp;
		PackageNameProxy proxy;
		int ix = first;
		while (ix < last) {
			cp = allnodes[ix];
			String classname = cp.m_classref.getClassname();

			// search for '.' after current package name
			int ixdot = classname.indexOf('.', ixleft);
			// Relies on allnodes being sorted so that every name sharing the new prefix follows
			// without gaps.
			if (ixdot != -1) {
				// found child to add
				// collect the following class-names sharing the new prefix
				int newixleft = ixdot + 1;
				String newname = classname.substring(ixleft, ixdot);
				String newprefix = classname.substring(0, newixleft);
				int newfirst = ix;
				int newlast = newfirst;
				ix = newfirst + 1;
				while (ix < last) {
					cp = allnodes[ix];
					classname = cp.m_classref.getClassname();
					if (!classname.startsWith(newprefix)) {
						break;
					}
					++ix;
				}
				newlast = ix;
				proxy = new PackageNameProxy(allnodes, newfirst, newlast, newname, newixleft);
			} else {
				// create a leaf node
				proxy = new PackageNameProxy(cp);
				ix++;
			}
			v.addElement(proxy);
		}

		// create an array of all our children
		int sz = v.size();
		if (sz == 0) {
			// Returns null rather than an empty cursor when the range holds no classes.
			return null;
		}
		nodes = new IntListNode[sz];
		v.copyInto(nodes);
		return new IntListRowCursor(nodes);
	}

	private static final String[] g_names = { PROP_ID, PROP_CLASSNAME,};

	protected IntListRowCursor getChild() {
		if (m_child == null) {
			if (m_classproxy != null) {
				IntListNode[] childnodes = m_classproxy.m_classref.getMethodTree();
				if (childnodes != null) {
					m_child = new IntListRowCursor(childnodes);
					// Method children of a leaf are sorted on column 3 in ascending order.
					m_child.sort(3, false);
				}
			} else {
				m_child = getChildren(m_allnodes, m_ixleft, m_firstnode, m_lastnode);
			}
		}
		return m_child;
	}

	public String getBandName() {
		return "result";
	}

	protected String[] getColumnNames() {
		return g_names;
	}

	private String getDisplayText() {
		if (m_classproxy != null) {
			return m_classproxy.m_classref.getClassname();
		}
		return m_prefix;
	}

	protected Object getProperty(int colnum) {
		Object result = null;
		switch (colnum) {
			case PROPID_CLASSNAME :
				result = getDisplayText();
				break;
			default :
				result = super.getProperty(colnum);
		}
		return result;
	}

	/**
	 * @see com.syrorio.rt.util.QSortCompare#compare(QSortCompare,Object)
	 */
	public int compare(QSortCompare other, Object userdata) {
		PackageNameProxy pnp = (PackageNameProxy) other;
		if (userdata != null) {
			switch (((Integer) userdata).intValue()) {
				case PROPID_ID :
					return m_id - pnp.m_id;
			}
		}
		// With no column, or any column but the id, nodes are ordered by their displayed name.
		return getDisplayText().compareTo(pnp.getDisplayText());
	}

	/**
	 * @see Object#toString()
	 */
	public String toString() {
		return (m_classproxy == null ? m_prefix : m_classproxy.m_classref.toString());
	}

	/**
	 * @see IntListNode#recycle()
	 */
	protected void recycle() {
		super.recycle();
	}

}
