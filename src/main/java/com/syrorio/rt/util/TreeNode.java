/*
 * Links nodes into sibling lists: each parent holds head and tail pointers and a child count, and
 * each child stores its 0-based position. Every insert and remove goes through insertBetween,
 * which relinks neighbours and renumbers from the linked node to the end of its list.
 */
package com.syrorio.rt.util;

public class TreeNode {
    private TreeNode m_prev, m_next, m_head, m_tail, m_parent;
    private int m_entrynumber, m_entries;
    
    public TreeNode() {}
    
    /**
     * Each insert links the node and then increments the count on the parent; insertAfter and
     * insertBefore need this node to already have a parent.
     */
    public void appendHead(TreeNode newnode) { newnode.insertBetween(this, null, m_head); m_entries ++; }
    public void appendTail(TreeNode newnode) { newnode.insertBetween(this, m_tail, null); m_entries ++; }
    public void insertAfter(TreeNode newnode) { newnode.insertBetween(m_parent, this, m_next); m_parent.m_entries ++; }
    public void insertBefore(TreeNode newnode) { newnode.insertBetween(m_parent, m_prev, this); m_parent.m_entries ++; }
    public TreeNode getPrev() { return m_prev; }
    public TreeNode getNext() { return m_next; }
    public TreeNode getHead() { return m_head; }
    public TreeNode getTail() { return m_tail; }
    public TreeNode getParent() { return m_parent; }
    public TreeNode removeParent() { TreeNode tempparent=m_parent; m_parent = null; return tempparent; }
    public TreeNode remove() {
        // Removing B from A,B,C relinks C between A and null, renumbering C to 1; if B is last,
        // its predecessor is relinked as the new tail; an only child just clears the parent's head
        // and tail.
        if (m_next != null) m_next.insertBetween(m_parent, m_prev, m_next.m_next);
        else if (m_prev != null) m_prev.insertBetween(m_parent, m_prev.m_prev, m_next);
        else if (m_parent != null) { m_parent.m_tail = m_parent.m_head = null; }
        if (m_parent != null) m_parent.m_entries --;
        m_prev = m_next = m_parent = null;
        return this;
    }
    public TreeNode replaceWith(TreeNode newnode) {
        // The new node takes over this node's neighbours and position, so the parent's child count
        // is left unchanged.
        newnode.insertBetween(m_parent, m_prev, m_next); newnode.m_entrynumber = m_entrynumber; m_prev = m_next = m_parent = null;
        return newnode;
    }
    public void removeChild(TreeNode child) { if (child.getParent() == this) child.remove(); }
    
    public int getChildEntryCount() {
        return m_entries;
    }
    
    public int getEntryNumber() {
        return m_entrynumber;
    }
    
    // Returns the position, among the children of the given ancestor, of the
    // child that contains this node, or -1 if it is not an ancestor.
    public int entryOf(TreeNode ancestor) {
        TreeNode node;
	node = this;
        // Climbs until the parent is the ancestor, then counts siblings from the head rather than
        // trusting the stored entry numbers.
        while (node.m_parent != ancestor) { if (null == (node = node.m_parent)) return -1; }
	TreeNode sibling = node.m_parent.m_head;

        int entry=0;
        while (sibling != node) { sibling=sibling.m_next; entry ++; }
        return entry;
    }
    
    /**
     * The parent must be non-null whenever prev or next is null. The new number is prev's number
     * plus one, or 0 at the head, and every later sibling is renumbered in a row. Example:
     * inserting between nodes numbered 1 and 2 gives the new node 2 and shifts the old 2 and 3 to
     * 3 and 4.
     */
    private final void insertBetween(TreeNode parent, TreeNode prev, TreeNode next) {
        m_parent = parent;
        m_prev = prev;
        if (prev == null) parent.m_head = this; else prev.m_next = this;
        m_next = next;
        if (next == null) parent.m_tail = this; else next.m_prev = this;
        m_entrynumber = (m_prev == null) ? 0 : (m_prev.m_entrynumber + 1);
        if  (next != null) {
            int newentrynumber = m_entrynumber + 1;
            while(next != null) { next.m_entrynumber = newentrynumber++; next = next.m_next; }
        }
    }
    
    /**
     * Walks this node's siblings from the head and asserts their stored numbers read 0, 1, 2 and
     * so on, in order.
     */
    private final void verifyEntryNumbers() {
        TreeNode node = m_parent.m_head;
        int entrynumber = 0;
        while (node != null) { Assert.isTrue(node.m_entrynumber == entrynumber, "TreeNode entry numbering bug encountered."); node = node.m_next; entrynumber ++; }
    }
}
