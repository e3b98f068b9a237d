package com.syrorio.rt.util;

import com.syrorio.rt.event.AgiPrivateEventProducer;
import com.syrorio.rt.event.AgiPrivateListener;
import com.syrorio.rt.event.AgiRowSetListener;
import com.syrorio.rt.event.AgoPrivateSupport;
import com.syrorio.rt.event.AgoRowSetSupport;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * <code>DataStore</code> uses the DataCursor object to traverse
 * the tree objects used for data persistence.
 * <p>
 * <code>DataStore</code> is the base class for performing data access and
 * navigation.  A DataStore holds what is generically referred to as a
 * data source, abstracted into a tree representation.
 * <p>
 * As with a tree, a DataStore has a root in a navigation sense.
 * <code>gotoChild()</code> moves to the first child of the current position.
 * <code>gotoFirst()</code> and the rest of the navigation methods are relative
 * to the parent node of the current object.  Each navigation call
 * returns a boolean indicating if it was successful.
 *
 * @see DataCursor
 */
public abstract class DataStore implements AgiPropertyBag, AgiPrivateEventProducer,
                                           AgiRowSetEventProducer
{

    // External Row set events
    public static final int DATA_ROW_PRE_DELETE = 1;  // AgiRowCursor
    public static final int DATA_ROW_DELETED    = 2;  // AgiRowCursor
    public static final int DATA_ROW_MODIFIED   = 3;  // AgDataChangedInfo
    public static final int DATA_ROW_INSERTED   = 4;  // AgiRowCursor
    public static final int DATA_RELOADED      = 5;   // None
    // Private events
    public static final int DATA_ASYNC_ARRIVAL   = 6; // None
    public static final int PARENT_EVENT   = 7;       // Object[2]: Integer event type followed by the data for that event
    public static final int DATA_ROW_PRE_INSERT = 8; // Object[] with the row
    
    // RowSet management
    private AgoRowSetSupport m_rowsetsupport;
    
    /**
     * Add an <code>AgiRowSetListener</code>
     * @param list A row set listener to add
     */
    public void addAgiRowSetListener(AgiRowSetListener list)
    {
      getRowSetSupport().addRowSetListener(list);
    }

    /**
     * Get the row set support object, creating it if needed.
     * @return AgoRowSetSupport
     */
    public AgoRowSetSupport getRowSetSupport()
    {
      if(m_rowsetsupport == null)
        m_rowsetsupport = new AgoRowSetSupport(this);
      return(m_rowsetsupport);
    }
    
    /**
     * Set the row set support object
     * @param rss A RowSetSupport
     */
    public void setRowSetSupport(AgoRowSetSupport rss)
    {
      m_rowsetsupport = rss;
    }

    /**
     * Remove an <code>AgiRowSetListener </code>
     * @param list A row set listener to remove
    */
    public void removeAgiRowSetListener(AgiRowSetListener list)
    {
      if(m_rowsetsupport != null)
        m_rowsetsupport.removeRowSetListener(list);
    }


    // Private Events Support
    private AgoPrivateSupport m_privatesupport = new AgoPrivateSupport(this);


    /**
     * This fires a private event, and the matching row set event if row set support exists.
     * @param evt The event type to fire, one of the int constants defined at the top of this file.
     * @param info information about this event. (like the cursor or property name)
     * @return the result of firing the private event.
     */
    public boolean firePrivateEvent(int evt, Object info)
    {
    	// Private listeners are always notified first; row set listeners only when row set support
    	// has been created.
    	boolean retVal = m_privatesupport.firePrivateEvent(evt, info);
    	
    	// Check if we need to fire row set events
        if(m_rowsetsupport == null)
        	return (retVal);
        
        // Each case casts info to the type listed beside the event constants; passing another type
        // raises ClassCastException.
        switch(evt)
        {
          case DATA_ROW_PRE_DELETE :
          {
            m_rowsetsupport.fireRowPreDelete((AgiRowCursor)info);
            break;
          }
          case DATA_ROW_DELETED :
          {
            m_rowsetsupport.fireRowDeleted((AgiRowCursor)info);
            break;
          }
          case DATA_ROW_MODIFIED :
          {
        	  AgDataChangedInfo dcinfo = (AgDataChangedInfo)info;
        	  // A null change info fires no row set event, though private listeners were already
        	  // notified.
        	  if (dcinfo != null)
        	  {
        		  String prop = dcinfo.getProperty();
        		  DataCursor dc = dcinfo.getCursor();
        		  // A change with no property name is reported by column number instead.
        		  if (prop == null) 
        			  m_rowsetsupport.fireRowDataChanged(dc, dcinfo.getColumn(), dcinfo.getOldValue(), dcinfo.getNewValue());					  
        		  else				  
        			  m_rowsetsupport.fireRowDataChanged(dc, prop, dcinfo.getOldValue(), dcinfo.getNewValue());
        	  }					  
              break;
          }
          case DATA_ROW_INSERTED :
          {
            m_rowsetsupport.fireRowInserted((AgiRowCursor)info);
            break;
          }
          case DATA_RELOADED:
          {
            m_rowsetsupport.fireDataReloaded();
            break;
          }
          case DATA_ASYNC_ARRIVAL:
          {
            m_rowsetsupport.fireDataReceivedAsync();
            break;
          }
          case DATA_ROW_PRE_INSERT:
          {
        	m_rowsetsupport.fireRowPreInsert((Object[])info);
        	break;
          }  
          // PARENT_EVENT has no row set counterpart and reaches only private listeners.
          default:
            
          break;  
        }    		
    	
    	return (retVal);
    }
    
    
    /**
     * Posts a private event for this data store.
     * @param evt Event type.
     * @param info Information about what's changed.
     * @see #firePrivateEvent(int, Object)
     */
    public void postPrivateEvent(int evt, Object info)
    {
      // Unlike firePrivateEvent, this goes through the static helper and does not touch row set
      // listeners here.
      AgoPrivateSupport.postPrivateEvent(this, evt, info);
    }


    /**
     * Add an <code>AgiPrivateListener</code>
     * @param list A private listener to add
    */
    public void addAgiPrivateListener(AgiPrivateListener list)
    {
    	m_privatesupport.addPrivateListener(list);
    }

    /**
     * Remove <code>AgiPrivateListener</code>
     * @param list A private listener to remove
     */
    public void removeAgiPrivateListener(AgiPrivateListener list)
    {
    	m_privatesupport.removePrivateListener(list);
    }

    /**
     * Copies listeners from this datastore to another.
     * @param ds DataStore to copy listeners to.
     */
    protected void copyListenersTo(DataStore ds)
    {
      // Only private listeners are copied; row set listeners stay with this store.
      m_privatesupport.copyListenersTo(ds.m_privatesupport);
    }
    
    public static final String DS_AGGR_PROP     = "AGGR";

    // data members
    /** Reference to the parent DataStore of this DataStore. <i>(null when root Data Store)</i> */
    DataStore m_parentStore;

    /** Contains the DataObject of the parent data store -- only used when m_parentStore is NOT null. */
    Object    m_parentObject;

    private Hashtable m_properties;

    /**
     * When true, broadcast neither fires locally nor propagates to the parent.
     */
    private boolean m_nobcast;

    /**
     * Constructs a new DataStore with parent location set to null.
     * The location in the data store object can be explicitly set using the
     * <code>setLocation(DataStore store, Object obj)</code> method.
     */
    public DataStore()
    {
    	m_parentStore = null;
    }
    
    /**
     * Constructs a new DataStore with parent location set to that of the passed in DataCursor.
     * @param cursor The parent position used to initialize the data store.
     */
    public DataStore(DataCursor cursor)
    {
    	// A null cursor leaves this store as a root with no parent object.
    	if (cursor == null)
            m_parentStore = null;    		
    	else	
    		setLocation(cursor.getStore(),cursor.getObject());
    }
    
    /** Stops broadcasting on this level. */
    protected void disableBroadcast()
    {
      m_nobcast = true;
    }
    
    /** Lets broadcasting continue on this level. */
    protected void enableBroadcast()
    {
      m_nobcast = false;
    }

    /** Fires an event on this level and, when there is a parent store, propagates it upward.
        <br>Row insert, delete, modify and reload events are also reported to the parent
        as a modification of the parent object, followed by a <code>DataStore.PARENT_EVENT</code>
        carrying the original event type and data.
    */
    protected void broadcast(int type, Object info)
    {
      // Discontinue broadcast at this level?
      if ( !m_nobcast )
      {
        // Event at this level.
        firePrivateEvent(type, info);

        // Promote
        if ( null != m_parentStore )
        {
          // Structural changes in a child store mark the parent entry as modified, so parent
          // listeners see the owning row change; column -1 and null values mean no single column
          // is named.
          if ( type == DataStore.DATA_ROW_INSERTED ||
               type == DataStore.DATA_ROW_DELETED  ||
               type == DataStore.DATA_ROW_MODIFIED ||
               type == DataStore.DATA_RELOADED )
          {
            // A fresh parent cursor is used so no caller's cursor is moved.
            DataCursor cursor = m_parentStore.getCursor();
            cursor.setObject(m_parentObject);
            // The parent object has changed.
            m_parentStore.broadcast(DataStore.DATA_ROW_MODIFIED, new AgDataChangedInfo(cursor,-1,null,null));
          }
          // PARENT_EVENT must be last
          Object[] x = new Object[2];
          // PARENT_EVENT is sent after the modification event, so parent listeners see the row
          // change before the wrapped child event.
          x[0] = new Integer(type);
          x[1] = info;
          m_parentStore.broadcast(DataStore.PARENT_EVENT, x);
        }
      } // m_nobcast
    } 

    /**
     * Navigates cursor to its parent.
     * <i><b>Note:</b> <code>cursor</code> will be set to <code>gotoRoot</code> if current DataStore is the
     * most parent.</i>
     * @param cursor A cursor to navigate from and put on parent object if exists.
     * @return true if parent cursor is gotten or root cursor is gotten.
     * @see #setChildDataStore(DataCursor, DataStore)
     * @see #gotoRoot(DataCursor)
     */
    public boolean gotoParent(DataCursor cursor)
    {
        // If we are currently at the top (i.e. no parent), go to the root
        if (m_parentStore == null)
          return gotoRoot(cursor);

        // Now set the parent DS and the parent object (which will be
        // "this" level's data store).
        cursor.setLocation(m_parentStore, m_parentObject);
        return true;
    }

    /**
     * Navigates cursor to the root object.
     * @param cursor A cursor to navigate from and put on root object to if not already on it.
     * @return false if cursor is already on root object else true.
     */
    public boolean gotoRoot(DataCursor cursor)
    {
        // Returning false here lets callers tell that the cursor did not move.
        if (cursor.isRoot(this))
           return false;

        cursor.setLocation(this, null);
        return true;
    }

    /**
     * Navigates cursor to its first child, getting or creating the child data store, and calls <code>gotoNextNT()</code> on it.
     * @param cursor A cursor to take position on first child.
     * @return false if no child <code>DataStore</code> can be gotten or created, else the result of moving onto its first entry.
     * @throws AgoSecurityException when user doesn't have permission to read a table
     * @throws AgoTransientSystemException when transient system error happens
     * @throws AgoUnrecoverableSystemException when unrecoverable error happens
     */
    public boolean gotoChild(DataCursor cursor) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
        DataStore store;

        // See if we are already cursored onto a child data-source
        if ((store = getChildDataStore(cursor)) == null)
        {
            // We need to create a data-source
            try
            {
                // Creation failures of any AgoException, including the default not-supported
                // exception, are reported as false rather than thrown.
                store = createChildDataStore(cursor);
                if (store == null)
                    return false;
            }catch (AgoException sse)
            {
                return false;
            }
        }

        // Put the cursor on the child object (if the data store is of rows, the child object is null).
        cursor.setLocation(store, null);

        // The child is entered before its first entry, so gotoNextNT lands on the first one; false
        // means the child is empty.
        return cursor.gotoNextNT();
    }

    /**
     * Retreives the child DataStore at cursor if there is one.
     * @param cursor Position of cursor.
     * @return the child <code>DataStore</code>, or null if there is none.
     */
    protected DataStore getChildDataStore(DataCursor cursor) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
        return null;
    }

    /**
     * Creates a new <code>DataStore</code> and returns it.
     * @param cursor Cursor class used to marker the data source's cursor for the newly created DataStore.
     * @return <code>DataStotre</code> class newly created containing a data source.
     * @see #setChildDataStore(DataCursor, DataStore)
     * @throws AgoException when not supported.
     */
    public DataStore createChildDataStore(DataCursor cursor) throws AgoException
    {
        throw new AgoNotSupportedException();
    }

    /**
     * Returns the corresponding <code>DataCursor</code> class relative to this <code>DataStore</code> class.
     * @return DataCursor correspond to this DataStore.
     * @see DataCursor
     */
    public DataCursor getCursor()
    {
        return new DataCursor(this);
    }


    /**
     * Get an Aggregate cache.
     * @param aggregateId This is the aggregate ID key (Example: "SUM")
     * @return the aggregate data
     */
    public Object getAggrCache(String aggregateId)
    {
      // Index 1 of the stored pair holds the cache, index 0 the ordinals; see setAggrCache.
      return(getAggrObject(aggregateId,1));
    }
  
    /**
     * Get an Aggregate ordinals.
     * @param aggregateId This is the aggregate ID key (Example: "SUM")
     * @return the aggregate ordinals used to generate the data
     */
    public Object getAggrOrdinals(String aggregateId)
    {
      return(getAggrObject(aggregateId,0));
    }
  
    /**
     * Get the Aggregrate cache object or null if not there.
     */
    public Object getAggrCache()
    {
      return(getProperty(DS_AGGR_PROP));
    }
    
  
    
    /** 
     * Sets an Aggrgate cache result.
     * @param aggregateId This is the aggregate ID key (Example: "SUM")
     * @param aggrCache The aggregate cache result
     * @param aggrOrdinals The ordinal descriptors
     */
    public void setAggrCache(String aggregateId, Object aggrCache, int aggrOrdinals[])
    {
       // The map is stored as a property, so it is shared by every aggregate ID on this store.
       HashMap hm = (HashMap)getProperty(DS_AGGR_PROP);
       if(hm == null)
         hm = new HashMap();
       Object[] ao = new Object[2];
       ao[0] = aggrOrdinals;
       ao[1] = aggrCache;
       // An existing entry for the same ID is replaced together with its ordinals.
       hm.put(aggregateId,ao);
       // Storing again is needed only when the map was just created, but is harmless otherwise.
       setProperty(DS_AGGR_PROP,hm);
    }

    /** 
     * Clears the aggregate cache for a specific ordinal 
     * @param ordinal The ordinal to purge for caches that have it.  
     *                -1 purges all caches. Caches whose only ordinal is -1 are purged for any ordinal;
     *                caches whose only ordinal is -2 are purged only by -1.
     */    
    public void clearAggrCache(int ordinal)
    {
      HashMap hm = (HashMap)getProperty(DS_AGGR_PROP);
      
      if(hm == null)
        return;
        
      Set s = hm.keySet();
      int ss = s.size();
      Iterator it = s.iterator();
      // Iterates by the size taken up front; entries are only overwritten, not added, so the count
      // stays valid.
      for(int x = 0; x < ss; ++x)
      {
        String aggregateId = (String)it.next();
        Object[] ao = (Object[])hm.get(aggregateId);
        if(ao != null)
        {

          int ords[] = (int[])ao[0];
          // Example: ords {2,5} is cleared by ordinal 5 or -1; ords {-1} by any ordinal; ords {-2}
          // only by -1.
          if(ordinal == -1 ||
             (ords.length == 1 && ords[0] == -1) )
          {
            // Only the cache value is dropped; the ordinals remain so the entry can be refilled.
            ao[1] = null;
            hm.put(aggregateId,ao);
          }
          else if(!(ords.length == 1 && ords[0] == -2))
          {
            for(int y = 0; y < ords.length; ++y)
            {
              if(ords[y] == ordinal)
              {
                ao[1] = null;
                hm.put(aggregateId,ao);
                break;
              }
              else if(ords[y] == -1)
              {
                ao[1] = null;
                hm.put(aggregateId,ao);
                break;
              }
            } // for(ords)
          } // end else
        } // if(ao != null)
      }    
    }
    
    private Object getAggrObject(String aggregateId, int index)
    {
      Object o = null;
      HashMap hm = (HashMap)getProperty(DS_AGGR_PROP);
      if(hm != null)
      {
        Object[] ao = (Object[])hm.get(aggregateId);
        if(ao != null)
          o = ao[index];
      }
      return(o);
    }

    /**
     * Navigates cursor to the first entry. Not supported by this base class.
     * @param cursor A cursor to take position on the first entry.
     * @return true if the first entry exists and is navigable.
     * @see #gotoLast(DataCursor)
     * @see #gotoNext(DataCursor)
     * @see #gotoPrev(DataCursor)
     * @throws AgoSecurityException when user doesn't have permission to read a table
     * @throws AgoTransientSystemException when transient system error happens
     * @throws AgoUnrecoverableSystemException when unrecoverable error happens
     */
    public boolean gotoFirst(DataCursor cursor) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
      // The base store has no entries to navigate; subclasses must override every goto method they
      // support.
      throw new AgoUnrecoverableSystemException(UtilStrings.getString(UtilStrings.STR_NOT_IMPLEMENTED));
    }

    /**
     * Navigates cursor to the last entry. Not supported by this base class.
     * @param cursor A cursor to take position on the last entry.
     * @return <i>true</i> if the last entry exists and is navigable.
     * @see #gotoFirst(DataCursor)
     * @see #gotoNext(DataCursor)
     * @see #gotoPrev(DataCursor)
     * @throws AgoSecurityException when user doesn't have permission to read a table.
     * @throws AgoTransientSystemException when transient system error happens.
     * @throws AgoUnrecoverableSystemException when unrecoverable error happens.
     */
    public boolean gotoLast(DataCursor cursor) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
      throw new AgoUnrecoverableSystemException(UtilStrings.getString(UtilStrings.STR_NOT_IMPLEMENTED));
    }

    /**
     * Navigates cursor to the next entry. Not supported by this base class.
     * @param cursor A cursor to take position on the next entry.
     * @return true if the next entry exists and is navigable.
     * @throws AgoSecurityException when user doesn't have permission to read a table
     * @throws AgoTransientSystemException when transient system error happens
     * @throws AgoUnrecoverableSystemException when unrecoverable error happens
     */
    public boolean gotoNext(DataCursor cursor) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
      throw new AgoUnrecoverableSystemException(UtilStrings.getString(UtilStrings.STR_NOT_IMPLEMENTED));
    }

    /**
     * Navigates cursor to the previous entry. Not supported by this base class.
     * @param cursor A cursor to take position on the previous entry.
     * @return true if the previous entry exists and is navigable.
     * @throws AgoSecurityException when user doesn't have permission to read a table
     * @throws AgoTransientSystemException when transient system error happens
     * @throws AgoUnrecoverableSystemException when unrecoverable error happens
     */
    public boolean gotoPrev(DataCursor cursor) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
      throw new AgoUnrecoverableSystemException(UtilStrings.getString(UtilStrings.STR_NOT_IMPLEMENTED));
    }

    /**
     * Returns true  if this data store can have children.
     * @param cursor Position of cursor in DataStore.
     * @return boolean return true if this data store can have children.
     */
    public boolean allowsChildren(DataCursor cursor)
    {
       return true;
    }

