/*
 * A tree node that holds a property table created on first write, an optional child DataStore that
 * stands in for its own children, and a cached display number that starts at -1 to mean unset.
 */
package com.syrorio.rt.util;

import java.util.Hashtable;

public class TreeDataStoreNode extends TreeNode implements AgiPropertyBag {
    private Hashtable m_properties;
    private DataStore m_childDataStore;
    private int m_displayentrynumber = -1;
    
    public TreeDataStoreNode() { }
    public DataStore getChildDS() { return m_childDataStore; }
    public void setChildDS(DataStore childdatastore) { m_childDataStore = childdatastore; }
    public Object getProperty(String key) {
        // Null values are never stored, so null means the property is not set.
        if (m_properties == null) return null; else return m_properties.get(key);
    }
    public boolean setProperty(String key, Object value) {
        if (m_properties == null) m_properties = new Hashtable();
        // A null value removes the key instead, since Hashtable rejects null values.
        if (value != null) m_properties.put(key, value); else m_properties.remove(key);
        return true;
    }
    
    public int getDisplayEntryNumber() {
        return m_displayentrynumber;
    }
    
    public void setDisplayEntryNumber(int displayentrynumber) {
        m_displayentrynumber = displayentrynumber;
    }
    
    /**
     * Once a child DataStore is attached, the count comes from that store's cursor, not from the
     * linked children.
     */
    public int getChildEntryCount() {
        if (m_childDataStore == null)
            return super.getChildEntryCount();
        return m_childDataStore.getCursor().getChildEntryCount();
    }
}
