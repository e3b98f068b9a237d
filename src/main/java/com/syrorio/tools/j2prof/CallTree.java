/*
 * Rebuilds a call tree from a flat profiler event array and serves it either as a tree cursor or
 * as a per-method summary cursor. getCallTree parses the events once and caches the root, and both
 * cursor methods call it first. The tree data store is also built only once and kept.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.TreeDataStore;
import com.syrorio.rt.util.TreeNode;

public class CallTree {
	public CallTree(ClassMgr classmgr, int[] events) {
		m_events = events;
		m_classmgr = classmgr;
	}
    
    public AgiRowCursor getCallTreeCursor() {
        if (m_calltreestore == null) {
            m_calltreestore = new CallTreeDataStore(this, getCallTree());
        }
        return m_calltreestore.getCursor();
    }

    
    /**
     * Events come in groups of four ints: method id, object id, duration and caller method id.
     * Each call attaches to the nearest node on the current chain whose method matches the caller
     * id, e.g. groups (5,0,100,0) (7,0,40,5) (9,0,10,7) (8,0,20,5) put 7 under 5 and 9 under 7,
     * and 8 climbs from 9 past 7 to become the second child of 5.
     */
    public CallTreeNode getCallTree() {
        if (m_root != null)
        return m_root;
        CallTreeNode node = null;
        CallTreeNode caller = null;
        
        for (int i=0; i<m_events.length; i += 4) {
            int methodid = m_events[i];
            int objectid = m_events[i+1];
            int duration = m_events[i+2];
            int callerid = m_events[i+3];
            
            MethodInfo mi = m_classmgr.getMethodInfo(methodid);
            // Any failure clears m_root and returns null, so the next call parses the events
            // again.
            if (mi == null) {
                System.out.println("Undefined Method! id="+methodid);
                m_root = null;
                return null;
            }
            
            node = new CallTreeNode(mi, objectid, duration);
            
            // Caller id 0 marks a root; a later root replaces m_root, and only a printed message
            // reports the earlier one.
            if (callerid == 0) {
                if (caller != null)
                    System.out.println("Non-Root with null 'callerid'! id="+methodid);
                caller = node;
                m_root = node;
            }
            else {
                if (caller == null) {
                    System.out.println("Unknown Caller for Method! id="+methodid);
                    m_root = null;
                    return null;
                }
                // Walk up the current call chain to find the caller
                while (caller.m_method.m_id != callerid) {
                    caller = (CallTreeNode)caller.getParent();
                    if (caller == null) {
                        System.out.println("Unknown Caller for Method! id="+methodid);
                        m_root = null;
                        return null;
                    }
                }
                caller.appendTail(node);
                // The new node becomes the tip of the current chain, since the next event may be
                // its callee.
                caller = node;
            }
        }
        
        // Under-times need the whole tree, so they are computed once after every event is
        // attached.
        m_root.calculateUnderTime();
        return m_root;
    }
    
    
    
    /**
     * Walks the tree in pre-order without recursion: first child, else next sibling, else climb
     * until an ancestor has a next sibling; reaching the root while climbing ends the walk. Each
     * node's times go into one summary row per method id.
     */
    IntListRowCursor getSummaryCursor() {
        IntList list = new IntList(new CallSummaryNode().getClass(), 16);
        CallTreeNode root = getCallTree(), node = root;
        for (node = root; ; ) {
            MethodInfo mi = node.m_method;
            CallSummaryNode csnode = (CallSummaryNode)list.findOrAddNode(mi.m_id);
            if (csnode.m_info == null)
                csnode.init(mi);
            csnode.accumulate(node.m_timein, node.m_timeunder);
            
            CallTreeNode next = (CallTreeNode)node.getHead();
            if (next == null)
                next = (CallTreeNode)node.getNext();
            while (next == null) {
                if (node == root) {
                    IntListNode[] nodes = list.getNodes();
                    return new IntListRowCursor(nodes);                    
                }
                node = (CallTreeNode)node.getParent();
                
                next = (CallTreeNode)node.getNext();
            }
            node = next;
        }
    }

    private int[] m_events;
    private ClassMgr m_classmgr;
    private CallTreeNode m_root;
    private CallTreeDataStore m_calltreestore;
    static class CallTreeDataStore extends TreeDataStore {
        
        /**
         * Hangs the call tree under the store's own root node rather than using it as the root.
         */
        private CallTreeDataStore(CallTree tree, CallTreeNode node) {
            super(null);
            this.tree = tree;
            TreeNode root = getRoot();
            root.appendTail(node);
            setRoot(root);
        }
        
        /**
         * The store cannot create nodes, so nothing can be added to the tree through it.
         */
        protected TreeNode createTreeNode() {
            throw new RuntimeException("CallTreeNode is Immutable");
        }
        private final CallTree tree;
    }

    
}
