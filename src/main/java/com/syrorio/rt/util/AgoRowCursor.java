package com.syrorio.rt.util;

import com.syrorio.rt.event.AgiRowCursorListener;
import com.syrorio.rt.event.AgiRowSetListener;
import com.syrorio.rt.event.AgoRowCursorSupport;
import com.syrorio.rt.event.AgoRowSetSupport;

/**
 * Implementation of the row cursor interfaces that wraps an existing
 * DataCursor.  The AgiRowCursor interface extends DataCursor with event
 * based support.
 * <p>
 * All operations are passed along to the wrapped DataCursor.  Movements of
 * the cursor are reported to registered AgiRowCursorListener objects, and
 * row set listeners are handed to the DataStore of the wrapped cursor.
 */
public class AgoRowCursor implements AgiRowCursor, AgiRowCursorViewSupport, AgiRowSetEventProducer, Cloneable {
	/**
	 * Holds the row set support this wrapper hands to the store of each cursor passed to
	 * setCursor; created on the first row set listener if none was set.
	 */
	private AgoRowSetSupport m_rowsetsupport;
	private AgoRowCursorSupport m_rcsupport;
    /**
     * The working cursor that every goto call moves; a private copy, so the caller's cursor never
     * moves.
     */
    protected DataCursor m_cursor;
	/**
	 * A second copy left at the position the cursor had when set; gotoRoot returns to it, and its
	 * store is detached on the next setCursor.
	 */
	private DataCursor m_rootcursor;
    private AgiRowCursor m_master = this;

    /**
     * Method for external class to set the support object so it will be
     * invoked by calls and this class will in-kind support that interface.
     * 
     * @param   rs  The row set support object
     */
    public void setRowSetSupport(AgoRowSetSupport rs) {
        // The store only receives this object when setCursor runs, so set it before setCursor for
        // the store to use it.
        m_rowsetsupport = rs;
    }
    
	public void addAgiRowSetListener(AgiRowSetListener listener) {
		if (m_rowsetsupport == null) {
			m_rowsetsupport = new AgoRowSetSupport(this);
			if (m_rootcursor != null) {
				m_rootcursor.getStore().setRowSetSupport(m_rowsetsupport);
			}
		}
		m_rowsetsupport.addRowSetListener(listener);
	}

	public void removeAgiRowSetListener(AgiRowSetListener listener) {
		if (m_rowsetsupport != null) {
			m_rowsetsupport.removeRowSetListener(listener);
		}
	}
	
	public AgiRowSetEventProducer getRowSetEventProducer() {
		// Null until a row set listener is added or a support object is set.
		return (m_rowsetsupport != null) ? m_rowsetsupport.getSource() : null;
	}

    /**
     * Method for external class to set the support object 
     * 
     * @param   rs  The row cursor support object
     */
    public void setRowCursorSupport(AgoRowCursorSupport rs) {
        m_rcsupport = rs;
    }
    
    public void addAgiRowCursorListener(AgiRowCursorListener listener) {
        if (m_rcsupport == null) {
            // Created lazily, so cursor events are dropped until the first listener is added.
            m_rcsupport = new AgoRowCursorSupport(this);
        }
        m_rcsupport.addRowCursorListener(listener);
    }

    public void removeAgiRowCursorListener(AgiRowCursorListener listener) {
        if (m_rcsupport != null) {
            m_rcsupport.removeRowCursorListener(listener);
        }
    }

    /**
     * This will set the DataCursor to be wrapped.  It is the central
     * function to the operation of this class as it not only sets the
     * cursor operator on a new DataCursor m_cursor, but also handles the
     * clearing of any previous DataCursor support.
     * 
     * @param   cursor  The DataCursor to set and wrap.
     */
    public void setCursor(DataCursor cursor) {
    	// Remove support from an existing DataStore
    	if (m_rootcursor != null) {
            // Clearing must come before setting the new support: if the new cursor shares this
            // store, reversing the order would leave it with null.
            m_rootcursor.getStore().setRowSetSupport(null);
        }
    	// Wrap up this cursor and set up support for it.
        if (cursor != null) {
        	DataStore rs = cursor.getStore();
            // Passes whatever m_rowsetsupport holds at this moment, null included.
            rs.setRowSetSupport(m_rowsetsupport);
            m_cursor = cursor.copyCursor();
            m_rootcursor = cursor.copyCursor();
        } else {
            // With no cursor, validateCursor fails and every operation becomes a no-op returning
            // false, null or -1.
            m_cursor = m_rootcursor = null;
        }
    }
    
