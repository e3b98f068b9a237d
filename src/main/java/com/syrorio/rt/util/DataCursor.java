package com.syrorio.rt.util;

import com.syrorio.rt.event.AgiRowCursorListener;
import com.syrorio.rt.event.AgoRowCursorSupport;
import com.syrorio.rt.event.AgoRowSetSupport;

/**
    An interface to describe a cursor.  The object has a reference to
	a DataStore and an object cursor within that DataStore.  All cursor
	movement and retrieval is done through the DataStore interfaces by
	passing in itself as the cursor parameter.
*/
public class DataCursor implements AgiRowCursor, AgiRowCursorViewSupport, Cloneable
{  
	public static final String BANDNAME = "[Bandname]";
	public static final String ORDINAL = "[_AgOrdinal_]";
	
    // The Datastore for this cursor
    private transient DataStore m_store;

    // The object representing the current location
    private transient Object m_object;

	// cursor listener support
	private transient AgoRowCursorSupport m_rcsupport;

    /**
     * Class Constructor
     * @param	ds		DataStore for this cursor
     */
    public DataCursor( DataStore ds )
    {
        setLocation( ds, null );
    }

    /**
     * Class Constructor
     * @param	ds		DataStore for this cursor
     * @param	c		Cursor for supporting DataStore
     *
     */
    public DataCursor( DataStore ds, Object c )
    {
        setLocation( ds, c );
    }

	/**
	 *	Not Throwing version of GotoChild.
	 */
	final public boolean gotoChildNT()
	{
		try
		{
			return gotoChild();
		}
		catch (com.syrorio.rt.util.AgoApiException e)
		{
			return false;
		}
	}

	/**
	 *	Not Throwing version of gotoFirst.
	 */
	final public boolean gotoFirstNT()
	{
		try
		{
			return gotoFirst();
		}
		catch (com.syrorio.rt.util.AgoApiException e)
		{
			return false;
		}
	}

	/**
	 *	Not Throwing version of gotoLast.
	 */
	final public boolean gotoLastNT()
	{
		try
		{
			return gotoLast();
		}
		catch (com.syrorio.rt.util.AgoApiException e)
		{
			return false;
		}
	}

	/**
	 *	Not Throwing version of gotoNext.
	 */
	final public boolean gotoNextNT()
	{
		try
		{
			return gotoNext();
		}
		catch (com.syrorio.rt.util.AgoApiException e)
		{
			return false;
		}
	}

	/**
	 *	Not Throwing version of gotoPrevious.
	 */
	final public boolean gotoPrevNT()
	{
		try
		{
			return gotoPrevious();
		}
		catch (com.syrorio.rt.util.AgoApiException e)
		{
			return false;
		}
	}

    /**
     * Moves cursor to point to this cursor's child
     * @return  true if the move was successful, else nontrue
     * @see AgoApiException
     */
    final public boolean gotoChild()
		throws AgoSecurityException,
			   AgoTransientSystemException,
			   AgoUnrecoverableSystemException
	{
		// Listeners hear the pre-change event even if the move fails, but cursorChanged fires only
		// on success.
		cursorPreChange();

        boolean b = m_store.gotoChild( this );
		if (b)
			cursorChanged();

		return b;
    }

    /**
     * Moves cursor to point to the first object in this cursor's list
     * @return  true if the move was successful, else nontrue
     * @see AgoApiException
     */
    final public boolean gotoFirst()
		throws AgoSecurityException,
			   AgoTransientSystemException,
			   AgoUnrecoverableSystemException
	{
		cursorPreChange();
        boolean b = m_store.gotoFirst( this );
		if (b)
			cursorChanged();
		return b;
    }

    /**
     * Moves cursor to point to the last object in this cursor's list
     * @return  true if the move was successful, else nontrue
     * @see AgoApiException
     */
    final public boolean gotoLast()
		throws AgoSecurityException,
			   AgoTransientSystemException,
			   AgoUnrecoverableSystemException
	{
		cursorPreChange();
        boolean b = m_store.gotoLast( this );
		if (b)
			cursorChanged();
		return b;
    }

