/*
 * Describes one profiled method as an IntList node: its name, its JVM descriptor and its class. A
 * readable signature is built from the descriptor on first use and cached. Four columns are
 * offered to row cursors, and each can be used as a sort key. Serialization writes a class id.
 * After reading, fixupClassRef must resolve that id to a ClassRef before the class name is read or
 * the object is written again.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.util.QSortCompare;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

class MethodInfo extends IntListNode implements Externalizable {

  String m_name;
  String m_sig;
  /**
   * Cached "returnType name(params)", null until toString; m_string_nr holds the same text without
   * the return type.
   */
  private String m_string;
  private String m_string_nr;
  /**
   * Only set by readExternal, and only used by fixupClassRef.
   */
  private int 			 m_classid;
  private ClassRef	m_classref;

  /**
   * Each id is the index of its name in g_names; id 0 is also the sort order used when no column
   * is given.
   */
  public static final int PROPID_ID 	   	= 0;
  public static final int PROPID_METHODNAME = 1;
  public static final int PROPID_CLASSNAME  = 2;
  public static final int PROPID_METHODNAME_NR = 3;
  public static final String PROP_ID 	  	= "id";
  public static final String PROP_METHODNAME= "methodname";
  public static final String PROP_CLASSNAME = "classname";
  public static final String PROP_METHODNAME_NR = "methodname_nr";

  public MethodInfo() {
  }

  public void init(ClassRef cref,String name,String sig) {
	m_classref = cref;
	m_name = name;
	m_sig = sig;
  }

  public String getMethodCallSignature() {
	// Called for its side effect of filling the m_string_nr cache.
	toString();
	return m_string_nr;
  }

  public String toString() {
	if (m_string==null) {
	  m_string = unmangleSignature(m_name,m_sig);
	  // The first space follows the return type, e.g. "void foo(int)" gives "foo(int)".
	  int nameindex = m_string.indexOf(' ');
	  m_string_nr = m_string.substring(nameindex+1);
	}
	return m_string;
  }

  /**
   * Example: name "foo", sig "(I[Ljava/lang/String;)V" gives "void foo(int, java.lang.String[])".
   * The return type is read first, then the parameters.
   */
  public static String unmangleSignature(String name,String sig) {
	final StringBuffer sb = new StringBuffer();
	boolean init = true;
	boolean needcomma = false;
	// Reading starts just past ')', so the return type is emitted before the name.
	int first = sig.indexOf(')')+1;

	while (true) {
	  int c;
	  int subscriptcount = 0;
	  c = sig.charAt(first++);

	  if (c==')') {
		sb.append(')');
		break;
	  }

	  // No comma before the first parameter; one is added before each parameter after it.
	  if (!init) {
		if (needcomma) sb.append(", ");
		needcomma = true;
	  }

	  // Each '[' adds one array dimension, printed as "[]" after the element type.
	  while (c=='[') {
		subscriptcount++;
		c = sig.charAt(first++);
	  }

	  switch (c) {
	  	case 'L':	// class name, up to ';'
			c = sig.charAt(first++);	// skip 'L'
			while (c!=';') {
			  sb.append((char)(c=='/'?'.':c));
			  c = sig.charAt(first++);
			}
			break;
	  	case 'B':	// BYTE
			sb.append("byte");
			break;
	  	case 'S':	// SHORT
			sb.append("short");
			break;
	  	case 'Z': 	// BOOLEAN
			sb.append("boolean");
			break;
	  	case 'C': 	// CHAR
			sb.append("char");
			break;
	  	case 'I': 	// INT
			sb.append("int");
			break;
	  	case 'J': 	// LONG
			sb.append("long");
			break;
	  	case 'F': 	// FLOAT
			sb.append("float");
			break;
	  	case 'D': 	// DOUBLE
			sb.append("double");
			break;
	  	case 'V': 	// VOID
			sb.append("void");
		 	break;
		// Letters not listed add no text.
		default:
		 	break;
	  }
	  for (int s=0;s<subscriptcount;s++) sb.append("[]");
	  if (init) {
		sb.append(' ');
		sb.append(name);
		sb.append('(');
		// Restarts at index 1, past '(', to read the parameters until ')'.
		first = 1;
		init = false;
	  }
	}

	return sb.toString();
  }

  public ClassRef getClassRef() { return m_classref; }

  private static final String[] g_names = new String[] {
	PROP_ID,
	PROP_METHODNAME,
	PROP_CLASSNAME,
	PROP_METHODNAME_NR,
  };
  protected String[] getColumnNames() { return g_names; }
  public static final String BANDNAME = "MethodBand";
  public String getBandName() { return BANDNAME; }
  protected Object getProperty(int colnum) {
	if (colnum==PROPID_METHODNAME) {
	  return toString();
	} else if (colnum==PROPID_METHODNAME_NR) {
	  String name = toString();
	  int ix = name.indexOf(' ');
	  // Same text as m_string_nr: the signature without the return type.
	  return name.substring(ix+1);
      } else if (colnum==PROPID_CLASSNAME) {
		// Needs m_classref, which is set by init or fixupClassRef.
		return this.m_classref.getClassname();
      } else {
		return super.getProperty(colnum);
	}
  }

  public int compare(QSortCompare o2,Object userdata) {
	// The superclass row of a method tree (ClassRef.getMethodTree) sorts before the methods.
	if (!(o2 instanceof MethodInfo))
	  return 1;
	// Null userdata means sort by id; an id not listed falls to the default, which compares full
	// signature strings.
	int propid = userdata==null?0:((Integer)userdata).intValue();
	int ans = 0;
	switch (propid) {
	  default:
		return toString().compareTo(o2.toString());
	  case PROPID_METHODNAME:
	  case PROPID_METHODNAME_NR:
		// Equal names are ordered by descriptor, so overloads keep a fixed order.
		ans = m_name.compareTo(((MethodInfo)o2).m_name);
		if (ans==0) {		// same method or overloading?
		  ans = m_sig.compareTo(((MethodInfo)o2).m_sig);
		}
		break;
	  case PROPID_ID:
		return m_id - ((MethodInfo)o2).m_id;
	  case PROPID_CLASSNAME:
		ans = this.m_classref.getClassname()
			.compareTo(((MethodInfo)o2).m_classref.getClassname());
		if (ans!=0) return ans;
		ans = m_name.compareTo(((MethodInfo)o2).m_name);
		if (ans==0) {		// same method or overloading?
		  ans = m_sig.compareTo(((MethodInfo)o2).m_sig);
		}
		break;
	}
	return ans;
  }

  /**
   * Clears references before the node joins the free list; unlinkNode sets the new id when the
   * node is reused.
   */
  protected void recycle() {
	m_classref = null;
	m_sig = null;
	m_name = null;
	m_string = null;
	super.recycle();
  }



//---- class *FIX-UP* code ----------------------------------------------
  public void fixupClassRef(ClassMgr classMgr) {
	// Turns the class id from readExternal into a ClassRef.
	m_classref = classMgr.findClass(m_classid);
  }


//---- Externalizable/Serialize Implementation ---------------------------
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
	// The read order must match writeExternal: name, descriptor, class id, method id.
	m_name = (String) in.readObject();
	m_sig = (String) in.readObject();
	// Clears the caches so the signature strings are rebuilt from the new name and descriptor.
	m_string = null;
	m_string_nr = null;
	m_classref = null;
	m_classid = in.readInt();
	m_id = in.readInt();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
	out.writeObject(m_name);
	out.writeObject(m_sig);
	// Stores the class id rather than the ClassRef, so m_classref must be set.
	out.writeInt(m_classref.getClassId());
	out.writeInt(m_id);
  }


}
