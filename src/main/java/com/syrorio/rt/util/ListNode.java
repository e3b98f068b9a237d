package com.syrorio.rt.util;

/**
 * Class that represents an entry in an AgoLinkedList.
 * This object is meant to be inserted into an AgoLinkedList
 * and retrieved from it; it allows removal in constant time.
 * <p>
 * For anything other than an empty list, m_prev of the head
 * and m_next of the tail must be null.
 */
public abstract class ListNode
{
 private ListNode m_prev = null;
 private ListNode m_next = null;

 /**
  * Links this node, together with any nodes already following it,
  * between <tt>prev</tt> and <tt>next</tt>, updating the list's head and tail.
  */
 protected void insertBetween(AgoLinkedList list, ListNode prev, ListNode next)
 {
  // Assumes prev and next are adjacent in list; any chain already following this node is spliced
  // in as a whole.
  m_prev = prev;
  if (prev == null) {
   list.m_head = this;
  } else {

   prev.m_next = this;
  }
  ListNode theEnd = this;
  // Walks to the end of the chain that starts at this node, so a block of nodes costs time in its
  // length.
  while (theEnd.m_next != null) {
   theEnd = theEnd.m_next;
  }
  theEnd.m_next = next;
  if (next == null) {
   list.m_tail = theEnd;
  } else {
   next.m_prev = theEnd;
  }
 }

 /**
  * Removes this ListNode from its enclosing list by unlinking it
  * from its neighbours, in constant time. The list's head and tail
  * are not updated.
  *
  * @return this ListNode
  */
 public ListNode remove()
 {
  return remove(null);
 }

 /**
  * Same as <tt>remove()</tt> but if the list is not null it adjusts
  * <tt>m_head</tt> and <tt>m_tail</tt> accordingly.
  *
  * @return this ListNode
  */
 public ListNode remove(AgoLinkedList list)
 {
  // A null prev marks this node as head, so the head is only moved when a list is given.
  if (m_prev == null) {
   if (list != null) {
    list.m_head = m_next;
   }
  } else {
   m_prev.setNext(m_next);
  }

  if (m_next == null) {
   if (list != null) {
    list.m_tail = m_prev;
   }
  } else {
   m_next.setPrev(m_prev);
  }
  // Links are cleared so the node can be inserted again.
  m_next = null;
  m_prev = null;
  return this;
 }

 /**
  * Returns the ListNode preceding this.
  *
  * @return the ListNode preceding this.
  */
 public final ListNode getPrev()
 {
  return m_prev;
 }

 /**
  * Sets the ListNode preceding this one.
  *
  * @param prev the new previous element in the list.
  */
 protected final void setPrev(ListNode prev)
 {
  m_prev = prev;
 }

 /**
  * Returns the ListNode following this.
  *
  * @return the ListNode following this.
  */
 public final ListNode getNext()
 {
  return m_next;
 }

 /**
  * Sets the ListNode following this one.
  *
  * @param next the new next element in the list.
  */
 protected final void setNext(ListNode next)
 {
  m_next = next;
 }
}