    /**
     * Moves cursor to point to the next object in this cursor's list
     * @return  true if the move was successful, else nontrue
     * @see AgoApiException
     */
    final public boolean gotoNext()
		throws AgoSecurityException,
			   AgoTransientSystemException,
			   AgoUnrecoverableSystemException
	{
		cursorPreChange();
        boolean b = m_store.gotoNext( this );
		if (b)
			cursorChanged();
		return b;
    }

    /**
     * Moves cursor to point to the previous object in this cursor's list
     * @return  true if the move was successful, else nontrue
     * @see AgoApiException
     */
    final public boolean gotoPrevious()
		throws AgoSecurityException,
			   AgoTransientSystemException,
			   AgoUnrecoverableSystemException
	{
   		cursorPreChange();
   		boolean b = m_store.gotoPrev( this );
   		if (b)
			cursorChanged();
		return b;
	}
    
	public boolean gotoRoot()
		throws AgoSecurityException,
			   AgoTransientSystemException,
			   AgoUnrecoverableSystemException
	{
		cursorPreChange();
		boolean b = m_store.gotoRoot(this);
		if (b)
			cursorChanged();
		return b;
	}

    /**
     * Moves cursor to point to the parent of this cursor
     * @return  true if the move was successful, else nontrue
     */
    final public boolean gotoParent()
    {
		cursorPreChange();
        boolean result = m_store.gotoParent( this );
		if (result)
			cursorChanged();
		return result;
    }

	/**
	 * Moves cursor to point to the same position as another cursor
	 * @param	dc		Cursor to move to
	 */
	 final public void gotoCursor(DataCursor dc)
	 {
	 	cursorPreChange();
	 	// The other cursor's store and position are copied; a nested DataCursor position is copied
	 	// rather than shared.
	 	setLocation(dc.m_store, dc.m_object);
	 	cursorChanged();
	 }
		
    /**
     * Checks to see if this cursor points to an object that has children
     * @return  true if this cursor has children
     */
    public boolean hasChildren()
    {
        // Actually moves the cursor and fires listener events both ways; it assumes gotoParent
        // returns to the same row.
        boolean hasChildren = gotoChildNT();

        // if we got the child, let's go back to the parent
        if ( hasChildren )
        {
            gotoParent();
        }

        return hasChildren;
    }

    /**
     * Checks to see if this cursor points to an object that can contain
	 * child objects
     * @return  true if this cursor allows children
     */
    final public boolean allowsChildren()
    {
        return m_store.allowsChildren( this );
    }

    /**
     * Gets the named property of the object pointed to by this cursor.
     * @return  the property value, or null if the name or store is null
     */
    final public Object getProperty( String name )
	{
		// Only this getter guards a null store; the other accessors here dereference m_store
		// directly.
		return (name == null || m_store == null)?null:m_store.getProperty( this, name );
	}

    /**
     * Sets the named property of the object pointed to by this cursor.
     * @param   name The property name
     * @param   value The property value
     * @return  true if the set was successful
     */
    final public boolean setProperty( String name, Object value )
    {
		return (name == null)?false:m_store.setProperty( this, name, value );
    }

    /**
     * Gets the property at the given column of the object pointed to by this cursor.
	 * @param ordinal The column number
     * @return  the property value
     */
    final public Object getProperty( int ordinal )
    {
        return m_store.getProperty( this, ordinal );
    }

    /**
     * Sets the property at the given column of the object pointed to by this cursor.
	 * @param ordinal The column number
     * @param   value The property value
     * @return  true if the set was successful
     */
    final public boolean setProperty( int ordinal, Object value )
    {
		return m_store.setProperty( this, ordinal, value );
    }
    /**
     * Gets the number of properties (columns) of the object pointed to by this cursor.
     * @return  the property count
     */
    final public int getPropertyCount()
    {
        return m_store.getColumnCount( this );
    }

	final public int getColumnCount()
	{
		return m_store.getColumnCount( this );
	}

	final public String[] getColumnDescriptors(int columnNum)
	{
		return m_store.getColumnDescriptors(columnNum);
	}

