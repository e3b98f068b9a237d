package com.syrorio.tools.j2prof;

/*
 * sort of like a vector... but sorted based
 * upon int id; lookups use a binary search.
 */
class IntList implements Cloneable {

  protected Class m_nodeclass;
  protected IntListNode[] m_nodes;
  protected int m_count;
  protected int m_oldestAge;
  protected int m_size;
  protected int m_increment;

  public IntList() { this(null,0); }
  public IntList(int increment) { this(null,increment); }
  public IntList( Class nodeclass, int increment) {
	// An increment of 0 falls back to 8. The array starts out null with m_size 0, so the first
	// insert always takes the resize branch and allocates m_increment slots.
	m_increment = increment==0?8:increment;
	m_nodeclass = nodeclass;
  }

  public IntListNode[] getNodes() {
	IntListNode[] nodes = new IntListNode[m_count];
	if (m_nodes!=null)
	  System.arraycopy(m_nodes,0,nodes,0,m_count);
	return nodes;
  }

  /**
   * The age only counts when a new node is added. Finding an existing id leaves m_oldestAge
   * unchanged.
   */
  public IntListNode findOrAddNode(int id,int age) {
	int index = getIndex(id);
	IntListNode node = null;
	// getIndex returns m_count when the id is above every stored id, so the bounds test has to
	// come before the array read.
	if (index<m_count && m_nodes[index].m_id==id) {
	  node = m_nodes[index];
	}
	if (node==null) {
	  node = allocNode(id);
	  insertAt(index,node,age);
	}
	return node;
  }

  public IntListNode findOrAddNode(int id) {
	return findOrAddNode(id,0);
  }

  public IntListNode findNode(int id) {
	IntListNode node = null;
	int index = getIndex(id);
	if (index<m_count) {
	  node = m_nodes[index];
	  if (node.m_id!=id)
		node = null;
	}
	return node;
  }

  public int getCount() { return m_count; }
  public int getOldestObjectAge() { return m_oldestAge; }

  /**
   * Nodes are pushed onto the free list rather than dropped, so later inserts reuse them through
   * allocNode.
   */
  public void removeAll() {
	for (int i=0;i<m_count;i++) {
	  freeNode(m_nodes[i]);
	  m_nodes[i] = null;
	}
	m_count = 0;
	m_oldestAge = 0;
  }

  /**
   * Simply inserts into the list.  DOES NOT CHECK FOR DUPLICATE.
   * Basically, it's not smart enough that the following works:
   * 1. s1 = findNode(1);
   * 2. s2 = createListNode(1)
   * 3. insertAt(getIndex(1),s2)
   * Instead, (e.g.): 1. s2 = allocNode(1);
   *					2. insertAt(getIndex(1),s2);
   */
  protected void insertAt(int index,IntListNode node,int age) {
	// When the array is full, it grows and the gap at index is opened in the same copy. For
	// example, with 8 nodes, increment 8 and index 3, slots 0..2 are copied, 3..7 move to 4..8,
	// and the new size is 16.
	if (m_count==m_size) {
	  // need to resize and copy
	  m_size+=m_increment;
	  IntListNode[] arr = new IntListNode[m_size];
	  if (m_count>0) {
		if (index>0)
		  System.arraycopy(m_nodes,0,arr,0,index);
		if (index<m_count) {
		  System.arraycopy(m_nodes,index,arr,index+1,m_count - index);
		}
	  }
	  m_nodes = arr;
	} else {
	  if (index<m_count)
		System.arraycopy(m_nodes,index,m_nodes,index+1,m_count-index);
	}
	m_nodes[index] = node;
	m_count++;
	if (age>m_oldestAge)
	  m_oldestAge = age;
  }

//---- Node Free Lists Methods -----------------------
  private IntListNode m_free;

  /**
   * The head of the free list is reused first; unlinkNode assigns it the new id. Only an empty
   * free list creates a node.
   */
  private IntListNode allocNode(int id) {
	IntListNode node = m_free;
	if (node==null) {
	  node = createListNode(id);
	} else {
	  m_free = node.unlinkNode(id);
	}
	return node;
  }

  private void freeNode(IntListNode node) {
	node.relinkNode(m_free);
	m_free = node;
  }

  private IntListNode createListNode(int id) {
	IntListNode node;
	if (m_nodeclass==null) {
	  node = new IntListNode();
	} else {
	  try {
	    node = (IntListNode) m_nodeclass.newInstance();
	  } catch (Exception ex) {
		// If m_nodeclass cannot be instantiated, the result is null.
		return null;
	  }
	}
	node.m_id = id;	// initialize id
	return node;
  }


//---- binary search ----------------------------------
  /**
   * Binary search over the node array, which is kept ordered by id.
   * Given a minimum, maximum & search value, it is possible to
   * determine where the search value should be located (if it is
   * even in the list at all).
   *
   * This method returns that index: the position of the node with
   * the given id, or the position where such a node would be inserted.
   *
   * Basically, it takes said min,max and halves the difference to get
   * 'mid'.  It then compares the comparitor (m_id) against the search
   * key (idToFind).  If the comparitor is larger, the 'max' becomes
   * 'mid'; if the comparitor is smaller, the 'min' becomes 'mid'+1. If
   * the comparitor is equal to the search key then we've found it
   * (return mid).  If the range is reduced to nothing (min==max) then
   * the correct position in the list is found.
   */
  protected int getIndex(int idToFind) {
	int lo = 0;
	int hi = m_count;
	// An empty list returns 0 without reading m_nodes, which is still null before the first
	// insert.
	if (hi==0) return 0;
loop:
	while (hi>lo) {
	  final int mid  = (hi+lo) >> 1;
	  final int midID = m_nodes[mid].m_id;
	  if (idToFind > midID) {		// search key above mid?
		lo = mid+1;		// narrow to the upper half
		continue;		// loop again
	  } else if (idToFind >= midID) {
		lo = mid;
		break loop;
	  }
	  hi = mid;
	}

	// special cases
	if (lo<m_count && idToFind>m_nodes[lo].m_id)
	  lo++;

	// The result is the slot of the id, or the slot where it would be inserted. For example, with
	// ids 2,4,6, searching for 5 returns 2, the slot just before 6.
	return lo;
  }

  public void DEBUGdump() {
	for (int i=0;i<m_count;i++) {
	  IntListNode node = m_nodes[i];
	  System.out.println("[ix= "+i+"] "+node);
	}
  }

}
