/*
 * Keeps rows as a tree of TreeDataStoreNode objects hung under a hidden root TreeNode. A cursor's
 * current object is the node it points at, and null means no current node, which navigation and
 * inserts treat as the top level. Each method that takes a cursor checks it through validate. A
 * node may carry a child DataStore in place of its own children, which gotoChild enters and
 * getChildEntryCount counts. Mutators broadcast numeric codes: inserts send 8 before linking and 4
 * after, delete sends 1 before and 2 after, setProperty sends 3 and setRoot sends 5.
 */
package com.syrorio.rt.util;

public class TreeDataStore extends DataStore {
    /**
     * The root is a plain TreeNode that cursors never point at; gotoParent stops below it, and
     * top-level rows are its children.
     */
    private TreeNode m_root;
    
    public TreeDataStore() {
        this(null);
    }
    
    public TreeDataStore(DataCursor cursor) {
        super(cursor);
        m_root = new TreeNode();
    }
    
    /**
     * Factory used by all three insert methods; an override must still return a TreeDataStoreNode,
     * because validate casts every cursor object to that type.
     */
    protected TreeNode createTreeNode() {
        return new TreeDataStoreNode();
    }
    
    /**
     * Asserts the cursor exists and belongs to this store, then returns its node, which may be
     * null when the cursor has no current row.
     */
    protected TreeDataStoreNode validate(DataCursor cursor) {
        Assert.isNonNull(cursor, "Invalid DataCursor (cannot be null)");
        Assert.isTrue(cursor.getStore() == this, "DataCursor not from this DataStore");
        return (TreeDataStoreNode)cursor.getObject();
    }
    
    public Object getProperty(DataCursor cursor, String propertyname) {
        AgiPropertyBag node = (AgiPropertyBag)validate(cursor);
        if (node == null)
            return null;
        else
            return node.getProperty(propertyname);
    }
    
