/*
 * Base node for IntList: an int id, plus a link used only while the node sits on the list's free
 * list. It also supplies defaults that IntListRowCursor reads (a single "id" column, no band, no
 * child cursor) and an id ordering for Qsort, which subclasses such as MethodInfo override.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.QSortCompare;
import com.syrorio.rt.util.Qsort;

class IntListNode implements Cloneable, QSortCompare {

  public int m_id;
  private IntListNode m_next;

  public IntListNode() { }

  protected void recycle() { }
  protected IntListRowCursor getChild() { return null; }
  private static final String[] g_names = new String[] {
	"id"
  };
  protected String[] getColumnNames() { return g_names; }
  protected Object getProperty(int i) { return Misc.getInteger(m_id); }
  protected String getBandName() { return null; }


  /* If you extend this class to support more fields, do override these
   * QSortCompare methods!
   */
  public int compare(QSortCompare o2,Object userdata) {
	int id2 = ((IntListNode)o2).m_id;
	// Orders by id alone; userdata is ignored here.
	return m_id - id2;
  }
  public static void sort(IntListNode[] nodes,boolean descend,int propindex){
	// A negative column index sends null userdata, which MethodInfo.compare treats as sorting by
	// id.
	Object userdata = propindex<0?null:Misc.getInteger(propindex);
	Qsort.sort(nodes,descend,userdata);
  }

  /**
   * Pops this node off the free list: clears its link, gives it the new id and returns the next
   * free node, which becomes the list's new head.
   */
  final IntListNode unlinkNode(int id) {
	IntListNode next = m_next;
	m_next = null;
	m_id = id;
	return next;
  }
  final void relinkNode(IntListNode next) {
    // recycle lets a subclass drop its own references before the node is parked on the free list.
    recycle();
    m_next = next;
  }

}