//______________________________ Column Ops _______________________________//
    /**
     * Gets a named property of the entry at <code>cursor</code>.
     * @param cursor Provides position to isolate a data contained object.
     * @param propertyName Name of property to get.
     * @return the property value.
     */
    public Object getProperty(DataCursor cursor, String propertyName)
    {
        return null;
    }

    /**
     * Gets an indexed property of the entry at <code>cursor</code>.
     * @param cursor Provides position to isolate a data contained object.
     * @param i Zero based property index.
     * @return the property value.
     */
    public Object getProperty(DataCursor cursor, int i)
    {
       return null;
    }

    /**
     * Sets a named property of the entry at <code>cursor</code> to a <code>value</code>.
     * @param cursor Provides position to isolate a data contained object.
     * @param propertyName Name of column to set.
     * @param value Value to set on data contained object.
     * @return true if the property was set.
     */
    public boolean setProperty(DataCursor cursor, String propertyName, Object value)
    {
       return false;
    }

    /**
     * Sets an indexed property of the entry at <code>cursor</code> to a <code>value</code>.
     * @param cursor Provides position to isolate a data contained object.
     * @param i Zero based property index to set.
     * @param value Value to set on data contained object.
     * @return true if the property was set.
     */
    public boolean setProperty(DataCursor cursor, int i, Object value)
    {
        return false;
    }

    /**
     * Returns the number of columns of the top object in a data source.
     * @param cursor Cursor pointing to a DataStore Object.
     * @return The number of columns of the top object of a data source.
     */
    public int getColumnCount(DataCursor cursor)
    {
        return 0;
    }

    /**
     * Retrieves all descriptors of associated column.
     * @param col The column index associated to column.
     * @return An array of all possible values ordered by descriptor type.
     */
    public String[] getColumnDescriptors(int col)
    {
        return null;
    }

    /**
     * Retrieves the ordinal value of the specified column.
     * @param name Column name of column to get ordinal from.
     * @param cursorPosition Position of the cursor.
     * @return Ordinal order of column.
     */
    public int getOrdinalFromName(String name, DataCursor cursorPosition)
    {
        return 0;
    }

    /**
     * Retrieves column name of ordinal index. Column position starts with 0.
     * @param ordinal Column index of column.
     * @param cursorPosition Position of the cursor.
     * @return A column name associated to column position.
     */
    public String getNameFromOrdinal(int ordinal,DataCursor cursorPosition)
    {
        return null;
    }

