/*
 * Adapts an AgiRowCursor to the DataStore API: each DataCursor handed in carries an AgiRowCursor
 * as its object, validate pulls that object out, and the navigation, property and edit calls are
 * forwarded to it. A DataCursor with no object stands for the root, served by a copy of m_root.
 * The store also listens to the row cursor and its row set producer, and turns each row set event
 * into a DataStore broadcast with a numeric code, wrapping the event's row cursor in a fresh
 * DataCursor via the private getCursor.
 */
package com.syrorio.rt.util;

import com.syrorio.rt.event.AgiRowCursorListener;
import com.syrorio.rt.event.AgiRowSetListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.event.AgoPropertyChangeEvent;

/**
 * An updateable DataStore implementation based on AgiRowCursor.  This is an
 * open-ended store that can be used to access any implemented AgiRowCursor.
 */
public class AgoRowCursorStore extends DataStore implements AgiRowCursorListener, AgiRowSetListener {
	/**
	 * Copy of the constructor's cursor; the template for empty DataCursors, the column lookup and
	 * the parent check that returns a cursor to the root.
	 */
	private AgiRowCursor m_root;
	
	/**
	 * Cap on the rows counted by getChildEntryCount's walk.
	 */
	private static final int MAX_COUNT = 200; 
	
	public AgoRowCursorStore(AgiRowCursor cursor) {
		// When the cursor is an AgoRowCursor, copy clears its cursor listener support, so the
		// listener added next is registered on this copy only.
		m_root = cursor.copy();
		m_root.addAgiRowCursorListener(this);
		
		// An AgoRowCursor returns null here until it has row set support, and then no row set
		// listener is added.
		AgiRowSetEventProducer parent = m_root.getRowSetEventProducer();
		if (parent != null)
			parent.addAgiRowSetListener(this);
	}
	
	public AgiRowCursor getSource() {
		return m_root;
	}
	
	/**
	 * Returns the AgiRowCursor on the DataCursor or, for an empty one, a fresh copy of m_root that
	 * is not stored on the DataCursor here.
	 */
	private AgiRowCursor validate(DataCursor cursor){
        // If the cursor is null, or not from this DataStore, throw an exception.
        if (cursor == null)  Assert.condition("Invalid DataCursor (cannot be null)");
        if (cursor.getStore() != this) Assert.condition("DataCursor not from this DataStore");
        AgiRowCursor csr = (AgiRowCursor) cursor.getObject();
        
        // If the cursor points to nothing, make it point to the root
        if (csr == null) {
        	csr = m_root.copy();
        }
        return csr;
    }
    
	@Override
	public boolean gotoChild(DataCursor cursor) {
		AgiRowCursor rows = this.validate(cursor);
		try {
			// An empty cursor stands for the root, so its children are reached with gotoFirst,
			// which also stores the row cursor.
			if (cursor.getObject() == null)
				return gotoFirst(cursor);
			return rows.gotoChild();
		} catch (AgoException e) {
			return false;
		}
	}

	@Override
    public boolean gotoParent(DataCursor cursor) {
		// Only a store without m_parentStore handles parents itself; otherwise the DataStore
		// handling is used.
		if (m_parentStore==null) {
			boolean rv = false;
			AgiRowCursor rows = (AgiRowCursor) cursor.getObject();
			if (rows != null) {
				try {
					rv = rows.gotoParent();
					// A failed move, or one that lands on m_root, clears the DataCursor's object
					// so it is back in the empty root state that validate and gotoChild expect.
					if (!rv || rows.equals(m_root)) {
						cursor.setLocation(this, null);
					}
				} catch (Exception e) {
				}
			}
			return rv;
		}
		return super.gotoParent(cursor);
	}

