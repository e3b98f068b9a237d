package com.syrorio.rt.util;

//
// class which implements a doubly-linked list, the nodes of which can be
// pulled out of the list in the middle, traversed forward or backward,
// or inserted before/after nodes elsewhere in the list.
// A typical use would be to create a node "subclass" and add this "subclass"
// of ListNode to a list.  This allows the details of maintaining a doubly-
// linked list to be maintained well away from where the list is actually
// used.  Incidentally, note that while only the class "AgoLinkedList"
// is really necessary for a typical implementation, the "ListNode" class
// provides the ability to remove nodes from the list without requiring
// the traversal one node at a time from the Head or Tail.
//


public class AgoLinkedList 
{
	protected ListNode
		m_head,
		m_tail;

    // Constructor
    public AgoLinkedList()
    { 
		m_head = null;
		m_tail = null;
    }

    // appendHead:  appends a node to the head of the list
    public void appendHead(ListNode h)
    {
		// insertBetween does the link and head/tail bookkeeping; a null neighbour marks the end of
		// the list.
		h.insertBetween(this, null, m_head); 
    }

    // appendTail:  appends a node to the tail of the list
    public void appendTail(ListNode t)
    { 
		t.insertBetween(this, m_tail, null);
    }

    // insertBefore:  inserts a node before node n in the list
    public void insertBefore(ListNode t, ListNode n)
    { 
		t.insertBetween(this, n.getPrev(), n);
    }

	// insertAfter:  inserts a node after node n
	public void insertAfter(ListNode t, ListNode n) 
	{
		t.insertBetween(this, n, n.getNext());
	}

	// truncate:  returns the head of a list and truncates it
	public ListNode truncate() 
	{
	    ListNode
    		t = m_head;
		// The nodes stay linked to each other; only this list forgets them, and the returned head
		// reaches the whole chain.
		m_tail = m_head = null;
		return t;
	}

	// The two following methods truncate the list either
	// above or below the indicated item and return the head
	// of the detached portion
	public ListNode truncateAbove(ListNode n)
	{
		ListNode
			nprev;

		// When n is already the head, nothing is unlinked, and the old head, which is n itself, is
		// returned.
		if ((nprev = n.getPrev()) != null) {
			nprev.setNext (null);
			n.setPrev (null);
		}

		ListNode
			nAbove = m_head;
		// m_tail is left unchanged, because the nodes from n onward stay in this list.
		m_head = n;
		return nAbove;	
	}

	public ListNode truncateBelow(ListNode n)
	{
		ListNode
			nnext;

		if ((nnext = n.getNext()) != null) {
			nnext.setPrev (null);
			n.setNext (null);
		}

		// When n has no successor, null is returned and the tail is set to n.
		m_tail = n;
		return nnext;	
	}

    // removeHead:  returns the head of the list and removes it from
    //  the list
    public ListNode removeHead()
    { 
		ListNode
			t;
		if ((t = m_head) != null) {
	    	return t.remove(this);
		}
		return null;
    }

    // removeTail:  returns the tail of the list and removes it from
    //  the list
    public ListNode removeTail()
    { 
		ListNode
			t;
		if ((t = m_tail) != null) {
	    	return t.remove(this);
		}
		return null;
    }

    // getHead:  returns the head node of the list
    public ListNode getHead()
    { 
		return m_head; 
    }

    // getTail:  returns the tail node of the list
    public ListNode getTail()
    { 
		return m_tail; 
    }
}