    public boolean gotoChild(DataCursor cursor) 
    throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
        TreeDataStoreNode tnode = validate(cursor);
        DataStore childDS;
        // A node with a child DataStore is entered through a fresh cursor on that store; on
        // success this cursor is moved into the child store, otherwise the call fails without
        // trying this store's own children.
        if ((tnode != null) && ((childDS = tnode.getChildDS()) != null)) {
            DataCursor newCursor = new DataCursor(childDS);
            if(newCursor.gotoNextNT()) {
                cursor.setLocation(newCursor.getStore(), newCursor.getObject());
                return true;
            } else {
                return false;
            }
        }
        // With no current node, the first top-level row counts as the child; only when no head
        // exists does the base class decide.
        TreeNode node = (tnode == null) ? m_root : (TreeNode)tnode;
        if ((node = node.getHead()) != null)
        { cursor.setObject(node); return true; }
        return super.gotoChild(cursor);
    }
    
    public boolean gotoFirst(DataCursor cursor)
    throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
        // With no current node, go to the first top-level node. Else go
        // to the first sibling of the current node.
        TreeNode node = (TreeNode)validate(cursor);
        // A top-level node's parent is the hidden root, so getParent never yields null here for a
        // linked node.
        if (node == null) node = m_root.getHead(); else node = node.getParent().getHead();
        if (node == null) return false;
        cursor.setObject(node);
        return true;
    }
    
    public boolean gotoLast(DataCursor cursor)
    throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
        TreeNode node = (TreeNode)validate(cursor);
        if (node == null) node = m_root.getTail(); else node = node.getParent().getTail();
        if (node == null) return false;
        cursor.setObject(node);
        return true;
    }
    
    public boolean gotoNext(DataCursor cursor)
    throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
        TreeNode node = (TreeNode)validate(cursor);
        // With no current node, "next" means the first top-level row, so a fresh cursor can walk
        // the top level by calling gotoNext repeatedly.
        if (node == null) node = m_root.getHead(); else node = node.getNext();
        if (node == null) return false;
        cursor.setObject(node);
        return true;
    }
    
    public boolean gotoPrev(DataCursor cursor)
    throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
        TreeNode node;
        // Unlike gotoNext, there is no fallback from a null position, so the call just fails.
        if ((node = (TreeNode)validate(cursor)) == null) return false;
        if ((node = node.getPrev()) == null) return false;
        cursor.setObject(node);
        return true;
    }
    
    public boolean gotoParent(DataCursor cursor) {
        TreeNode node = validate(cursor);
        // Moving up to the hidden root is refused here and handed to the base class, so a
        // top-level row never exposes the root.
        if ((node != null) && ((node = node.getParent()) != m_root))
        { cursor.setObject(node); return true; } else return super.gotoParent(cursor);
    }
    
    public boolean allowsChildren(DataCursor cursor) {
        TreeDataStoreNode node;
        if ((node = validate(cursor)) == null) return false;
        // Reports true for a node with linked children or an attached child store, and false when
        // there is no current node.
        return ((node.getHead() != null) || (node.getChildDS() != null));
    }
    
    public void setChildDataStore(DataCursor cursor, DataStore ds) {
        TreeDataStoreNode node = validate(cursor);
        // A node can hold either child nodes or a child DataStore, never both; the child store is
        // then told its location is this store and node.
        Assert.isNonNull(node, "Invalid cursor");
        Assert.isNull(node.getHead(), "Tree node already has children");
        node.setChildDS(ds);
        ds.setLocation(this, cursor.getObject());
    }
    
    public void insertAfter(DataCursor cursor) {
        TreeNode newnode = createTreeNode(), node = validate(cursor);
        Object[] info = new Object[] { cursor, Misc.getBoolean(false) };
        broadcast(8, info);
        // With no current node the new row becomes the first top-level row, not the last; the
        // cursor then moves to the new row before code 4 goes out.
        if (node == null) m_root.appendHead(newnode); else node.insertAfter(newnode);
        cursor.setObject(newnode);
        broadcast(4, cursor);
    }
    
    public void insertBefore(DataCursor cursor) {
        TreeNode newnode, node = validate(cursor);
        // Inserting before requires a current node, since there is no top-level fallback here; the
        // info array flags true where the other inserts pass false.
        Assert.isNonNull(node, "Invalid cursor");
        Object[] info = new Object[] { cursor, Misc.getBoolean(true) };
        broadcast(8, info);
        node.insertBefore(newnode = createTreeNode());
        cursor.setObject(newnode);
        broadcast(4, cursor);
    }
    
    public void appendChild(DataCursor cursor) {
        TreeNode newnode = createTreeNode();
        Object[] info = new Object[] { cursor, Misc.getBoolean(false) };
        broadcast(8, info);
        TreeNode node = validate(cursor);
        // The code-8 broadcast happens before the cursor is checked; with no current node the new
        // row goes last among the top-level rows.
        if (node == null) m_root.appendTail(newnode); else node.appendTail(newnode);
        cursor.setObject(newnode);
        broadcast(4, cursor);
    }
    
    public void delete(DataCursor cursor) {
        TreeNode node = validate(cursor);
        broadcast(1, cursor);
        DataCursor tempcursor = cursor.copyCursor(), eventcursor = cursor.copyCursor();
        // Chooses where the cursor lands after removal: the next sibling, else the previous one,
        // else the parent; any exception from the moves is ignored.
        try { if (!gotoNext(tempcursor) && !gotoPrev(tempcursor)) gotoParent(tempcursor); } catch(Exception ignore_ex) {}
        node.remove();
        // The event copy was taken before the move, so code 2 goes out with the deleted node's
        // position while the caller's cursor holds the new one.
        cursor.setObject(tempcursor.getObject());
        broadcast(2, eventcursor);
    }
    
    public boolean setProperty(DataCursor cursor, String name, Object prop) {
        AgiPropertyBag node;
        if ((node = (AgiPropertyBag)validate(cursor)) == null) return false;
        Object oldprop = node.getProperty(name);
        node.setProperty(name, prop);
        // The old value is read before the write so listeners get both; with no current node
        // nothing is written or broadcast.
        broadcast(3, new AgDataChangedInfo(cursor, name, oldprop, prop));
        return true;
    }
    
    public int getChildEntryCount(DataCursor cursor) {
        TreeDataStoreNode node;
        // No current node gives the number of top-level rows; for a node with a child store, the
        // count comes from that store.
        if ((node = validate(cursor)) == null) return m_root.getChildEntryCount();
        return node.getChildEntryCount();
    }
    
    public int getEntryNumber(DataCursor cursor) {
        TreeNode node;
        if ((node = (TreeNode)validate(cursor)) == null) return -1;
        return node.getEntryNumber();
    }

    public int getDisplayEntryNumber(DataCursor cursor) {
        TreeDataStoreNode node;
        if ((node = validate(cursor)) == null) return -1;
        // The display number is filled lazily from the entry number the first time it is read and
        // then cached. Example: a row at entry 2 returns and stores 2; if a row is later inserted
        // before it, its entry number becomes 3 but the display number stays 2 until set again.
        int number = node.getDisplayEntryNumber();
        if (number == -1) {
            number = node.getEntryNumber();
            node.setDisplayEntryNumber(number);
        }
        return number;
    }
    
    public void setDisplayEntryNumber(DataCursor cursor, int displayentrynumber) {
        TreeDataStoreNode node;
        if ((node = validate(cursor)) != null) node.setDisplayEntryNumber(displayentrynumber);
    }
    
    protected TreeNode getRoot() { return m_root; }
    
    /**
     * Replacing the whole tree sends code 5 with no cursor, since no single position changed.
     */
    protected void setRoot(TreeNode root) { m_root = root; broadcast(5, null); }
    
    public DataCursor cursorFromNode(TreeDataStoreNode node) {
        // Climb up the tree till we get the root node, and
        // if the node is not in the DataStore, then assert.
        TreeNode parent = node.getParent();
        while(parent != null && parent != m_root) parent = parent.getParent();
        // The climb above ends at null for a node that is not linked under this store's root, and
        // the assertion then fails.
        Assert.isNonNull(parent, "Node is not in the TreeDataStore");
        return new DataCursor(this, node);
    }
    
    public void sort(String propName) {
        // Sorting starts at the hidden root, so it reorders the top-level rows.
        AgMetaData.sortChildren(getRoot(), propName, true);
    }
    
}