	@Override
	public boolean gotoFirst(DataCursor cursor) 
	throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
		AgiRowCursor rows = this.validate(cursor);
		if (rows == null) {
			rows = m_root.copy();
		}
		// The moved cursor is stored only on success, so a failed gotoFirst on an empty DataCursor
		// leaves it empty.
		boolean moved = rows.gotoFirst();
		if (moved) {
			cursor.setObject(rows);
		}
		return moved;
	}

	@Override
	public boolean gotoLast(DataCursor cursor) 
	throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException{
		AgiRowCursor rows = this.validate(cursor);
		if (rows == null) {
            rows = m_root.copy();
        }
		boolean moved = rows.gotoLast();
		if (moved) {
            cursor.setObject(rows);
        }
        return moved;
	}

	@Override
	public boolean gotoNext(DataCursor cursor) 
	throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException{
		AgiRowCursor rows = this.validate(cursor);
		// For an empty DataCursor this moves an unstored root copy, so the DataCursor itself stays
		// empty whatever is returned.
		return (rows != null) ? rows.gotoNext() : false;
	}

	@Override
	public boolean gotoPrev(DataCursor cursor) 
	throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException{
		AgiRowCursor rows = this.validate(cursor);
		return (rows != null) ? rows.gotoPrevious() : false;
	}

	@Override
    public boolean allowsChildren(DataCursor cursor) {
		AgiRowCursor rows = this.validate(cursor);
		if (rows == null) {
			// The root itself can be used here without copying, since allowsChildren does not move
			// it.
			rows = m_root;
        }
		return rows.allowsChildren();
	}
	
	public Object getProperty(DataCursor cursor, String name) {
		Object value = null;
		AgiRowCursor rows = this.validate(cursor);
        if (rows != null) {
            value = rows.getProperty(name);
        }
        return value;
    }

	public Object getProperty(DataCursor cursor, int columnNumber) {
        Object value = null;
        AgiRowCursor rows = this.validate(cursor);
        if (rows != null) {
            value = rows.getProperty(columnNumber);
        }
        return value;
    }

	public boolean setProperty(DataCursor cursor, String name, Object value) {
		AgiRowCursor rows = this.validate(cursor);
		if (rows == null) {
            return false;
		}
		boolean updated = rows.setProperty(name, value);
		return updated;
	}

    public boolean setProperty(DataCursor cursor, int columnNumber, Object value) {
    	AgiRowCursor rows = this.validate(cursor);
        if (rows == null) {
            return false;
        }
        boolean updated = rows.setProperty(columnNumber, value);
        return updated;
    }

	public int getColumnCount(DataCursor cursor) {
		AgiRowCursor rows = this.validate(cursor);
		return (rows == null) ? 0 : rows.getPropertyCount();
	}

	public int getOrdinalFromName(String colName, DataCursor cursor) {
		// The index is looked up on m_root, so the cursor argument plays no part.
		return m_root.getPropertyIndex(colName);
	}

	public void delete(DataCursor cursor) throws AgoException {
		AgiRowCursor rows = this.validate(cursor);
        if (rows != null) {
            rows.delete();
        }
	}

	public void insertBefore(DataCursor cursor) throws AgoException {
		AgiRowCursor rows = this.validate(cursor);
		if (rows != null) {
            rows.insertBefore();
        }
	}

	public void insertAfter(DataCursor cursor) throws AgoException {
		AgiRowCursor rows = this.validate(cursor);
		if (rows != null) {
            rows.insertAfter();
        }
	}

	public void appendChild(DataCursor cursor) throws AgoException {
		AgiRowCursor rows = this.validate(cursor);
		if (rows != null) {
            rows.appendChild();
        }
	}
	
	protected void copyObject(DataCursor cursor) {
		AgiRowCursor rows = this.validate(cursor);
		if (rows != null) {
            // Replaces the AgiRowCursor on the DataCursor with a copy of it, so the two
            // DataCursors no longer hold the same object.
            cursor.setObject(rows.copy());
        }
    }

	/**
	 * @todo	Find a way to cache this result, or return a DataCursor and
	 * 			allow for the AgiRowCursor to be copied, and the real amount
	 *			returned to a cached location.
	 */
	public int getChildEntryCount(DataCursor cursor) {
		int numChildren = 0;
		AgiRowCursor rows = this.validate(cursor);
		// A view-supporting cursor supplies the count directly; other cursors are counted by
		// walking.
		if (rows instanceof AgiRowCursorViewSupport) {
			return ((AgiRowCursorViewSupport)rows).getChildEntryCount();
		}
		
		// Walks a copy so the caller's DataCursor is not moved by the count.
		DataCursor curs = cursor.copyCursor();
        if (curs.gotoFirstNT()) {
            do {
                numChildren++;
                if (numChildren == MAX_COUNT) {
                	// A negative count means at least MAX_COUNT children
                	return ~MAX_COUNT + 1;
                }
            } while (curs.gotoNextNT());
        }
        return numChildren;
	}

	public int getDisplayEntryNumber(DataCursor cursor) {
		AgiRowCursor rows = this.validate(cursor);
        if (rows instanceof AgiRowCursorViewSupport) {
            return ((AgiRowCursorViewSupport)rows).getDisplayEntryNumber();
        }
        // -1 when the row cursor has no view support.
        return -1;
	}

	public void setDisplayEntryNumber(DataCursor cursor, int dispNum) {
		AgiRowCursor rows = this.validate(cursor);
        if (rows instanceof AgiRowCursorViewSupport) {
            ((AgiRowCursorViewSupport)rows).setDisplayEntryNumber(dispNum);
        }
	}

	// ------------------------------ AgiRowCursorListener ------------------------------

	public void cursorChanged(AgoPropertyChangeEvent evt){}
    /**
     * Cursor movement events are received but not acted on.
     */
    public void cursorPreChange(AgoPropertyChangeEvent evt){}
    
    /**
     * All of these callbacks are simply coming to here and being notified of
     * a generic change at that row.  What is most important is that the
     * first step is to map the cursor coming in with this call to something
     * that will work with the DataStore class.
     */
	public void rowDataChanged(AgoPropertyChangeEvent evt) {
		// The event's row cursor is attached to a new DataCursor of this store so DataStore
		// listeners can read the row.
		DataCursor curs = this.getCursor(evt.getRowCursor());
		AgDataChangedInfo info;
		int ordinal = evt.getColumnIndex();
		String name = evt.getPropertyName();
		Object oldValue = evt.getOldValue();
		Object newValue = evt.getNewValue();
		// A column index of -1 means the event identifies the column by property name only.
		if (ordinal == -1) {
			info = new AgDataChangedInfo(curs, name, oldValue, newValue);
		} else {
			info = new AgDataChangedInfo(curs, ordinal, oldValue, newValue);
		}
		this.broadcast(3, info);
	}
	
	public void rowPreDelete(AgoEvent evt) {
        DataCursor curs = this.getCursor((AgiRowCursor) evt.getArgument());
        this.broadcast(1, curs);
    }
    
    public void rowDeleted(AgoEvent evt) {
        DataCursor curs = this.getCursor((AgiRowCursor) evt.getArgument());
        this.broadcast(2, curs);
    }
    
    public void rowPreInsert(AgoEvent evt) {
    	// Element 0 holds the row cursor and is replaced by its DataCursor; the other elements go
    	// out unchanged.
    	Object[] args = ((Object[]) evt.getArgument()).clone();
    	AgiRowCursor cursor = (AgiRowCursor) args[0];
        DataCursor curs = this.getCursor(cursor);
        // Writes into a copy of the event's array, so later readers of that event still see the
        // row cursor.
        args[0] = curs;
        this.broadcast(8, args);
    }
    
    public void rowInserted(AgoEvent evt) {
        DataCursor curs = this.getCursor((AgiRowCursor) evt.getArgument());
        this.broadcast(4, curs);
    }
    
    public void dataReloaded(AgoEvent evt) {
        this.broadcast(5, null);
    }
    
    public void dataReceivedAsync(AgoEvent evt) {
        this.broadcast(6, null);
    }

	  // ----------------------------- Private Methods --------------------------------
	 
	 private DataCursor getCursor(AgiRowCursor rows) {
		 // The row cursor is attached as is, not copied, so listeners see the event's own row
		 // cursor.
		 DataCursor cursor = this.getCursor();
		 cursor.setObject(rows);
		 return cursor;
	 }

}
