/*
 * Shows an array of IntListNodes as a flat row set through the row-cursor interfaces. One cursor
 * position, m_index, moves over the rows, and -1 stands for the root above them. Columns are node
 * 0's column names, plus one optional auxiliary column taken from a parallel string array. Moving
 * the cursor fires cursor events. Sorting reorders the node array in place and tells row-set
 * listeners to reload. Copies share the arrays and keep the first cursor as their master.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.event.AgiRowCursorListener;
import com.syrorio.rt.event.AgiRowSetListener;
import com.syrorio.rt.event.AgoRowCursorSupport;
import com.syrorio.rt.event.AgoRowSetSupport;
import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgiRowCursorViewSupport;
import com.syrorio.rt.util.AgiRowSetEventProducer;

public class IntListRowCursor implements AgiRowCursor, Cloneable,
    AgiRowSetEventProducer, AgiRowCursorViewSupport {

  /**
   * Created on the first listener; while it is null, cursor changes fire no events.
   */
  private AgoRowCursorSupport	m_rcsupport;
  private AgoRowSetSupport		m_rowsetsupport = new AgoRowSetSupport(this);
  /**
   * Starts as this; clone copies the reference, so every copy points back to the first cursor for
   * hashCode and getRowSetEventProducer.
   */
  private IntListRowCursor 		m_master = this;
  private IntListNode[]			m_nodes;
  /**
   * One string per row, indexed by row position, shown as the last column.
   */
  private String[]				m_auxprop;
  private String 				m_auxpropname;
  /**
   * Current row; -1 is the root position.
   */
  private int					m_index;
  private int					m_count;
  private int					m_columncount;
  protected String[]			m_columnnames;
  /**
   * Display number per row position, starting as the position itself; sort does not reorder it.
   */
  private int[]      			m_displayentry;

  //---- Constructors ---------------------------------------------------
  public IntListRowCursor(IntListNode[] nodes) {
	this(nodes,null,null);
  }
  public IntListRowCursor(IntListNode[] nodes,String[] aux,String auxname) {
	m_nodes = nodes;
	// A null array gives zero rows, and m_columnnames then stays null.
	m_count = m_nodes==null?0:m_nodes.length;
	if (m_count>0) {
	  m_displayentry = new int[m_count];
	  for (int i=0;i<m_count;i++)
	    m_displayentry[i]=i;
	  // Column names come from the first node; getProperty(String) looks up a node of another kind
	  // in its own columns.
	  m_columnnames = m_nodes[0].getColumnNames();
	  m_columncount = m_columnnames==null?0:m_columnnames.length;
	}
	m_auxprop = aux;
	m_auxpropname = auxname;
	if (m_auxprop!=null)
	  m_columncount++;
	m_index = -1;
  }

  public void addAgiRowCursorListener(AgiRowCursorListener rcl) {
	if (m_rcsupport==null)
	  m_rcsupport = new AgoRowCursorSupport(this);
	m_rcsupport.addRowCursorListener(rcl);
  }
  public void removeAgiRowCursorListener(AgiRowCursorListener rcl) {
	if (m_rcsupport!=null)
	  m_rcsupport.removeRowCursorListener(rcl);
  }
  public void addAgiRowSetListener(AgiRowSetListener rcl) {
	m_rowsetsupport.addRowSetListener(rcl);
  }
  public void removeAgiRowSetListener(AgiRowSetListener rcl) {
	m_rowsetsupport.removeRowSetListener(rcl);
  }
  public int hashCode() { return this==m_master ? super.hashCode() : m_master.hashCode(); }
  public boolean equals(Object c) {
	if (c!=null && (c instanceof IntListRowCursor)) {
	  IntListRowCursor rc = (IntListRowCursor) c;
	  // Equal when both cursors use the same node array (by identity) and stand on the same row,
	  // so a copy at the same row equals its source.
	  return rc.m_nodes==m_nodes && rc.m_index==m_index;
	} else {
	  return false;
	}
  }
  public AgiRowSetEventProducer getRowSetEventProducer() { return m_master; }
 //----------------------------------------------------------------------

  public boolean gotoFirst() {
	boolean ans=false;
	if (m_count>0) {
	  m_index = 0;
	  cursorChanged();
	  ans = true;
	}
	return ans;
  }

  public boolean gotoLast()  {
	boolean ans=false;
	if (m_count>0) {
	  m_index = m_count-1;
	  cursorChanged();
	  ans = true;
	}
	return ans;
  }

  public boolean gotoNext()  {
	boolean ans=false;
	// From the root (-1) this goes to row 0; on the last row it returns false and fires nothing.
	if (m_count>0 && m_index+1 < m_count) {
	  m_index++;
	  cursorChanged();
	  ans=true;
	}
	return ans;
  }

  public boolean gotoPrevious()  {
	boolean ans=false;
	// Stops at row 0; stepping back never returns to the root.
	if (m_index-1 >= 0) {
	  m_index--;
	  cursorChanged();
	  ans=true;
	}
	return ans;
  }

  public boolean allowsChildren() { return false; }
  public boolean hasChildren() { return false; }


  public boolean gotoChild() {
	boolean ans=false;
	// Only the root has children; from any row this returns false.
	if (m_index==-1)
	  ans = gotoFirst();
	return ans;
  }

  public boolean gotoParent() { return gotoRoot(); }
  public boolean gotoRoot() {
	// Already at the root: returns false and fires no event.
	if (m_index==-1)
	  return false;
	m_index = -1;
	cursorChanged();
	return true;
  }


  public Object  getProperty(String name)  {
	Object result = null;
	// The pseudo-property names are matched without regard to case, before any column lookup.
	if (name.equalsIgnoreCase("[Bandname]")) {
	  if (m_index>=0&&m_index<m_count&&m_nodes[m_index]!=null)
		result = m_nodes[m_index].getBandName();
	} else if (name.equalsIgnoreCase("_NODE_")) {
	  if (m_index>=0 && m_index<m_count)
		result = m_nodes[m_index];
	} else if (m_index>=0 && m_index<m_count && m_nodes[m_index].getColumnNames()!=m_columnnames) {
	  // A node of another kind than node 0, such as a method tree's superclass row, has columns
	  // of its own.
	  int colnum = java.util.Arrays.asList(m_nodes[m_index].getColumnNames()).indexOf(name);
	  // A name that this node's columns lack gives null.
	  result = colnum<0 ? null : m_nodes[m_index].getProperty(colnum);
	} else {
	  // An unknown name gives index -1, and getProperty(-1) returns null.
	  result = getProperty(getPropertyIndex(name));
	}

	return result;
  }
  public boolean setProperty(String name, Object value)  { return false; }

  public Object  getProperty(int colnum)  {
	Object prop = null;
	if (colnum>=0 && colnum<m_columncount && m_index>=0 && m_index<m_count) {
	  if (m_auxpropname!=null && colnum+1==m_columncount) {
		// The last column reads the auxiliary string of the current row.
		prop = m_auxprop[m_index];
	  } else {
	    prop = m_nodes[m_index].getProperty(colnum);
	  }
	}
	return prop;
  }
  public boolean setProperty(int colnum, Object value)  { return false; }

  public int getPropertyCount()  { return m_columncount; }
  public int getPropertyIndex(String name)  {
	// With no auxiliary name, equalsIgnoreCase(null) is false and the node column names are
	// searched.
	if (name.equalsIgnoreCase(m_auxpropname))
	  return m_columncount-1;
	else
	for (int index=0;index<m_columncount;index++) {
	  if (m_columnnames[index].equalsIgnoreCase(name))
		return index;
	}
	return -1;
  }

  public String  getPropertyName(int colnum)  {
	String name = null;
	if (colnum>=0 && colnum<m_columncount) {
	  if (m_auxprop!=null && colnum+1==m_columncount) {
		name = m_auxpropname;	// the auxiliary column is the last one
	  } else {
		name = m_columnnames[colnum];
	  }
	}
	return name;
  }

  public void    delete()  { }
  public void    insertBefore()  { }
  public void    insertAfter()  { }
  public void    appendChild()  { }
  public void    makePrimaryVersion()  { }
  public int     getChildEntryCount()  {
	// At the root the child count is the row count; on a row it comes from the node's child
	// cursor, which is null (0) by default.
	if (m_index==-1)
	  return m_count;
	IntListRowCursor rc = null;
	if (m_index>=0&&m_index<m_count) {
	  IntListNode node = m_nodes[m_index];
	  if (node!=null) {
		rc = node.getChild();
	  }
	}
	return rc==null ? 0 : rc.getChildEntryCount();
  }

  public int     getDisplayEntryNumber()  {
	int entry = -1;
	if (m_index>=0 && m_index<m_count) {
	  entry = m_displayentry[m_index];
	}
	return entry;
  }
  public void    setDisplayEntryNumber(int entrynumber)  {
	if (m_index>=0 && m_index<m_count) {
	  m_displayentry[m_index] = entrynumber;
	}
  }

  public AgiRowCursor copy()  {
	IntListRowCursor rc = null;
	try {
	  // The copy is a shallow clone, so it shares the nodes, the display numbers and the row-set
	  // support. It gets no cursor listeners and is null if clone fails.
	  rc = (IntListRowCursor) clone();
	  rc.m_rcsupport = null;
	} catch (CloneNotSupportedException exx) {
	}
	return rc;
  }

  protected void cursorChanged() {
	if (m_rcsupport!=null)
	  m_rcsupport.fireCursorChanged();
  }
  protected void cursorPreChange() {
	if (m_rcsupport!=null)
	  m_rcsupport.fireCursorPreChange();
  }


  // AgiRowCursorViewSupport Methods
  public void sort(int columnindex, boolean descend) {
	// Needs at least two rows and a valid column. The column index is passed to the nodes' compare
	// as userdata. m_index is not moved, so the cursor then sits on whatever node now holds that
	// position.
	if (m_count>1 && columnindex>=0 && columnindex<m_columncount) {
	  IntListNode.sort(m_nodes,descend,columnindex);
	  m_rowsetsupport.fireDataReloaded();
	}

  }

}
