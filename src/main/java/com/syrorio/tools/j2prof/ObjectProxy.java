/*
 * Represents one heap object in a heap dump, holding its size, age, contention counts and the
 * objects that reference it. The referencing objects form its children for tree views: getChild
 * builds a list of them with the field names, and NestedRowCursor caches a reachability state in
 * m_state. When externalized, references are written as object ids. After readExternal,
 * updateReferences turns the ids back into objects through the class proxy.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.util.QSortCompare;
import com.syrorio.rt.util.StringMisc;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

class ObjectProxy extends IntListNode implements Externalizable {
	private int m_textcount;
	private String m_text;

	int m_contendcount;
	int m_contendtime;
	int m_bytes;
	int m_age;
	private int m_classid;
	ClassProxy m_classproxy;
	private int m_myclassid;
	ClassProxy m_myclassproxy;
	String m_description;

	/**
	 * Ids read by readExternal; updateReferences resolves them into m_references.
	 */
	private int[] m_refIDs;
	/**
	 * Parallel to m_referencingfields: the element at index i is the object that refers to this
	 * one through the field at index i.
	 */
	Vector m_references;
	Vector m_referencingfields;
	/**
	 * Built on the first getChild call; readExternal clears it.
	 */
	IntListRowCursor m_child;

	/**
	 * Cached state from NestedRowCursor.getState: 0 until computed, -1 while being computed.
	 */
	int m_state;

	private static final double US_PER_TICK = 0.838095110385507;

	public static final int PROPID_ID = 0;
	public static final int PROPID_DESCRIPTION = 1;
	public static final int PROPID_AGE = 2;
	public static final int PROPID_BYTES = 3;
	public static final int PROPID_REFCNT = 4;
	public static final int PROPID_REFFIELD = 5;
	public static final int PROPID_CONTENDCOUNT = 6;
	public static final int PROPID_CONTENDTIME = 7;

	public static final String PROP_ID = "id";
	public static final String PROP_DESCRIPTION = "description";
	public static final String PROP_AGE = "age";
	public static final String PROP_BYTES = "bytes";
	public static final String PROP_REFCNT = "refcount";
	public static final String PROP_REFFIELD = "reffield";
	public static final String PROP_CONTENDCOUNT = "contendcount";
	public static final String PROP_CONTENDTIME = "contendtime";

	void init(ClassProxy classproxy, ClassProxy myclassproxy, int bytes, int age, String description) {
		m_classproxy = classproxy;
		m_myclassproxy = myclassproxy;
		m_age = age;
		m_bytes = bytes;
		// Falls back to the class proxy's text when no description is given; classproxy must then
		// be non-null.
		if (! StringMisc.isEmpty(description)) {
			m_description = description;
		} else {
			String cn = classproxy.toString();
			m_description = cn;
		}
	}

	void setContendInfo(int count, int time) {
		m_contendcount = count;
		// Stores the mean time per contention, using integer division (count 3, time 10 stores 3);
		// count must be nonzero.
		m_contendtime = time / count;
	}

	private static final String[] g_names = { PROP_ID, PROP_DESCRIPTION, PROP_AGE, PROP_BYTES, PROP_REFCNT, PROP_REFFIELD, PROP_CONTENDCOUNT, PROP_CONTENDTIME };

	protected IntListRowCursor getChild() {
		if (m_child == null) {
			int refcount = getReferenceCount();
			// Objects that nobody references have no child level.
			if (refcount == 0) {
				return null;
			}
			ObjectProxy[] nodes = new ObjectProxy[refcount];
			m_references.copyInto(nodes);
			String[] sa = new String[refcount];
			m_referencingfields.copyInto(sa);
			// Rows are the referencing objects, with the referencing field name supplied as the
			// "reffield" column.
			m_child = new IntListRowCursor(nodes, sa, "reffield");
		}
		return m_child;
	}

	protected String[] getColumnNames() {
		return g_names;
	}

	protected Object getProperty(int colnum) {
		Object result = null;
		switch (colnum) {
			case PROPID_DESCRIPTION :
				result = m_description;
				break;
			case PROPID_AGE :
				result = String.valueOf(m_age);
				break;
			case PROPID_BYTES :
				result = String.valueOf(m_bytes);
				break;
			case PROPID_REFCNT :
				result = String.valueOf(getReferenceCount());
				break;
			case PROPID_CONTENDCOUNT :
				result = String.valueOf(m_contendcount);
				break;
			case PROPID_CONTENDTIME :
				result = String.valueOf(m_contendtime);
				break;
			default :
				// The id and reffield columns come from the base class.
				result = super.getProperty(colnum);
		}
		return result;
	}

	/**
	 * @see com.syrorio.rt.util.QSortCompare#compare(QSortCompare,Object)
	 */
	public int compare(QSortCompare other, Object userdata) {
		ObjectProxy op = (ObjectProxy) other;
		// userdata must be an Integer column id. With null userdata or a column not listed here,
		// all rows compare equal.
		if (userdata != null) {
			switch (((Integer) userdata).intValue()) {
				case PROPID_ID :
					return m_id - op.m_id;
				case PROPID_DESCRIPTION :
					return m_description.compareTo(op.m_description);
				case PROPID_AGE :
					return m_age - op.m_age;
				case PROPID_BYTES :
					return m_bytes - op.m_bytes;
				case PROPID_REFCNT :
					return getReferenceCount() - op.getReferenceCount();
				case PROPID_CONTENDCOUNT :
					return m_contendcount - op.m_contendcount;
				case PROPID_CONTENDTIME :
					return m_contendtime - op.m_contendtime;
			}
		}
		return 0;
	}

	/**
	 * @see Object#toString()
	 */
	public String toString() {
		// Rebuilt only when the reference count has changed since it was last formatted; the id is
		// shown in hex.
		if (m_text == null || m_textcount != getReferenceCount()) {
			m_textcount = getReferenceCount();
			m_text = new StringBuffer()
				.append("[id=").append(Integer.toHexString(m_id))
				.append(", refcnt=").append(m_textcount)
				.append(", size=").append(m_bytes)
				.append(", age=").append(m_age)
				.append("|").append(m_description)
				.append("]")
				.toString();
		}
		return m_text;
	}

	void addReferenceFrom(ObjectProxy oprox, String referencingfield) {
		if (m_references == null) {
			m_references = new Vector();
			m_referencingfields = new Vector();
		}
		m_references.addElement(oprox);
		// A null field name is stored as "--", so both vectors always stay the same length.
		m_referencingfields.addElement(
			referencingfield == null ? "--" : referencingfield
		);
	}

	int getReferenceCount() {
		return m_references == null ? 0 : m_references.size();
	}

	void updateReferences(ClassMgr classMgr, HeapDump heapDump) {
		// Must follow readExternal: it resolves the stored class ids, then adds each referencing
		// object from m_refIDs to the vector that readExternal emptied.
		m_classproxy = heapDump.findClassProxy(m_classid);
		m_myclassproxy = heapDump.findClassProxy(m_myclassid);
		for (int i = 0; i < m_refIDs.length; i++) {
			m_references.addElement(m_classproxy.findObject(m_refIDs[i]));
		}
	}

	/**
	 * @see Externalizable#readExternal(ObjectInput)
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Fields are read in the order writeExternal writes them. Contend time travels as a long
		// and is narrowed back to int.
		m_contendcount = in.readInt();
		m_contendtime = (int) in.readLong();
		m_bytes = in.readInt();
		m_age = in.readInt();
		m_classproxy = null;
		m_classid = in.readInt();
		m_myclassproxy = null;
		m_myclassid = in.readInt();
		m_description = (String) in.readObject();
		m_references = new Vector();
		m_refIDs = (int[]) in.readObject();
		m_referencingfields = (Vector) in.readObject();
		// Cached text and child list are reset so that they are rebuilt from the data just read.
		m_text = null;
		m_textcount = 0;
		m_child = null;
	}

	/**
	 * @see Externalizable#writeExternal(ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(m_contendcount);
		out.writeLong(m_contendtime);
		out.writeInt(m_bytes);
		out.writeInt(m_age);
		// Both class proxies must be set, since their class ids are written in place of the
		// objects.
		out.writeInt(m_classproxy.m_classref.m_classid);
		out.writeInt(m_myclassproxy.m_classref.m_classid);
		out.writeObject(m_description);
		int size = getReferenceCount();
		int[] refs = new int[size];
		for (int i = 0; i < size; i++) {
			// References are written as ids; every element must be an ObjectProxy.
			refs[i] = ((ObjectProxy) m_references.elementAt(i)).m_id;
		}
		out.writeObject(refs);
		out.writeObject(m_referencingfields);
	}

}