	final public int getPropertyIndex(String name)
	{
		return m_store.getOrdinalFromName(name, this);
	}
	
	final public String getPropertyName(int ordinal)
	{
		return m_store.getNameFromOrdinal(ordinal, this);
	}

	final public int getOrdinalFromName(String name,DataCursor dctx)
	{
		return m_store.getOrdinalFromName(name, this);
	}
    
	/**
	 * Deletes the row to which the current cursor points.
	 * Any exception that was thrown is squashed.
	 */
	final public void delete()
	{
		// Failures are silently ignored; use deleteRow to see the exception.
		try{
        deleteRow();
		}catch (AgoException e ){}
	}
	
	final public void deleteRow()
		throws AgoException
	{
        m_store.delete( this );
	}

    /**
     * Finds the next cursor from this cursor that points to an object who's
     * default property contains the seek string.
     * @param   seekStr     The string to seek
     * @param   ignoreCase   true if the seek ignores case
     * @return  true if the seek operation was successful
     */
    final public boolean findNext( String seekStr, boolean ignoreCase )
    {
        return m_store.findNext( this, seekStr, ignoreCase );
    }

    /**
     * Gets the maximum number of levels of children in this cursor's datastore
     */
    final public int getLevels()
    {
        return m_store.getLevels();
    }

    /**
     *  Gets the number of entries in the level below this cursor.  if there
     *  are no descendent levels, returns 0.
     */
    final public int getChildEntryCount()
    {
        return m_store.getChildEntryCount( this );
    }

    /**
     *  Gets the number of entries in this level up to this cursor.  The first
     *  entry is entry 0.
     */
    final public int getEntryNumber()
    {
        return m_store.getEntryNumber( this );
    }

    /**
     * Returns the entry number relative to the current entry number, but within
	 * the currently active range.
     *
     */
    public int getDisplayEntryNumber()
    {
        return m_store.getDisplayEntryNumber( this );
    }

    /**
     * Sets the entry number relative to the current entry number, but within
	 * the currently active range.
     *
     */
    public void setDisplayEntryNumber( int i )
    {
        m_store.setDisplayEntryNumber( this, i );
    }

    /**
     *  Inserts a new cursor point before this cursor.
	 *  Any exception that was thrown is squashed.
     */
    final public void insertBefore()
    {
		try{
        insertRowBefore();
		}catch (AgoException e){}
    }

    final public void insertRowBefore()
		throws AgoException
	{
        m_store.insertBefore( this );
	}

    /**
     *  Inserts a new cursor point after this cursor
	 *  Any exception that was thrown is squashed.
     */
    final public void insertAfter()
 	{
		try{
        insertRowAfter();
		}catch (AgoException e){}
   }

    final public void insertRowAfter()
		throws AgoException
	{
        m_store.insertAfter( this );
	}

    final public void appendChild()
 	{
		try{
        appendChildRow();
		}catch (AgoException e){}
   }

    final public void appendChildRow()
		throws AgoException
	{
        m_store.appendChild( this );
	}

	/**
	 * Unwraps DataStoreWrapper layers through their nested cursors until a TableDataStore is
	 * reached; any other store ends the walk silently.
	 */
	public void makePrimaryVersion()
	{
		DataCursor dctx = this;
		DataStore store = dctx.getStore();

		while(true)
		{

			if(store instanceof TableDataStore)
			{
				try
				{
					((TableDataStore)store).makePrimaryVersion(dctx);
				}
				catch (AgoException e)
				{
				}

				return;

			}
			else if(store instanceof DataStoreWrapper)
			{
				Object o = dctx.getObject();
				if(o instanceof DataCursor)
				{
					dctx = (DataCursor)o;
					store = dctx.getStore();

				}
				else
				{
					return;
				}
			}
			else
			{
				// we can't handle it.
				break;

			}

		}

	}

	public AgiRowSetEventProducer getRowSetEventProducer()
	{
		AgoRowSetSupport rss = m_store.getRowSetSupport();
		return (rss == null)?null:rss.getSource();
	}

    final public void setChildDataStore( DataStore childStore )
		throws AgoException
	{
        m_store.setChildDataStore( this, childStore );
	}