//_____________________________ Manipulation _______________________________//

    /**
     * Remove entry at cursor.
     * @param cursor Position of cursor.
     * @throws AgoException when operation is not supported.
     */
    public void delete(DataCursor cursor) throws AgoException
    {
        throw new AgoNotSupportedException();
    }

//_____________________________ Status ______________________________________//

    /**
     * Find a value in a column.
     * @param cursor Cursor set to begin search from. Will take the found position
     * if true is returned, else cursor is not changed.
     * @param value Value which is searched.
     * @param checkExact Match values exactly, or close.
     * @return True if value is found.
     */
    public boolean findNext(DataCursor cursor, String value,boolean checkExact)
    {
        return false;
    }

    /**
    * Get the maximum number of children from the current point of view.
    * @return Number of total children entries below the topView, or -1 if not implemented.
    */
    public int getLevels()
    {
      return(-1);
    }

    /**
     * Returns the number of entries in gotoChild().
     * Note: Will report an error and return -1 unless the datastore implements it.
     */
    public int getChildEntryCount(DataCursor cursor)
    {
        // Reports the missing implementation with a stack trace but does not throw, so callers
        // must check for -1.
        Assert.printStackTrace("Data store "+ this +" does not implement getChildEntryCount.");
        return -1;
    }

    /**
     * Returns the current entry number, relative to the parent.
     * Note: Will return -1 unless the datastore implements it.
     */
    public int getEntryNumber(DataCursor cursor)
    {
        return -1;
    }

    /**
     * Returns the current alternate entry number, relative to the current parent.
     * Note: Will report an error and return -1 unless the datastore implements it.
     */
    public int getDisplayEntryNumber(DataCursor cursor)
    {
        Assert.printStackTrace("Data store "+this+" does not implement getDisplayEntryNumber.");
        return -1;
    }

    /**
     * Sets the display entry number, relative to the parent.
     * Note: Will assert unless the datastore implements it.
     */
    public void setDisplayEntryNumber(DataCursor cursor, int number)
    {
        Assert.condition("DataStore "+this+" doesn't implement display entry number.");
    }

    /**
     * Insert an entry before the one at cursor.
     * @param parentCursor Position of cursor.
     * @throws AgoException when operation is not supported.
     */
    public void insertBefore(DataCursor parentCursor) throws AgoException
    {
      throw new AgoNotSupportedException();
    }

    /**
     * Insert an entry after the one at cursor.
     * @throws AgoException when operation is not supported.
     */
    public void insertAfter(DataCursor cursor) throws AgoException
    {
      throw new AgoNotSupportedException();
    }

    /**
     * Appends a child entry at cursor.
     * @param cursor Position of cursor.
     * @throws AgoException when operation is not supported.
     */
    public void appendChild(DataCursor cursor) throws AgoException
    {
      throw new AgoNotSupportedException();
    }

    /**
     * Attaches a child DataStore to the current cursor.
     * @param cursor Position of cursor.
     * @param store Child DataStore object.
     * @throws AgoException when operation is not supported.
     */
    public void setChildDataStore(DataCursor cursor, DataStore store) throws AgoException
    {
        throw new AgoNotSupportedException();
    }

    /**
     * Removes the child DataStore on the current cursor.
     * @param cursor Position of cursor.
     * @throws AgoException when operation is not supported.
     */
    public void removeChildDataStore(DataCursor cursor) throws AgoException
    {
        throw new AgoNotSupportedException();
    }

    /**
     * Returns true if the cursor points to a dirty entry.
     * @param cursor Position of cursor at an entry.
     * @return Whether or not cursor is dirty.
     */
    public boolean isDirty(DataCursor cursor)
    {
    return false;
    }

    /**
     * Return true if the data store is dirty.
     */
    public boolean isDataStoreDirty()
    {
    return false;
    }

    /**
     * Sort a dataset.
     * @throws AgoException when operation is not supported.
     */
    public void sort(DataCursor cursor, String sort) throws AgoException
    {
    throw new AgoNotSupportedException();
    }
