/*
 * Presents profile entries as a tree for hierarchy views, wrapping flat IntListRowCursor lists and
 * reading each row's "_NODE_" property to find the list of that node's children. Descending pushes
 * the current level's cursor on a stack and switches to a copy of the child list, and going up
 * pops it back. A child is refused when its node already appears on the stack, so reference cycles
 * cannot be followed without end. For ObjectProxy rows without a band name, getState walks the
 * reference graph with this same cursor and caches a state on each node. That state picks the band
 * name.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.event.AgiRowCursorListener;
import com.syrorio.rt.event.AgiRowSetListener;
import com.syrorio.rt.event.AgoRowCursorSupport;
import com.syrorio.rt.event.AgoRowSetSupport;
import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgiRowCursorViewSupport;
import com.syrorio.rt.util.AgiRowSetEventProducer;

import java.util.HashSet;

/**
 * This is used when doing hierarchy/forest views
 * special cursor that enables browsing the list of profile entries
 * as a hierarchy.
 */
public class NestedRowCursor
	implements AgiRowCursor, Cloneable, AgiRowSetEventProducer, AgiRowCursorViewSupport {
	/**
	 * Starting position; the current level counts as the top level while m_currentcursor equals
	 * it.
	 */
	private IntListRowCursor m_root;
	/**
	 * Cursor for the level being browsed; most row, property and navigation calls go to it.
	 */
	private IntListRowCursor m_currentcursor;
	/**
	 * Set to this by the constructor and carried unchanged into every copy, so copies report and
	 * hash as their original.
	 */
	private NestedRowCursor m_master;
	/**
	 * Parent-level cursors in slots 1..m_sp; slot 0 is never used, and the array stays null until
	 * the first push.
	 */
	private IntListRowCursor[] m_stack;
	private int m_sp;
	private int m_stacksize;
	private AgoRowCursorSupport m_rcsupport;
	private AgoRowSetSupport m_rowsetsupport;

	public NestedRowCursor(IntListRowCursor root) {
		m_rowsetsupport = new AgoRowSetSupport(this);
		m_master = this;
		// Stores copies, one kept as m_root and one to move as m_currentcursor.
		m_root = (IntListRowCursor) root.copy();
		m_currentcursor = (IntListRowCursor) root.copy();
	}

	/**
	 * @see AgiRowCursor#addAgiRowCursorListener(AgiRowCursorListener)
	 */
	public void addAgiRowCursorListener(AgiRowCursorListener rcl) {
		// Cursor listener support is made on first registration; copy() resets it, so a copy
		// starts with no listeners.
		if (m_rcsupport == null) {
			m_rcsupport = new AgoRowCursorSupport(this);
		}
		m_rcsupport.addRowCursorListener(rcl);
	}

	/**
	 * @see AgiRowCursor#removeAgiRowCursorListener(AgiRowCursorListener)
	 */
	public void removeAgiRowCursorListener(AgiRowCursorListener rcl) {
		if (m_rcsupport != null) {
			m_rcsupport.removeRowCursorListener(rcl);
		}
	}

	/**
	 * @see AgiRowSetEventProducer#addAgiRowSetListener(AgiRowSetListener)
	 */
	public void addAgiRowSetListener(AgiRowSetListener rcl) {
		m_rowsetsupport.addRowSetListener(rcl);
	}

	/**
	 * @see AgiRowSetEventProducer#removeAgiRowSetListener(AgiRowSetListener)
	 */
	public void removeAgiRowSetListener(AgiRowSetListener rcl) {
		m_rowsetsupport.removeRowSetListener(rcl);
	}

	/**
	 * @see AgiRowCursor#equals(Object)
	 */
	public boolean equals(Object c) {
		boolean ans = false;
		if (c instanceof NestedRowCursor) {
			// Only the current level's cursors are compared; the stacks of parent levels are not.
			IntListRowCursor other = ((NestedRowCursor) c).m_currentcursor;
			ans = other.equals(m_currentcursor);
		}
		return ans;
	}

	/**
	 * @see AgiRowSetEventProducer#getRowSetEventProducer()
	 */
	public AgiRowSetEventProducer getRowSetEventProducer() {
		return m_master;
	}

	/**
	 * @see AgiRowCursor#gotoFirst()
	 */
	public boolean gotoFirst() {
		boolean ans = m_currentcursor.gotoFirst();
		return ans;
	}

	/**
	 * @see AgiRowCursor#gotoLast()
	 */
	public boolean gotoLast() {
		boolean ans = m_currentcursor.gotoLast();
		return ans;
	}

	/**
	 * @see AgiRowCursor#gotoNext()
	 */
	public boolean gotoNext() {
		boolean ans = false;
		ans = m_currentcursor.gotoNext();
		return ans;
	}

	/**
	 * @see AgiRowCursor#gotoPrevious()
	 */
	public boolean gotoPrevious() {
		boolean ans = false;
		ans = m_currentcursor.gotoPrevious();
		return ans;
	}

	/**
	 * @see AgiRowCursor#allowsChildren()
	 */
	public boolean allowsChildren() {
		return true;
	}

	/**
	 * @see AgiRowCursor#hasChildren()
	 */
	public boolean hasChildren() {
		boolean ans = false;
		ans = getChild() != null;
		return ans;
	}

	/**
	 * @see AgiRowCursor#gotoChild()
	 */
	public boolean gotoChild() {
		boolean ans = false;
		// At the top level the wrapped cursor handles descent itself, with no push.
		if (m_currentcursor.equals(m_root)) {
			ans = m_currentcursor.gotoChild();
		} else {
			IntListRowCursor rc = getChild();
			if (rc != null) {
				// The parent cursor is pushed as-is, so gotoParent comes back to the same row.
				pushLevel(m_currentcursor);
				m_currentcursor = (IntListRowCursor) rc.copy();
				// The result is false when the child list has no first row, even though a level
				// was pushed; getState pops that level again.
				ans = m_currentcursor.gotoFirst();
			}
		}
		return ans;
	}

	private IntListRowCursor getChild() {
		IntListRowCursor rc = null;
		// Returns null when the row has no node, or when the node already appears on a parent
		// level (a cycle).
		IntListNode node = (IntListNode) m_currentcursor.getProperty("_NODE_");
		if (node != null && ! isLooped(node)) {
			rc = node.getChild();
		}
		return rc;
	}

	/**
	 * @see AgiRowCursor#gotoParent()
	 */
	public boolean gotoParent() {
		boolean ans = false;
		// Stacked levels are popped first; only at m_sp 0 does the wrapped cursor's own gotoParent
		// run.
		if (m_sp > 0) {
			m_currentcursor = popLevel();
			ans = true;
		} else {
			ans = m_currentcursor.gotoParent();
		}
		return ans;
	}

	/**
	 * @see AgiRowCursor#gotoRoot()
	 */
	public boolean gotoRoot() {
		// Returns false when already at the root; otherwise it drops all levels and is the only
		// navigation call that fires cursorChanged.
		if (m_currentcursor.equals(m_root))
			return false;
		while (m_sp > 0)
			popLevel();
		m_currentcursor = (IntListRowCursor) m_root.copy();
		cursorChanged();
		return true;
	}

	/**
	 * @see AgiRowCursor#getProperty(String)
	 */
	public Object getProperty(String name) {
		Object result = null;
		// "[Bandname]" is matched ignoring case; a node's own band name wins, and only when it is
		// null is a name derived from getState.
		if (name.equalsIgnoreCase("[Bandname]")) {
			IntListNode node = (IntListNode) m_currentcursor.getProperty("_NODE_");
			result = node != null ? node.getBandName() : null;
			if (result == null) {
				m_visited.clear();
				switch (getState()) {
					case STATE_LOOPED :
						result = "LoopedObject";
						break;
					case STATE_FINALIZED :
						result = "TerminalObject";
						break;
					case STATE_CONTAINERED :
						result = "AnchoredObject";
						break;
					default :
						result = "objects";
				}
			}
		} else {
			result = m_currentcursor.getProperty(name);
		}
		return result;
	}

	/**
	 * States are ordered so that Math.max in getState picks the strongest: UNDETERMINED 0 < LOOPED
	 * 1 < FINALIZED 2 < CONTAINERED 3. VISITED marks a node whose state is being worked out.
	 */
	private static final int STATE_VISITED = -1;
	private static final int STATE_UNDETERMINED = 0;
	private static final int STATE_LOOPED = 1;
	private static final int STATE_FINALIZED = 2;
	private static final int STATE_CONTAINERED = 3;

	private static final String[] STATENAME = { "?", "Looped", "Finalized", "Containered" };

	private int DEPTH = 0;
	private HashSet m_visited = new HashSet();

	/**
	 * Rows whose node is not an ObjectProxy always get STATE_UNDETERMINED.
	 */
	private int getState() {
		IntListNode node = (IntListNode) m_currentcursor.getProperty("_NODE_");
		if (node instanceof ObjectProxy) {
			return getState((ObjectProxy) node);
		}
		return STATE_UNDETERMINED;
	}

	/**
	 * Determines the state of a node from its own kind or, failing that,
	 * from the highest state among its referencing nodes; the result is cached.
	 */
	private int getState(ObjectProxy node) {
		// The result is cached in the node, so later cursors over the same nodes reuse it.
		int state = node.m_state;
		if (state == STATE_UNDETERMINED) {
			// Marked VISITED before recursing, so a path that comes back to this node skips it
			// instead of looping.
			node.m_state = STATE_VISITED;
			if (node instanceof RootProxy) {
				int type = ((RootProxy) node).m_type;
				if (type == 9) {
					state = STATE_FINALIZED;
				} else {
					state = STATE_CONTAINERED;
				}
			} else if (isWeakRef(node)) {
				state = STATE_FINALIZED;
			} else if (isLooped(node)) {
				state = STATE_LOOPED;
			} else {
				// Moves this cursor down into the children and back up. m_sp is saved so that the
				// case where gotoChild pushed a level but found no first row can be undone.
				int sp = m_sp;
				if (gotoChild()) {
					do {
						IntListNode child = (IntListNode) m_currentcursor.getProperty("_NODE_");
						if (child instanceof ObjectProxy) {
							ObjectProxy childnode = (ObjectProxy) child;
							int childstate = childnode.m_state;
							if (childstate != STATE_VISITED) {
								if (childstate == STATE_UNDETERMINED) {
									// Takes the highest state among the children. Example:
									// children LOOPED (1) and FINALIZED (2) give 2.
									state = Math.max(state, getState(childnode));
								} else {
									state = Math.max(state, childstate);
								}
								// CONTAINERED is the highest state, so no later child can change
								// the result.
								if (state == STATE_CONTAINERED) {
									break;
								}
							}
						}
					} while (gotoNext());
					gotoParent();
				} else if (m_sp > sp) {
					gotoParent();
				}
			}
			node.m_state = state;
		}
		return state;
	}

	private boolean isWeakRef(ObjectProxy thisnode) {
		ObjectProxy oprox = thisnode;
		if (oprox.m_classproxy == null) {
			return false;
		}
		return oprox.m_classproxy.m_classref.isWeakRef();
	}

	private boolean isLooped(IntListNode thisnode) {
		// Checks stack slots from m_sp down to 1 by identity; the current level itself and slot 0
		// are not checked.
		for (int i = m_sp; i > 0; i--) {
			IntListNode prevnode = (IntListNode) m_stack[i].getProperty("_NODE_");
			if (thisnode == prevnode) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @see AgiRowCursor#setProperty(String, Object)
	 */
	public boolean setProperty(String name, Object value) {
		// Properties are read-only through this cursor.
		return false;
	}

	/**
	 * @see AgiRowCursor#getProperty(int)
	 */
	public Object getProperty(int colnum) {
		Object result = null;
		result = m_currentcursor.getProperty(colnum);
		return result;
	}

	/**
	 * @see AgiRowCursor#setProperty(int, Object)
	 */
	public boolean setProperty(int colnum, Object value) {
		return false;
	}

	/**
	 * @see AgiRowCursor#getPropertyCount()
	 */
	public int getPropertyCount() {
		return m_currentcursor.getPropertyCount();
	}

	/**
	 * @see AgiRowCursor#getPropertyIndex(String)
	 */
	public int getPropertyIndex(String name) {
		return m_currentcursor.getPropertyIndex(name);
	}

	/**
	 * @see AgiRowCursor#getPropertyName(int)
	 */
	public String getPropertyName(int colnum) {
		return m_currentcursor.getPropertyName(colnum);
	}

	/**
	 * @see AgiRowCursor#delete()
	 */
	public void delete() {
	}

	/**
	 * @see AgiRowCursor#insertBefore()
	 */
	public void insertBefore() {
	}

	/**
	 * @see AgiRowCursor#insertAfter()
	 */
	public void insertAfter() {
	}

	/**
	 * @see AgiRowCursor#appendChild()
	 */
	public void appendChild() {
	}

	/**
	 * @see AgiRowCursor#makePrimaryVersion()
	 */
	public void makePrimaryVersion() {
	}

	/**
	 * @see AgiRowCursor#copy()
	 */
	public AgiRowCursor copy() {
		NestedRowCursor rc = null;
		try {
			// The clone shares m_root, m_master and the row-set listener support with the
			// original. The current cursor and every stacked level are then replaced with copies,
			// so the clone navigates on its own.
			rc = (NestedRowCursor) clone();
			rc.m_currentcursor = (IntListRowCursor) m_currentcursor.copy();
			rc.m_stack = copyStack();
			rc.m_rcsupport = null;
		} catch (CloneNotSupportedException exx) {
		}
		return rc;
	}

	protected void cursorChanged() {
		if (m_rcsupport != null) {
			m_rcsupport.fireCursorChanged();
		}
	}

	protected void cursorPreChange() {
		if (m_rcsupport != null) {
			m_rcsupport.fireCursorPreChange();
		}
	}

	/**
	* @see AgiRowCursorSort#sort(int, boolean)
	*/
	public void sort(int columnindex, boolean descend) {
		// Sorts only the current level, then tells the row-set listeners that the data was
		// reloaded.
		m_currentcursor.sort(columnindex, descend);
		m_rowsetsupport.fireDataReloaded();
	}

	/**
	 * @see AgiRowCursorSort#getChildEntryCount()
	 */
	public int getChildEntryCount() {
		// Returns 0 when the row has no child list or its node is already on the stack.
		if (m_currentcursor.equals(m_root)) {
			return m_root.getChildEntryCount();
		} else {
			IntListRowCursor child = getChild();
			return child != null ? child.getChildEntryCount() : 0;
		}
	}

	/**
	 * @see AgiRowCursorView#getDisplayEntryNumber()
	 */
	public int getDisplayEntryNumber() {
		int ans = m_currentcursor.getDisplayEntryNumber();
		return ans;
	}

	/**
	 * @see AgiRowCursorView#setDisplayEntryNumber(int)
	 */
	public void setDisplayEntryNumber(int entrynumber) {
		m_currentcursor.setDisplayEntryNumber(entrynumber);
	}

	/**
	 * @see AgiRowCursor#hashCode()
	 */
	public int hashCode() {
		// Copies hash through m_master, so each copy hashes like its original.
		return this == m_master ? super.hashCode() : m_master.hashCode();
	}

	private void pushLevel(IntListRowCursor rc) {
		// Grows by 4 when full, copying only slots 1..m_sp. Example: at size 4 with m_sp 3, the
		// test 4 >= 4 grows the array to 8 before slot 4 is filled.
		if (1 + m_sp >= m_stacksize) {
			m_stacksize += 4;
			IntListRowCursor[] stack = new IntListRowCursor[m_stacksize];
			if (m_sp > 0) {
				System.arraycopy(m_stack, 1, stack, 1, m_sp);
			}
			m_stack = stack;
		}
		m_stack[++m_sp] = rc;
	}

	private IntListRowCursor popLevel() {
		IntListRowCursor rc = null;
		// Returns null when nothing is stacked; the freed slot is cleared.
		if (m_sp > 0) {
			rc = m_stack[m_sp];
			m_stack[m_sp--] = null;
		}
		return rc;
	}

	private IntListRowCursor[] copyStack() {
		// Keeps the same capacity, so pushLevel's size check still fits the copy.
		IntListRowCursor[] stack = new IntListRowCursor[m_stacksize];
		for (int i = 1; i <= m_sp; i++) {
			stack[i] = (IntListRowCursor) m_stack[i].copy();
		}
		return stack;
	}
}
