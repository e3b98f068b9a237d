/*
 * Wraps another DataStore and forwards every cursor operation to it: each cursor this wrapper
 * hands out is a DataCursor bound to the wrapper whose object is the matching cursor of the
 * wrapped store, and each per-cursor method unwraps that object and calls the same operation on
 * it. Store-level calls go straight to the wrapped store. Child-store management is not supported.
 * The wrapper also listens to the wrapped store's private events and rebroadcasts them with their
 * cursors swapped for wrapper cursors, so its listeners only ever see cursors they can pass back
 * to it.
 */
package com.syrorio.rt.util;

import com.syrorio.rt.event.AgiPrivateListener;
import com.syrorio.rt.event.AgoEvent;

/**
 * DataStoreWrapper is a pure wrapper around a DataStore. The cursors it hands out
 * are its own DataCursors, each holding the matching cursor of the wrapped DataStore.
 */
public class DataStoreWrapper extends DataStore
  implements AgiPrivateListener {
	
  /**
   * Set once in the constructor; every delegating method and the listener registration depend on
   * it being non-null.
   */
  protected DataStore m_ds; // DataStore we are wrapping
  
  
  /**
   * Construct a DataStoreWrapper which wraps the specified DataStore.
   * 
   * @param ds The DataStore to wrap.
   */
  public DataStoreWrapper(DataStore ds) {
    m_ds = ds;
    // Registering here is what makes privateEvent receive the wrapped store's events; for a
    // TableDataStore the wrapper also registers on its child stores, so their events arrive too.
    m_ds.addAgiPrivateListener(this);
    if (m_ds instanceof TableDataStore) {
      ((TableDataStore)m_ds).addListenerToChildren(this);
    }
  }
  
  /**
   * Create a DataStoreWrapper which wraps the DataStore <i>ds</i>.
   */
  public DataStoreWrapper create(DataStore ds) {
    return new DataStoreWrapper(ds);
  }
  
  /**
   * Get a DataCursor for this object, holding a cursor of the wrapped DataStore.
   */
  public DataCursor getCursor() {
    DataCursor dc = new DataCursor(this);
    // Per-cursor methods below rely on this pairing: they cast dc.getObject() to DataCursor, so a
    // cursor passed to them must carry a DataCursor of the wrapped store as its object.
    dc.setObject(m_ds.getCursor());
    return dc;
  }
  
  public boolean gotoParent(DataCursor dc) {
    return ((DataCursor)dc.getObject()).gotoParent();
  }

  public boolean gotoChild(DataCursor dc) throws AgoSecurityException,
  AgoUnrecoverableSystemException, AgoTransientSystemException {
    return ((DataCursor)dc.getObject()).gotoChild();
  }

  protected DataStore getChildDataStore(DataCursor dc) throws AgoSecurityException,
  AgoUnrecoverableSystemException, AgoTransientSystemException {
    // The wrapper exposes no child store of its own; moving into children happens through the
    // inner cursor's gotoChild.
    return null;
  }

  public DataStore createChildDataStore(DataCursor dc) throws AgoException {
    // Creating, setting and removing child stores all throw through the wrapper.
    throw new AgoNotSupportedException();
  }

  public void setChildDataStore(DataCursor dc, DataStore ds) throws AgoException {
    throw new AgoNotSupportedException();
  }

  public void removeChildDataStore(DataCursor dc) throws AgoException {
    throw new AgoNotSupportedException();
  }

  public boolean gotoFirst(DataCursor dc) throws AgoSecurityException,
  AgoUnrecoverableSystemException, AgoTransientSystemException {
    return ((DataCursor)dc.getObject()).gotoFirst();
  }

  public boolean gotoLast(DataCursor dc) throws AgoSecurityException,
  AgoUnrecoverableSystemException, AgoTransientSystemException {
    return ((DataCursor)dc.getObject()).gotoLast();
  }

  public boolean gotoNext(DataCursor dc) throws AgoSecurityException,
  AgoUnrecoverableSystemException, AgoTransientSystemException {
    return ((DataCursor)dc.getObject()).gotoNext();
  }

  public boolean gotoPrev(DataCursor dc) throws AgoSecurityException,
  AgoUnrecoverableSystemException, AgoTransientSystemException {
    return ((DataCursor)dc.getObject()).gotoPrevious();
  }

  public boolean allowsChildren(DataCursor dc) {
    return ((DataCursor)dc.getObject()).allowsChildren();
  }

  public Object getProperty(DataCursor dc, String propName) {
    return ((DataCursor)dc.getObject()).getProperty(propName);
  }
  
  public Object getProperty(DataCursor dc, int propIndex) {
    return ((DataCursor)dc.getObject()).getProperty(propIndex);
  }

  public boolean setProperty(DataCursor dc, String propName, Object propValue) {
    return ((DataCursor)dc.getObject()).setProperty(propName, propValue);
  }
  
  public boolean setProperty(DataCursor dc, int propIndex, Object propValue) {
    return ((DataCursor)dc.getObject()).setProperty(propIndex, propValue);
  }

  public void delete(DataCursor dc) throws AgoException {
    ((DataCursor)dc.getObject()).delete();
  }

  public boolean findNext(DataCursor rowdc, String colName, boolean ignoreCase) {
    return ((DataCursor)rowdc.getObject()).findNext(colName, ignoreCase);
  }

  public int getChildEntryCount(DataCursor dc) {
    return ((DataCursor)dc.getObject()).getChildEntryCount();
  }

  public int getEntryNumber(DataCursor dc) {
    return ((DataCursor)dc.getObject()).getEntryNumber();
  }
  
  public int getDisplayEntryNumber(DataCursor dc) {
    return ((DataCursor)dc.getObject()).getDisplayEntryNumber();
  }
  
  public void setDisplayEntryNumber(DataCursor dc, int c) {
    ((DataCursor)dc.getObject()).setDisplayEntryNumber(c);
  }

  public void insertBefore(DataCursor dc) throws AgoException {
    ((DataCursor)dc.getObject()).insertBefore();
  }
  
  public void insertAfter(DataCursor dc) throws AgoException {
    ((DataCursor)dc.getObject()).insertAfter();
  }

  public void appendChild(DataCursor dc) throws AgoException {
    ((DataCursor)dc.getObject()).appendChild();
  }

  public boolean isDirty(DataCursor dc) {
    return ((DataCursor)dc.getObject()).isDirty();
  }

  public void sort(DataCursor dc, String expr) throws AgoException {
    ((DataCursor)dc.getObject()).sort(expr);
  }

  public void query(String className, String url) throws AgoException {
	  m_ds.query(className, url); 
  }

  public void refresh() throws AgoException {
	  m_ds.refresh(); 
  }
  
  public boolean isDataStoreDirty() {
	  return m_ds.isDataStoreDirty();
  }
  
  public int getColumnCount(DataCursor cursor) {
    return m_ds.getColumnCount(cursor); 
  }
  
  public String[] getColumnDescriptors(int type) {
    return m_ds.getColumnDescriptors(type); 
  }
  
  public int getOrdinalFromName(String colName, DataCursor dc) {
    return m_ds.getOrdinalFromName(colName, dc); 
  }
  
  public int getLevels() {
    return m_ds.getLevels(); 
  }
  
  public void update() throws AgoException {
    m_ds.update(); 
  }
    
  public DataCursor cursorFromCursor(DataCursor dc) {
    // The given cursor must belong to the wrapped store itself, not to this wrapper or another
    // store.
    Assert.isTrue(dc.getStore().equals(m_ds),
        "Specified DataCursor isn't in the \"wrapped\" DataStore");
    return new DataCursor(this, dc);
  }

  /**
   * Re-broadcasts events of the wrapped DataStore, replacing its cursors
   * with cursors of this wrapper.
   */
  public void privateEvent (AgoEvent e) {
    Object source = e.getSource ();
    int type = e.getID ();
    Object arg = e.getArgument ();
    // Events whose source is not a DataStore are ignored.
    if (!(source instanceof DataStore)) {
      return;
    }
    // wrapped event: the argument is { Integer type, Object argument }
    if (type == 7) {
      // Unpacks the wrapped form before dispatch, e.g. an argument of { Integer 3, info }
      // continues as type 3 with argument info.
      Integer wrapType = (Integer) ((Object[]) arg)[0];
      arg = ((Object[]) arg)[1];
      type = wrapType.intValue ();
    }

    switch (type) {
    case 1:
    case 2:
    case 4:
      // Only a DataCursor argument is rebroadcast for these types, wrapped in a new cursor of this
      // wrapper; any other argument is dropped silently.
      if (arg instanceof DataCursor) {
        DataCursor dc = new DataCursor (this);
        dc.setObject(arg);
        broadcast(type, dc);
      }
      break;

    case 8 :
      // A non-null argument that is not an Object[] ends handling without a broadcast.
      if (arg != null && !(arg instanceof Object [])) {
        /* arg is invalid */
        return;
      }
      Object [] os = (Object[]) arg;
      DataCursor onedc = (DataCursor) os [0];
      DataCursor clonedc = new DataCursor (this);
      clonedc.setObject(onedc);
      // The first element is replaced inside the array received from the wrapped store, and that
      // same array is rebroadcast.
      os [0] = clonedc;
      broadcast (type, arg);
      break ;

    case 3:
      if (arg instanceof AgDataChangedInfo) {
        DataCursor dco = new DataCursor(this);
        // The cursor inside the change info is swapped for a wrapper cursor on the info object
        // itself before rebroadcasting.
        dco.setObject(((AgDataChangedInfo)arg).getCursor());
        ((AgDataChangedInfo)arg).setCursor(dco);
        broadcast(type, arg);
      }
      break;

    case 5:
    case 6:
      // These types carry no cursor, so the argument is passed on unchanged; types not listed in
      // this switch are not rebroadcast.
      broadcast (type, arg);
      break;
    }
  }

}