//______________________________ Update ______________________________//

    /**
     * Write the DataStore to the underlying source.
     * @throws AgoException when operation is not supported.
     */
    public void update() throws AgoException
    {
    throw new AgoNotSupportedException();
    }

    /**
     * Re-perform query on the DataStore.
     *
     * @throws AgoException when operation is not supported.
     */
    public void refresh() throws AgoException
    {
    throw new AgoNotSupportedException();
    }

    /**
     * Execute a query in this DataStore.
     *
     * @param queryId Focused identifier that specifies what the query should return
     * @param param Additional parameter string on how to perform the query if applicable.
     * @throws AgoException when operation is not supported.
     */
    public void query(String queryId, String param) throws AgoException
    {
    throw new AgoNotSupportedException();
    }


    /**
     * Sets the parent data store and the parent object of this data store.
     */
    public final void setLocation(DataStore pstore, Object pobj)
    {
        // Set the data members
        m_parentStore = pstore;
        m_parentObject = pobj;
    }

    /**
     * Gets a Property of this data store.
     * @param propertyName Property name to request.
     * @return the property value, or null if not set.
     */
    public Object getProperty(String propertyName)
    {
        // The property table is created lazily, so an unset store answers null without allocating.
        if (m_properties==null)
          return null;
        return m_properties.get(propertyName);
    }

    /**
     * Sets the value of a property with <code>value</code> using <code>propertyName</code> as the name ID.
     * @param propertyName Property name of property to set.
     * @param value a ref to value to set.
     * @return <code>true</code>
     */
    public boolean setProperty(String propertyName, Object value)
    {
        if (m_properties==null)
          m_properties=new Hashtable();
        m_properties.put(propertyName,value);
        return true;
    }

    protected void copyObject(DataCursor cursor)
    {
      Object obj = cursor.getObject();
      // A cursor held as the entry object is replaced by a copy, so the two entries no longer
      // share one cursor.
      if(obj instanceof DataCursor)
      {
        DataCursor c2 = ((DataCursor)obj).copyCursor();
        cursor.setObject(c2);
      }
    }

} // DataStore
