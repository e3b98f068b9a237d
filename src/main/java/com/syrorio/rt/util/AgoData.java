package com.syrorio.rt.util;

import com.syrorio.rt.event.AgiRowSetListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.event.AgoRowSetSupport;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Rowset manager that keeps its position in a TableDataStore cursor, optionally maps named
 * properties onto column or expression slots, and forwards row events to its own listeners after
 * translating column indexes to names.
 */
public class AgoData
extends AgoRowCursor
implements AgiRowSetManager,
           TableDataStoreUser,
           AgiRowCursorSort,
           DataCursorCompare,
           AgiRowSetListener,
           AgiRowCursor
{
  /**
   * Listeners registered through this object; this object registers itself with the superclass so
   * events pass through here first.
   */
  private Vector/*AgiRowSetListener*/ m_rowSetListeners;

  // name is used by TableDataStore.
  private transient String m_name;
  // evaluator is used by TableDataStore & AgiGetValue.
  private transient AgiGetValue m_evaluator;
  // database is used by TableDataStore.
  private transient String m_database;

  private transient boolean m_automaticQuery;
  private transient boolean m_useExpressions;
  /**
   * Indexed by property position: the column number handed to the evaluator for reads.
   */
  private transient int[] m_expressions;
  /**
   * Indexed by property position: the column written by setProperty, or -1 when the property
   * cannot be set.
   */
  private transient int[] m_setColNums;
  /**
   * Maps property name to position; when non-null, positions are range-checked against m_maxColNum
   * and the count is m_maxColNum + 1.
   */
  private transient Hashtable/*<String,Integer>*/ m_propNames;
  /**
   * Highest position registered by setPropertyName, or -1 when none has been registered since the
   * last setUseExpressions call.
   */
  private transient int m_maxColNum;

  // TableDataStore
  private transient TableDataStore m_dataStore;
  private transient String m_tdsQuery;
  private transient String m_pQuery;
  private transient String m_orderby;

  /**
   * Defaults to this object; whichever cursor is set here receives gotoFirst after each query or
   * refresh.
   */
  private transient AgiRowCursor m_queryNavigator = this;

  // Variables used for DataSource support
  private transient String m_busObjSpec;
  private transient boolean m_invokedQuery;

  public static final int DATA_MODE_NORMAL = 0;
  public static final int DATA_MODE_INSERT_ONLY = 1;
  public static final int DATA_MODE_FIND = 2;
  public static final int DATA_MODE_FIRST_RECORD = 3;


  public AgoData() {
    this(null);
  }

  public AgoData(AgoRowSetSupport rowSetSupport) {
    if (rowSetSupport != null) setRowSetSupport(rowSetSupport);
  }


// AgiRowSetManager support

/**
 *  Initialize rowset manager and remember constructor args.
 *
 *  @param name name of the rowset, used by the rowset's TableDataStore.
 *  @param evaluator expression evaluator for the AgiGetValue interface.
 *  @param database symbolic database name used by the rowset's TableDataStore.
 */
  public void init(String name, AgiGetValue evaluator, String database) {
    m_name = name;
    m_evaluator = evaluator;
    m_database = database;
  }

/**
 *  Change the AgiGetValue interface implementation
 *  that this rowset manager uses.
 */
  public void setEvaluator(AgiGetValue evaluator) {
    m_evaluator = evaluator;
  }

  /**
   * Both arrays are sized to nbrColumns, so every expNum passed to setExpression must lie in
   * 0..nbrColumns-1, else an ArrayIndexOutOfBoundsException is thrown.
   */
  public void setExpressionCount(int nbrColumns) {
    m_expressions = new int[nbrColumns];
    m_setColNums  = new int[nbrColumns];
    setUseExpressions(true);
  }

  public void setExpression(int expNum, int colNum, String propName, int setNum) {
    m_expressions[expNum] = colNum;
    m_setColNums [expNum] = setNum;
    setPropertyName(expNum, propName);
  }

  public void setAutomaticQuery(boolean automaticQuery) {
    m_automaticQuery = automaticQuery;
  }

  public void setCursor(DataCursor cursor) {
    Assert.condition("No longer supported.");
  }

/**
 *  Set a different row cursor to own query navigation.
 */
  public void setQueryNavigator(AgiRowCursor rowNavigator) {
    m_queryNavigator = rowNavigator;
  }

  /**
   * Resets the highest mapped position, so setPropertyName must be called after this, not before,
   * or the range checks reject every position.
   */
  public void setUseExpressions(boolean useExpressions) {
    m_useExpressions = useExpressions;
    m_maxColNum = -1;
  }

  public void setPropertyName(int ndx, String propName) {
    if (m_propNames == null) m_propNames = new Hashtable();
    // A duplicate name replaces the earlier position; the old position then has no name but still
    // counts toward getPropertyCount.
    m_propNames.put(propName, Misc.getInteger(ndx));
    if (ndx > m_maxColNum) m_maxColNum = ndx;
  }

//========== Data source specification

/**
 *  Define the backend server resource to be accessed by
 *  the RowSet.
 *  @param busObjSpec the unique business object specifier.
 */
  public void setDataSource(String busObjSpec) {
    // Switching data source drops any name mapping, so property access falls back to the
    // superclass until names are mapped again.
    m_busObjSpec = busObjSpec;

    // Reset the property name mapping and expression mode.
    m_propNames = null;
    setUseExpressions(false);
  }

/**
 *  Return the specification of the mapped data source.
 *  @return the data source specification.
 */
  public String getDataSource() {
    return m_busObjSpec;
  }

  public void setInvokedQuery() {
    m_invokedQuery = true;
  }
  

  public boolean getInvokedQuery() {
    return m_invokedQuery;
  }

//========== Property access

  public Object getProperty(int pos) {
    if (m_propNames != null) {
      // With names mapped, positions outside 0..m_maxColNum are rejected before the cursor is
      // consulted.
      if ((pos < 0) || (pos > m_maxColNum))
        throw new AgoApplicationException(null, UtilStrings.getIC(), UtilStrings.ERR_INVALID_ARGUMENT);
    }
    DataCursor crsr = getCursor();
    if (crsr == null) return null;
    return getProperty(crsr, pos);
  }

  private Object getProperty(DataCursor crsr, int pos) {
    if (! m_useExpressions)
      return crsr.getProperty(pos);
        
    // In expression mode the position is translated to a column number that the evaluator reads
    // from the given cursor.
    int colNum = m_expressions[pos];
    return m_evaluator.ag_getValue(crsr, colNum, null, null);
  }

  public boolean setProperty(int pos, Object v) {
    if (m_propNames != null) {
      if ((pos < 0) || (pos > m_maxColNum))
        throw new AgoApplicationException(null, UtilStrings.getIC(), UtilStrings.ERR_INVALID_ARGUMENT);
    }
    int setNum;
    if (m_useExpressions) {
      setNum = m_setColNums[pos];
      // A set slot of -1 marks a read-only expression.
      if (setNum == -1) {
        throw new AgoApplicationException(null, UtilStrings.getIC(), UtilStrings.ERR_CANT_SET_EXP_PROP);
      }
    }
    else {
      setNum = pos;
    }

    // Read the current value before the update.
    getProperty(pos);

    boolean r = super.setProperty(setNum, v);
    return r;
  }

/**
 * Find the property in the list, given a property name.
 */
  public Object getProperty(String propName) {
    if (m_propNames == null) return super.getProperty(propName);
    int pos = getPropertyIndex(propName);
    // Unmapped [Bandname] and [_AgOrdinal_] are resolved by the superclass.
    if (pos == -1
        && propName != null
        && (propName.equals("[Bandname]") || propName.equals("[_AgOrdinal_]"))) {
      return super.getProperty(propName);
    }

    return getProperty(pos);
  }

  public boolean setProperty(String propName, Object v) {
    if (m_propNames == null) return super.setProperty(propName, v);
    int pos = getPropertyIndex(propName);
    // An unknown name passes -1 through, so the range check throws when names are mapped.
    return setProperty(pos,v);
  }

  public int getPropertyCount() {
    if (m_propNames != null) return m_maxColNum + 1;
    return super.getPropertyCount();
  }

  public String getPropertyName(int pos) {
    if (m_propNames == null) return super.getPropertyName(pos);
    // Linear scan over the mapping; with duplicate positions the first key the Hashtable
    // enumerates wins.
    Enumeration enm = m_propNames.keys();
    while (enm.hasMoreElements()) {
      String key = (String)enm.nextElement();
      int val = ((Integer)m_propNames.get(key)).intValue();
      if (val == pos) return key;
    }
    return null;
  }

  public int getPropertyIndex(String name) {
    if (m_propNames == null) return super.getPropertyIndex(name);
    Integer val = (Integer)m_propNames.get(name);
    if (val != null) return val.intValue();
    return -1;
  }

//========== Implement the TableDataStoreUser interface.

/**
 *  Create the TableDataStore for this rowset, closing any previous one,
 *  and run the pending query if one has been set.
 *
 *  @param parentTDS user handed to the new TableDataStore.
 *  @param dataSource the data source to access.
 *  @param query the query string to use.
 */
  public void initTableDataStore(TableDataStoreUser parentTDS,
                                 AgiDataSource dataSource,
                                 String query)
    throws AgoException
  {

    // Any previous store is closed first, so only one TableDataStore is ever held open.
    if (m_dataStore != null) {
      m_dataStore.close();
      m_dataStore = null;
    }
    m_dataStore = new TableDataStore(parentTDS, dataSource, query, null);
    setStartingCursor(m_dataStore.getCursor());
    // With no saved query the rows are only fetched when automatic query is on; otherwise the
    // saved queries are combined and run.
    if ((m_tdsQuery == null) && (m_pQuery == null)) {
      if (m_automaticQuery) {
        setStartingCursor(m_dataStore.getCursor());
        m_queryNavigator.gotoFirst();
      }
    }
    else {
      internalQuery(null);
    }
  }

  public boolean usingTableDataStore() {
    // True when no business object is mapped, or once a query has been invoked on it.
    return (m_busObjSpec == null) || m_invokedQuery;
  }

/**
 *  Save the query string and re-run the query.
 *
 *  @param sql query string
 *  @param orderBy ORDER BY clause
 */
  public void tableDataStoreQuery(String sql, String orderBy)
    throws AgoSecurityException,
           AgoTransientSystemException,
           AgoUnrecoverableSystemException
  {
    m_tdsQuery = sql;
    // A null orderBy keeps the previous ORDER BY clause, unlike query(sql, orderBy), which
    // replaces it even with null.
    if (orderBy != null) {
      m_orderby = orderBy;
    }
    internalQuery(null);
  }

  public TableDataStore getTableDataStore() {
    return m_dataStore;
  }

  public String getTableDataStoreName() {
    return m_name;
  }

  public String getTableDataStoreDatabase() {
    return m_database;
  }

  public Vector getTableDataStoreChildren() {
    return null;
  }

/**
 *  Adjust an exception raised while accessing
 *  the RowSet columns.
 */
  public void fixupTableDataStoreException(Exception ex) {
    if (ex instanceof AgoMissingDataException) {
      try {
        AgoMissingDataException e = (AgoMissingDataException)ex;
        // Try to convert column number into its name.
        String fldName = e.getFieldName();
        // The field name is expected to hold a column number; a non-numeric name throws and the
        // exception is left unchanged.
        fldName = getPropertyName(Integer.parseInt(fldName));
        if (fldName != null)
          e.setFieldName(fldName);
      }
      catch (Exception fldEx) {
      }
    }
  }

//========== Query method

/**
 * Allow a query to be performed.
 */
  public void query(String sql)
    throws AgoSecurityException,
           AgoTransientSystemException,
           AgoUnrecoverableSystemException
  {
    query(sql, null);
  }

/**
 * Allow a query to be performed, specifying the ORDER BY clause.
 */
  public void query(String sql, String orderBy)
    throws AgoSecurityException,
           AgoTransientSystemException,
           AgoUnrecoverableSystemException
  {
    m_pQuery = sql;
    m_orderby = orderBy;
    internalQuery(null);
  }

//========== AgiRowSetManager support methods

  public boolean haveRowsChanged() {
    if (m_dataStore == null) return false;
    return m_dataStore.isDataStoreDirty();
  }

/**
 *  Save all modified rows to the database.
 */
  public void updateRows()
    throws AgoSecurityException,
           AgoTransientSystemException,
           AgoUnrecoverableSystemException,
           AgoInvalidDataException,
           AgoMissingDataException,
           AgoDataConcurrencyException
  {
    TableDataStore.update(this);
  }
  
  /**
 *  Refresh data from the database.
 */
  public void refreshRows()
    throws AgoSecurityException,
           AgoTransientSystemException,
           AgoUnrecoverableSystemException
  {
    TableDataStore.refresh(this);
    if (m_dataStore != null)
      setStartingCursor(m_dataStore.getCursor());
    m_queryNavigator.gotoFirst();
  }

/**
 *  Clear all data.
 */
  public void clearRows()
    throws AgoSecurityException,
           AgoTransientSystemException,
           AgoUnrecoverableSystemException
  {
    TableDataStore.clearRows(this);
    if (m_dataStore != null)
      setStartingCursor(m_dataStore.getCursor());
    cursorChanged();
  }

//========== AgiRowCursorSort support methods

  public void rowCursorSort(String bandName, String[] cols,
			    boolean[] desc)
    throws AgoSecurityException,
           AgoTransientSystemException,
           AgoUnrecoverableSystemException
  {
    if (m_dataStore == null)
      throw new AgoApplicationException(null, UtilStrings.getIC(), UtilStrings.ERR_SORTING_INVALID, null, null);
    if ((bandName != null) && (! bandName.equals(m_dataStore.m_bandname)))
      throw new AgoApplicationException(null, UtilStrings.getIC(), UtilStrings.ERR_SORTING_BAD_BAND, null, null);
    // cols must not be null; each column name has to resolve, otherwise nothing is sorted.
    int nbrCols = cols.length;
    int[] colIdxs = new int[nbrCols];
    for (int i=0; i<nbrCols; ++i) {
      colIdxs[i] = getPropertyIndex(cols[i]);
      if (colIdxs[i] == -1) {
        throw new AgoApplicationException(null, UtilStrings.getIC(), UtilStrings.ERR_SORTING_UNKNOWN_COLUMN, cols[i], null);
      }
    }
    // A null desc sorts every column ascending.
    if (desc == null) desc = new boolean[nbrCols];
    Object[] sortArgs = new Object[] {colIdxs, desc};
    m_dataStore.sort(bandName, this, sortArgs);
  }

//========== DataCursorCompare interface support methods

  public int dataCursorCompare(DataCursor crsr1, DataCursor crsr2,
                               Object sortArgs) {
    Object[] sortArgs2 = (Object[])sortArgs;
    int[] colIdxs = (int[])sortArgs2[0];
    boolean[] desc = (boolean[])sortArgs2[1];
    for (int i=0; i<colIdxs.length; ++i) {
      Object v1 = getProperty(crsr1, colIdxs[i]);
      Object v2 = getProperty(crsr2, colIdxs[i]);
      int type1 = Qsort.getType(v1);
      int type2 = Qsort.getType(v2);
      // Fall back to the second value's type when the first gives type 1.
      if (type1 == 1) type1 = type2;
      int c = Qsort.compare(v1, v2, type1, desc[i], null);
      // The first column that differs decides the order; equal on all columns gives 0.
      if (c != 0) return c;
    }
    return 0;
  }

//========== TableDataStore lifecycle methods

  public void start() {
    if (m_dataStore != null)
      m_dataStore.start();
  }

  public void stop() {
    if (m_dataStore != null)
      m_dataStore.stop();
  }

  public void disableCloseMessage() {
    if (m_dataStore != null) m_dataStore.disableCloseMessage();
  } 

  public void close()
    throws AgoException
  {
    if (m_dataStore != null)
      m_dataStore.close();
  }

//========== AgiRowSetListener delegation

  public void addAgiRowSetListener(AgiRowSetListener listener) {
    // Arrange to get the data events so we can translate property names.
    if (m_rowSetListeners == null)
      m_rowSetListeners = new Vector/*AgiRowSetListener*/();
    if (! m_rowSetListeners.contains(listener))
      m_rowSetListeners.addElement(listener);
    // The superclass sees this object as its listener on every call; removal only detaches the
    // outer listener.
    super.addAgiRowSetListener(this);
  }

  public void removeAgiRowSetListener(AgiRowSetListener listener) {
    if (m_rowSetListeners != null)
      m_rowSetListeners.removeElement(listener);
  }

/**
 *  Row is scheduled for deletion, but is still active.
 */
  public void rowPreDelete(AgoEvent evt) {
    if (m_rowSetListeners != null) {
      for (int i=0; i<m_rowSetListeners.size(); ++i)
        ((AgiRowSetListener)m_rowSetListeners.elementAt(i)).
          rowPreDelete(evt);
    }
  }

/**
 *  Row has been deleted.
 */
  public void rowDeleted(AgoEvent evt) {
    if (m_rowSetListeners != null) {
      for (int i=0; i<m_rowSetListeners.size(); ++i)
        ((AgiRowSetListener)m_rowSetListeners.elementAt(i)).
          rowDeleted(evt);
    }
  }

/**
 *  Row is being added.
 */
  public void rowPreInsert(AgoEvent evt) {
    if (m_rowSetListeners != null) {
      for (int i=0; i<m_rowSetListeners.size(); ++i)
        ((AgiRowSetListener)m_rowSetListeners.elementAt(i)).
          rowPreInsert(evt);
    }
  }

/**
 *  Row has been added.
 */
  public void rowInserted(AgoEvent evt) {
    if (m_rowSetListeners != null) {
      for (int i=0; i<m_rowSetListeners.size(); ++i)
        ((AgiRowSetListener)m_rowSetListeners.elementAt(i)).
          rowInserted(evt);
    }
  }

/**
 *  Data has been reloaded.
 */
  public void dataReloaded(AgoEvent evt) {
    if (m_rowSetListeners != null) {
      for (int i=0; i<m_rowSetListeners.size(); ++i)
        ((AgiRowSetListener)m_rowSetListeners.elementAt(i)).
          dataReloaded(evt);
    }
  }

/**
 *  Data has arrived asynchronously.
 */
  public void dataReceivedAsync(AgoEvent evt) {
    if (m_rowSetListeners != null) {
      for (int i=0; i<m_rowSetListeners.size(); ++i)
        ((AgiRowSetListener)m_rowSetListeners.elementAt(i)).
          dataReceivedAsync(evt);
    }
  }

/**
 *  Passed on a change in value of one of the row columns.
 */
  public void rowDataChanged(AgoPropertyChangeEvent evt) {
    if (m_rowSetListeners != null) {
      // We need to translate change index to a name.
      AgoPropertyChangeEvent
        evt2 = new AgoPropertyChangeEvent(evt.getSource(),
                                          getPropertyName(evt.getColumnIndex()),
                                          evt.getOldValue(),
                                          evt.getNewValue(),
                                          evt.getChangeSource(),
                                          false,
                                          evt.getRowCursor(),
                                          evt.getColumnIndex());
      for (int i=0; i<m_rowSetListeners.size(); ++i)
        ((AgiRowSetListener)m_rowSetListeners.elementAt(i)).
          rowDataChanged(evt2);
    }
  }

//========== Query helpers

  public void internalQuery(String extraQuery)
    throws AgoSecurityException,
           AgoTransientSystemException,
           AgoUnrecoverableSystemException
  {
    // Combines the store query, then the caller's query, then any extra query: with all three set
    // the result is "(extra) and ((tds) and (p))".
    String wc = combineQuery(m_tdsQuery, m_pQuery);
    wc = combineQuery(extraQuery, wc);
    String orderby2 = m_orderby;

    if (m_dataStore != null) {
      m_dataStore.query(wc, orderby2);
      setStartingCursor(m_dataStore.getCursor());
    }

    // When gotoFirst does not move, for example on an empty result, a cursor change is still
    // signalled.
    if (! m_queryNavigator.gotoFirst())
      cursorChanged();
  }

/**
 *  Set the starting cursor, so that
 *  getProperty will retrieve its data.
 *  The primary cursor is passed directly
 *  to our superclass so that the getProperty
 *  methods available there can be used.
 */
  private void setStartingCursor(DataCursor crsr) {
    super.setCursor(crsr);
  }

  /**
   * Either side may be null, and then the other is returned unchanged; both null gives null.
   */
  public static String combineQuery(String q1, String q2) {
    if (q1 == null) return q2;
    if (q2 == null) return q1;
    return "("+q1+") and ("+q2+")";
  }

/**
 * Detach the data source from the TableDataStore and return it,
 * or null if there is no TableDataStore.
 */
  public synchronized AgiDataSource detachDataSource() {
    AgiDataSource ds = null;

    if(m_dataStore != null) 
      ds = m_dataStore.detachDataSource();

    return ds;
  }
}