    final public void removeChildDataStore()
		throws AgoException
	{
        m_store.removeChildDataStore( this );
	}

    /**
     *  Test to see if this cursor's row is dirty.
     *
     *  @return  true if the cursor exists in the data and is dirty, otherwise false
     */
    final public boolean isDirty()
    {
        return m_store.isDirty( this );
    }

	/**
	 * Check if any contained cursor within this DS is dirty.
	 *
	 * @return true iff any contained cursor is dirty.
	 */
	final public boolean isDataStoreDirty()
	{
		return m_store.isDataStoreDirty();
	}

	/**
	 * Sort the table referenced by this data cursor.
	 *
	 * @param sortSpec the sort specification string
	 */
	final public void sort(String sortSpec)
		throws AgoException
	{
		m_store.sort(this, sortSpec);
	}

	/**
	 * Update any changes to the cursor.
	 */
	final public void update()
		throws AgoException
	{
		m_store.update();
	}

    /**
     * Gets the data store that this cursor represents
     *
     * @return DataStore
     */
    final public DataStore getStore()
    {
        return m_store;
    }

    /**
     *  Get the object that this cursor points to.
     */
    final public Object getObject()
    {
        return m_object;
    }

    /**
     * Sets the object that this cursor points to.
     *
     * @param   obj The object to set
     */
    final public void setObject( Object obj )
    {
		m_object = obj;	
    }

    /**
     * Sets the cursor's current DataStore and object
     *
     * @param   ds  The DataStore for this cursor
     * @param   c   The object that this cursor points to.
     */
    final public void setLocation( DataStore ds, Object c )
    {
        m_store = ds;
		if (c instanceof DataCursor)
		{
			// A nested cursor is copied so later movement of the source cursor cannot move this
			// one.
			m_object = ((DataCursor)c).copy();
		} else {
		    m_object = c;
		}
    }

    /**
     * Sets the cursor's current DataStore and object
     *
     * @param   c The cursor to extract our data store and object
     */
    final public void setLocation( DataCursor c )
    {
        setLocation( c.m_store, c.m_object );
    }

    /**
     *  Gets whether this cursor is pointing to the root object of
     *		the input DataStore
     */
    final public boolean isRoot( DataStore ds )
    {
		return (ds == m_store && m_object == null);
    }
    
    /**
	 *	Some cursors can contain other semantics, for example,
	 *		Virtual Row Cursors.  This method returns a cursor
	 *		to the real cursor that is represented by any
	 *		such indirect cursors.
	 *	This method is used to 'figure out' where we are without
	 *	making any assumptions about the store of this object.
	 *	NOTE: as this method is used in 'equals', it should never
	 *	throw an exception.
     *
     *  @return a cursor to the real cursor which this represents.
     */
    public DataCursor dive()
	{
		// Recurses through wrapper layers to the innermost cursor; an AgoRowCursor is followed
		// through its underlying cursor.
		if (m_object instanceof AgoRowCursor)
		{
			return ((AgoRowCursor) m_object).getCursor().dive();
		}
		else if (m_object instanceof DataCursor)
		{
			return ((DataCursor)m_object).dive();
		}
		else
		{
			return this;
		}
	}

    /**
     *  Determines if the given object is has the same meaning.
     *		Extra checks are made for "real" values.
	 *	NOTE: As this method is used in 'equals', it should never
	 *		throw an exception.
     *
     *  @return if the given object has the same meaning as this one
     */
    public boolean reallyEquals(Object obj)
    {
        if (obj != null && obj instanceof DataCursor)
        {
			DataCursor ap = (DataCursor) obj;
			// Two root cursors are equal only when they share the same store instance.
			if (m_object == null)
			{
				if(ap.m_object != null)
					return false;
				return m_store == ap.m_store;
			}
			else
			{
				// Compares the innermost cursors, so wrappers over the same underlying row count
				// as equal.
				DataCursor d1 = dive(), d2 = ap.dive();
				return (d1.equals(d2));
			}
        }

        return false;
    }