    /**
     * Equal to the wrapped cursor itself, to another wrapper whose cursor is equal, or to an equal
     * DataCursor; any other type ends up comparing m_cursor with null.
     */
    public boolean equals(Object other) {
        if ((other == m_cursor) || (other == this))
            return true;
        if ((other == null) || (m_cursor == null)) {
            return false;
        }
        DataCursor cursor = null;
        if (other instanceof AgoRowCursor) {
            cursor = ((AgoRowCursor)other).m_cursor;
        } else
            if (other instanceof DataCursor) {
                cursor = (DataCursor)other;
        }
        return m_cursor.equals(cursor);
    }
    
    public DataCursor getCursor() {
        return m_cursor;
    }
    
    public boolean gotoFirst() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
        if (this.validateCursor()) {
        	// The pre-change event fires even when the move then fails; the changed event fires
        	// only on a real move.
        	this.cursorPreChange();
        	boolean moved = m_cursor.gotoFirst();
        	if (moved)
        		this.cursorChanged();
        	return moved;
        }
        return false;
    }

    public boolean gotoLast() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
        if (this.validateCursor()) {
        	this.cursorPreChange();
        	boolean moved = m_cursor.gotoLast();
        	if (moved)
        		this.cursorChanged();
        	return moved;
        }
        return false;
    }

    public boolean gotoNext() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
        if (this.validateCursor()) {
        	this.cursorPreChange();
            boolean moved = m_cursor.gotoNext();
        	if (moved)
        		this.cursorChanged();
        	return moved;
        }
        return false;
    }

    public boolean gotoPrevious() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
        if (this.validateCursor()) {
        	this.cursorPreChange();
        	boolean moved = m_cursor.gotoPrevious();
        	if (moved)
        		this.cursorChanged();
        	return moved;
        }
        return false;
    }

    public boolean allowsChildren() {
        if (this.validateCursor()) {
            return m_cursor.allowsChildren();
        }
        return false;
    }

    public boolean hasChildren() {
        if (this.validateCursor()) {
            // Probes for a child and steps back to the parent, so the position is unchanged and no
            // events are fired.
            boolean moved = m_cursor.gotoChildNT();
            if (moved)
            	m_cursor.gotoParent();
            return moved;
        }
        return false;
    }

    public boolean gotoChild() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
        if (this.validateCursor()) {
        	this.cursorPreChange();
            boolean moved = m_cursor.gotoChild();
        	if (moved)
        		this.cursorChanged();
        	return moved;
        }
        return false;
    }

    public boolean gotoParent() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
        if (this.validateCursor()) {
            this.cursorPreChange();
        	boolean moved = m_cursor.gotoParent();
        	if (moved)
        		this.cursorChanged();
        	return moved;
        }
        return false;
    }

	/**
	 * Always reports true and fires the changed event, even if the cursor was already at the root.
	 */
	public boolean gotoRoot() 
	throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
        if (this.validateCursor()) {
            this.cursorPreChange();
            m_cursor.gotoCursor(m_rootcursor);
        	this.cursorChanged();
        	return true;
        }
        return false;
	}

    public Object getProperty(String name) {
        Object value = null;
        if (this.validateCursor()) {
            value = m_cursor.getProperty(name);
        }
        return value;
    }

    public boolean setProperty(String name, Object value) {
        boolean set = false;
        if (this.validateCursor()) {
            set = m_cursor.setProperty(name, value);
        }
        return set;
    }

    public Object getProperty(int index) {
        Object value = null;
        if (this.validateCursor()) {
            value = m_cursor.getProperty(index);
        }
        return value;
    }

    public boolean setProperty(int index, Object value) {
        boolean set = false;
        if (this.validateCursor()) {
            set = m_cursor.setProperty(index, value);
        }
        return set;
    }

	public int getPropertyCount() {
        // -1 signals that no cursor is set.
        int count = -1;
        if (this.validateCursor()) {
            count = m_cursor.getPropertyCount();
        }
        return count;
	}

	public String getPropertyName(int index) {
        return (this.validateCursor()) ? m_cursor.getPropertyName(index) : null;
    }
    
	public int getPropertyIndex(String name) {
        return (this.validateCursor()) ? m_cursor.getPropertyIndex(name) : -1;
    }

    public void delete() {
        if (!this.validateCursor()) return;

        this.cursorPreChange();
        try {
            m_cursor.deleteRow();
        } catch (Exception e) {
            // Propagated to the caller; cursorChanged is not fired for a failed delete.
            throw new AgoApplicationException(e, null, 0);
        }
        this.cursorChanged();
    }

    public void insertBefore() {
        if (!this.validateCursor()) return;

        this.cursorPreChange();
        try {
            m_cursor.insertRowBefore();
        } catch (Exception e) {
            // Propagated to the caller; cursorChanged is not fired for a failed insert.
            throw new AgoApplicationException(e, null, 0);
        }
        this.cursorChanged();
    }

    public void insertAfter() {
        if (!this.validateCursor()) return;

        this.cursorPreChange();
        try {
            m_cursor.insertRowAfter();
        } catch (Exception e) {
            // Propagated to the caller; cursorChanged is not fired for a failed insert.
            throw new AgoApplicationException(e, null, 0);
        }
        this.cursorChanged();
    }

    public void appendChild() {
        if (!this.validateCursor()) return;

        this.cursorPreChange();
        try {
            m_cursor.appendChildRow();
        } catch (Exception e) {
            // As with delete and the inserts, a failure here propagates, and cursorChanged is
            // skipped after cursorPreChange has already fired.
            throw new AgoApplicationException(e, null, 0);
        }
        this.cursorChanged();
    }
    
    public void makePrimaryVersion() {
        if (this.validateCursor()) {
            m_cursor.makePrimaryVersion();
        }
    }

    public int getChildEntryCount() {
        if(!this.validateCursor()) return -1;
    	return m_cursor.getChildEntryCount();
    }

    public int getDisplayEntryNumber() {
        if(!this.validateCursor()) return -1;
    	return m_cursor.getDisplayEntryNumber();
    }

    public void setDisplayEntryNumber(int number) {
        if(!this.validateCursor()) return;
        m_cursor.setDisplayEntryNumber(number);
    }
    
    public AgiRowCursor copy() {
        AgoRowCursor copy;
        try {
            // The shallow clone shares m_rootcursor and m_rowsetsupport with this wrapper, but
            // gets its own copy of the working cursor.
            copy = (AgoRowCursor) super.clone();
            if (m_cursor != null)
                 copy.m_cursor = (DataCursor) m_cursor.copy();
            // The copy starts with no cursor listeners; its first listener creates a fresh support
            // object.
            copy.m_rcsupport = null;
        } catch (CloneNotSupportedException cnse) {
             // Not reached while this class implements Cloneable.
             copy = null;
        }
        return copy;
    }

    
    //--------------------------- Protected Methods ---------------------------
    
    /**
     * Quick check to see if the there is a valid DataCursor that has been set.
     * 
     * @return  Returns true if cursor is set, false otherwise.
     */
    protected boolean validateCursor() {
        if (m_cursor != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Invoked whenever the current row is changed.  It passes that information
     * along to the AgoRowCursorSupport object if it is available.
     */
    protected void cursorChanged() {
        if (m_rcsupport != null) {
            m_rcsupport.fireCursorChanged();
        }
    }
    
    /**
     * Invoked when the current row is about to change.  It passes that
     * information to the AgoRowCursorSupport object if it is available.
     */
    protected void cursorPreChange() {
        if (m_rcsupport != null) {
            m_rcsupport.fireCursorPreChange();
        }
    }
}