    /**
     * Test two objects for equality.  This always does a comparison using
     * the datastore and cursor associated with this cursor.
     *
     * @param obj Another cursor to compare this object to.
     * @return True if both objects refer to a physical representation of the point.
     */
    public boolean equals(Object obj)
    {
        if (obj != null && obj instanceof DataCursor)
        {
            DataCursor ap = (DataCursor) obj;

            if (m_object == null)
            {
               	if(ap.m_object != null)
               		return false;
            }
            else if (!m_object.equals(ap.m_object))
            {
               	return false;
            }


			return m_store == ap.m_store;

        }
        return false;
    }

    /**
     * Tests whether this cursor is the parent of the given cursor.
     *
     * @param obj Another cursor to compare with this object.
     * @return True iff this cursor is the parent of the parameter, do NOT
     * use a prototype cursor for this or else even a sibling of this might
     * return TRUE!
     */
    public boolean isParentOf(DataCursor obj)
    {
    	if(obj == null){
    		return false;
    	}

    	// Saves the position before the probe move; a nested cursor is copied so gotoParent cannot
    	// alter the saved value.
    	DataStore store = obj.m_store;
    	Object object = obj.m_object;
		if(obj.m_object instanceof DataCursor)
		{
			object = ((DataCursor)obj.m_object).copy();

		}
    	// This temporarily moves obj and fires its listeners; the original position is restored on
    	// the next line.
    	boolean returnValue = obj.gotoParent() && equals(obj);

    	obj.setLocation(store, object);
    	return returnValue;
    }

    /**
     * Returns the hashcode of the contained object, or -1 if there is none.
     * This is consistent with the equals method.
     *
     * @return hashcode.
     */
    public int hashCode()
    {
    	// Uses only the object, not the store, which stays consistent with equals because equal
    	// cursors have equal objects.
    	if(m_object != null)
    	{
    		return m_object.hashCode();
    	}

    	return -1;
    }

    /**
     * Returns a copy of this cursor.  This creates a clone of the cursor
     * object and lets the datastore copy the contained object.  Listeners
     * are not copied.
     *
     * @return A memory copy of this cursor.
     */
    public AgiRowCursor copy()
    {
        return copyCursor();
    }

    public DataCursor copyCursor()
    {
        try
        {
            // A shallow clone shares m_object until the store's copyObject replaces it with its
            // own copy.
            DataCursor dc = (DataCursor) clone();

            if (m_store != null)
            {
                m_store.copyObject(dc); // copy the contained object.
            }

            // The copy starts with no listeners so events on it do not reach the original's
            // listeners.
            dc.m_rcsupport = null;

            return dc;
        }
        catch( Exception ex )
        {
            // Any failure, including one from copyObject, gives null instead of an exception.
            return null;
        }
    }


	public final void signalEvent(Object eobj)
	{
		Assert.condition("Bad code.");
	}

	//	Dump a cursor for debugging.
	public String dumpCursor()
	{
		String ret;
		String del = "DataCursor - Store= ";
		
		if (m_store == null)
		{
			ret = del + "null";
		}
		else
		{
			ret = del + m_store.toString();
		}

		del = "\n  Obj= ";
		
		if (m_object instanceof DataCursor)
			ret += del + ((DataCursor)m_object).dumpCursor();
		else
		{
			if (m_object != null)
				ret += del + m_object.toString();
			else
				ret += del + "null";
		}

		return ret;
	}

	public void addAgiRowCursorListener(AgiRowCursorListener l)
	{
		if (m_rcsupport == null)
			m_rcsupport = new AgoRowCursorSupport(this);

		m_rcsupport.addRowCursorListener(l);
	}

	public void removeAgiRowCursorListener(AgiRowCursorListener l)
	{
		if (m_rcsupport != null)
			m_rcsupport.removeRowCursorListener(l);
	}
	
	private void cursorChanged()
	{
		if (m_rcsupport != null)
		{
			m_rcsupport.fireCursorChanged();
		}
	}
	
	private void cursorPreChange()
	{
		if (m_rcsupport != null)
		{
			m_rcsupport.fireCursorPreChange();
		}
	}
}
