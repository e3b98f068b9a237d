/*
 * Keeps the rows of one data band in a linked list of TDSRowData read in blocks from an
 * AgiDataSource, and serves them to DataCursor navigation, with header and trailer stores chained
 * above and below through m_above and m_below. Static initHierarchy helpers walk a
 * TableDataStoreUser tree and give each user a store whose row key prefix joins band names with
 * '/'. Per-row child stores are built lazily from child templates, with a query filled in from the
 * parent row. Edits flag rows and stamp them with change numbers from the top-level store, and
 * internalUpdate later sends those rows per database and resets the flags. A background thread
 * started by start() can keep reading, sharing the store's monitor with the synchronized
 * navigation methods.
 */
package com.syrorio.rt.util;

import com.syrorio.rt.event.AgiPrivateListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * A DataStore that holds table-based rows read from an AgiDataSource
 * for use by TableDataStoreUser. See the {@link TableDataStoreUser} class
 * description for general information about setting up table data storage with
 * TableDataStore.
 * <p>
 * Rows are read in blocks as the store is navigated, and can also be read
 * in the background once the store has been started.
 * @docsrc none
 */

public class TableDataStore extends DataStore implements AgiDataRowFactory, Runnable {
    /**
     * Rows read or inserted so far, in display order; close() sets it to null, which together with
     * m_done is what checkClosed() treats as closed.
     */
    AgoLinkedList m_rows;
    /**
     * Kept in step with m_rows by every append, insert and remove; entry numbers and entry counts
     * add it up across the m_above/m_below chain.
     */
    int m_rowsCount;
    /**
     * Deleted rows that existed on the server (m_new false), held until internalUpdate sends their
     * deletes; rows inserted and then deleted are never added here.
     */
    Vector m_deletedRows;
    /**
     * Names this store in row keys and in the update hashtables, e.g. "lines" for a template and
     * "lines:12" for the child store of parent row 12; getEntryFromRowKey splits server row keys
     * back into this prefix and a row number.
     */
    String m_rowKeyPrefix;

    /**
     * The next row key to assign to a new row. 
     * Do not use this variable directly, use {@link #getNextRowKey()}.
     */
    private int m_rowKeyCounter = 0;

    /**
     * User owning the whole hierarchy; its store holds the shared change counter and
     * m_serverModStores while an update runs.
     */
    TableDataStoreUser m_topLevel;
    
    /**
     * Supplies rows and band descriptors; init() registers this store as its row factory, so rows
     * it creates come from createDataRow.
     */
    AgiDataSource m_dataSource;

    /**
     * Set on the top-level store while an update runs: the stores taking part
     * in the update, keyed by their row key prefix.
     */
    Hashtable m_serverModStores;

    /**
     * Next change number to hand out to a modified row. Used on the top-level
     * store so that updates are sent in the order the changes were made.
     */
    int m_changeNumber = 0;

    /**
     * Rows asked for per fetch while navigating or reading in the background.
     */
    static final int m_readblock = 100;
    /**
     * Rows asked for per fetch when getObject(true) reads everything, as gotoLast and sort do.
     */
    static final int m_maxblock  = 1000;

    /**
     * Matched by sort() to find a band, and returned for the "[Bandname]" pseudo-column.
     */
    String   m_bandname;

    /**
     * Pending where clause and order by, consumed (set back to null) by the next initHeaders or
     * getObject that starts the query.
     */
    String   m_query;
    String   m_orderby;

    /**
     * Set by refresh() so the next read reissues the source's query; init() clears it.
     */
    boolean  m_requery;

    /**
     * True once the first block of the current query has been read.
     * Set by getObject().
     */
    boolean  m_queryStarted;
    
    /**
     * Column name to Integer index, built lazily by initColumnNames; null until then and again
     * after initHeaders.
     */
    Hashtable m_names;
    /**
     * Column names by index; unnamed columns stay null.
     */
    String[]  m_colNames;
    /**
     * One type character per column from the band descriptor; null until initHeaders runs, which
     * is the signal used throughout to read headers lazily.
     */
    String m_types;
    int       m_columnCount = 0;
    /**
     * Per column, the band descriptor's canQueryColumn result, filled by initHeaders.
     */
    boolean[] m_updateColumns;
    // Locale used to convert values set into columns
    Locale    m_conversionLocale;

    /**
     * The time zone ID to use to convert Date or Time values from their
     * time zone agnostic data values (see AgoPlatform.getTimeZone()) to
     * the actual time zone for the server connection
     */
    String m_conversionTimeZoneID;
    
    boolean  m_done; // is true if no more rows to fetch.
    /**
     * Set by delete, insert, makePrimaryVersion and setProperty on this store; cleared by
     * updateReset.
     */
    boolean  m_bModified;
    // m_treeModified is true if this dataStore's tree has been modified
    // since it was last updated.
    boolean  m_treeModified;
    /**
     * When true getObject reads nothing, start() does not launch a reader, and gotoNext stops at
     * the last local row.
     */
    boolean  m_insertOnly = false;
    /**
     * True while the background reader should keep running; cleared by stop(), close(), a read
     * failure, or the reader itself when it exits.
     */
    boolean  m_async;
    /**
     * Makes the background reader skip reads without ending; internalUpdate sets it on every store
     * it updates.
     */
    boolean  m_paused;
    /**
     * Set once a cursor has reached this store's rows; start() does nothing until then, and init()
     * clears it.
     */
    boolean  m_reallyStarted;

    /**
     * One template store per child band; per-row child stores share this same array and build
     * their queries from the template's m_expr and data source.
     */
    TableDataStore[] m_children;
    /** Query expression for the child rows, filled in from the parent row */
    String   m_expr;

    int      m_childCount = 0;
    /**
     * Index of the first child slot in each row, equal to the column count when the first child
     * was added; -1 means no child bands. Slot m_childColumn + i holds a String placeholder until
     * child store i is built for that row, then a DataCursor on it.
     */
    int      m_childColumn = -1;

    /**
     * When true close() and finalize() leave the data source open; set for header, trailer and
     * child stores, and by close() itself so a source is closed only once.
     */
    boolean  m_nofinalize;

    // Header/Trailer functionality
    TableDataStore m_above;
    TableDataStore m_below;
    /**
     * Names of the header and trailer bands around this data band; doHeaderTrailer adds or removes
     * their single row as this band gains or loses rows.
     */
    String         m_headerBand;
    String         m_trailerBand;
    /**
     * When true the header or trailer row stays even while this band is empty.
     */
    boolean        m_headerShow;
    boolean        m_trailerShow;
    /**
     * True for a header or trailer store: it holds at most one row mirroring the header cursor's
     * row, never fetches, redirects inserts and ignores deletes.
     */
    boolean        m_headerortrailer;

    /**
     * Comparator and user data of the last band sort, kept so per-row child stores built later
     * sort themselves in their constructor; cleared by clearSorting.
     */
    private DataCursorCompare m_dataCursorCompare;
    private Object m_sortUserData;
    
    /**
     * Sets up the TableDataStores of a TableDataStoreUser hierarchy, reading
     * from the given URL. Must be called before their contents can be accessed.
     * @exception AgoException
     */
    public static void initHierarchy(TableDataStoreUser user, String URL) throws AgoException {
       // The top store gets an empty prefix so its children use their bare band names.
       initHierarchyURLHelper(user, user, URL, "");  // "" is the rowKeyPrefix
    }

    /**
     * Sets up a sub-hierarchy of the current top-most table data store
     * hierarchy. Used by components that have been dynamically added to htmlRT
     * after htmlRT has already been initialized. See {@link #initHierarchy(TableDataStoreUser, String) initHierarchy} for more
     * information.
     * @exception AgoException
     */
    public static void initChildHierarchy(TableDataStoreUser topUser,
                                          TableDataStoreUser child,
                                          String rowKeyPrefix,
                                          String URL) throws AgoException
    {
       initHierarchyURLHelper(topUser, child, URL, rowKeyPrefix);
    }

    /**
     * Walks the user tree depth first, giving each user a TableDataStoreHTTP whose URL and prefix
     * extend the parent's with the child's band name: URL U with prefix "" gives U/orders and
     * "orders", then U/orders/lines and "orders/lines".
     */
    private static void initHierarchyURLHelper(TableDataStoreUser topUser,
                                               TableDataStoreUser user,
                                               String URL,
                                               String rowKeyPrefix) throws AgoException
    {
       // The top user always gets a store, others only if usingTableDataStore() is true; children
       // are visited in both cases.
       if (user.usingTableDataStore() || user == topUser)
       {
          user.initTableDataStore(topUser,
                                  new TableDataStoreHTTP(URL, rowKeyPrefix),
                                  rowKeyPrefix);
       }

       Vector v = user.getTableDataStoreChildren();
       if (v != null) {
          for (Enumeration e = v.elements(); e.hasMoreElements(); )
          {
             TableDataStoreUser user2 = (TableDataStoreUser)e.nextElement();
             String name = user2.getTableDataStoreName();
             String newRowKeyPrefix;
             // No leading '/' at the first level, so top-level children use their bare name as
             // prefix.
             if (Misc.emptyString(rowKeyPrefix)) {
                newRowKeyPrefix = name;
             }
             else {
                newRowKeyPrefix = new StringBuffer().append(rowKeyPrefix).append("/").append(name).toString();
             }
             initHierarchyURLHelper(topUser, user2,
                                    new StringBuffer().append(URL).append("/").append(name).toString(),
                                    newRowKeyPrefix);
          }
       }
    }
    
    public static void initHierarchy(TableDataStoreUser user, AgMetaData md) throws AgoException
    {
       initHierarchyMetaDataHelper(user, user, md, "");  // "" is the rowKeyPrefix
    }

    public static void initChildHierarchy(TableDataStoreUser topUser,
                                          TableDataStoreUser child,
                                          String rowKeyPrefix, AgMetaData md) throws AgoException
    {
       initHierarchyMetaDataHelper(topUser, child, md, rowKeyPrefix);
    }

    /**
     * Same walk as initHierarchyURLHelper, but the source comes from the "DataSource" value of the
     * matching metadata node; a user whose node has none is left without a store.
     */
    private static void initHierarchyMetaDataHelper(TableDataStoreUser topUser,
                                                    TableDataStoreUser user,  // the user we're making a TDS for if it doesn't have a TDS already
                                                    AgMetaData md,  // the metadata that corresponds to the TDS for user
                                                    String rowKeyPrefix) throws AgoException
    {
       if (user.usingTableDataStore() || user == topUser)
       {
          AgiDataSource ds = (AgiDataSource)md.getObjectValue("DataSource");
          if (ds != null) {
             user.initTableDataStore(topUser, ds, rowKeyPrefix);
          }
       }
       
       Vector v = user.getTableDataStoreChildren();
       if (v != null) {
          for (Enumeration e = v.elements(); e.hasMoreElements(); ) {
             TableDataStoreUser user2 = (TableDataStoreUser)e.nextElement();
             String name = user2.getTableDataStoreName();
             // loop over child metadata and find corresponding object
             for (AgMetaData md2 = md.getFirstChild(); md2 != null; md2 = md2.getNextMetaData()) {
                if (md2.getStringValue("Name").equals(name)) {
                   String newRowKeyPrefix;
                   if (Misc.emptyString(rowKeyPrefix)) {
                      newRowKeyPrefix = name;
                   }
                   else {
                      newRowKeyPrefix = new StringBuffer().append(rowKeyPrefix).append("/").append(name).toString();
                   }
                   
                   initHierarchyMetaDataHelper(topUser, user2, md2, newRowKeyPrefix);
                   break;
                }
             }
          }
       }      
    }
    
    /**
     * Constructs a TableDataStore for a single data band.
     * @param topLevel - the top-level user of this store.
     * @param dataSource - the source the rows are read from.
     * @param rowKeyPrefix - prefix of the row keys of this store.
     * @param dataBand - name of the data band.
     */
    public TableDataStore(TableDataStoreUser topLevel, AgiDataSource dataSource,
                          String rowKeyPrefix, String dataBand)
    {
       // No query or order by is pending, so the first read goes through initHeaders, which calls
       // reQueryIfClosed on the source.
       init(dataSource, null, null);
       m_rowKeyPrefix = rowKeyPrefix;
       m_topLevel = topLevel;
       m_bandname = dataBand;
    }

    /**
     * Constructs a TableDataStore with optional header and trailer bands
     * linked above and below the data band.
     * @param topLevel - the top-level user of this store.
     * @param headerDataCursor - cursor whose row supplies the header and trailer data.
     */
    public TableDataStore(TableDataStoreUser topLevel, AgiDataSource dataSource,
                          String rowKeyPrefix, String databand, String headerBand, String trailerBand, boolean
                          headerShow, boolean trailerShow, DataCursor headerDataCursor)
    {
       // With a header band this object becomes the header store and a new store for the data band
       // is chained below it; otherwise this object is the data band. A trailer is chained below
       // whichever is the data band, giving header, data, trailer.
       TableDataStore tds;
       m_topLevel = topLevel;
       m_rowKeyPrefix = rowKeyPrefix;

       if (headerBand != null)
       {
          // A header store never reads from a source, so it starts done and is never finalized
          // into closing one.
          m_done = true;
          m_headerortrailer = true;
          m_nofinalize = true;
          m_bandname = headerBand;
          m_rows = new AgoLinkedList();
          m_rowsCount = 0;
          // Shares the column layout of the store the header cursor points into, so insertDup can
          // reuse that row's data array as the header row.
          if (headerDataCursor != null)
          {
             TableDataStore hdrTds = (TableDataStore)headerDataCursor.getStore();
             m_names = hdrTds.m_names;
             m_colNames = hdrTds.m_colNames;
             m_types = hdrTds.m_types;
             m_columnCount = hdrTds.m_columnCount;
          }
          else {
             // Without a cursor the header has a single string column.
             m_types = "S";
             m_colNames = null;
             m_names = null;
             m_columnCount = 1;
          }
          // Only a shown header gets its row at once; otherwise doHeaderTrailer adds it when the
          // data band gets rows.
          if (headerShow)
             insertDup(headerDataCursor);
          tds = new TableDataStore(topLevel, dataSource, rowKeyPrefix, databand);
          m_below = tds;
          tds.m_above = this;
          tds.m_headerBand = headerBand;
          tds.m_headerShow = headerShow;
       }
       else
       {
          init(dataSource, null, null);
          m_bandname = databand;
          tds = this;
       }
       // The trailer takes its top level, prefix and listeners from this object but is linked
       // below the data band tds.
       if (trailerBand != null)
       {
          TableDataStore tds2 = new TableDataStore(this,
                                                   headerDataCursor, trailerBand, trailerShow);
          tds.m_trailerBand = trailerBand;
          tds.m_trailerShow = trailerShow;
          tds.m_below = tds2;
          tds2.m_above = tds;
       }
    }

    /**
     * Builds a header or trailer store that mirrors the row at headerDataCursor, taking top level
     * and prefix from parent; used for trailers here and for the bands around per-row child stores
     * in getChildDataStore.
     */
    private TableDataStore(TableDataStore parent, DataCursor headerDataCursor, String band, boolean show)
    {
       super(headerDataCursor);

       m_topLevel = parent.m_topLevel;
       m_bandname = band;
       m_rowKeyPrefix = parent.m_rowKeyPrefix;
       m_headerortrailer = true;
       m_nofinalize = true;
       m_done = true;

       m_rows = new AgoLinkedList();
       m_rowsCount = 0;
       if (headerDataCursor != null)
       {
          TableDataStore hdrTds = (TableDataStore)headerDataCursor.getStore();
          m_names = hdrTds.m_names;
          m_colNames = hdrTds.m_colNames;
          m_types = hdrTds.m_types;
          m_columnCount = hdrTds.m_columnCount;
       }
       else {
          m_types = "S";
          m_colNames = null;
          m_names = null;
          m_columnCount = 1;
       }
       if (show)
          insertDup(headerDataCursor);
       // Pass on any listeners of the parent
       parent.copyListenersTo(this);
    }

    /**
     * Builds the child store for parent row p: it copies band, header/trailer and sort settings
     * and the grandchild templates from parentTDS, the template of this child band, and reads from
     * the template's data source using its expression filled in from p's data.
     */
    private TableDataStore(DataCursor parentCursor, TableDataStore parentTDS,
                           TDSRowData p)
    {
       super(parentCursor);

       m_nofinalize = true;
       m_children = parentTDS.m_children;
       m_childCount = parentTDS.m_childCount;
       m_childColumn = parentTDS.m_childColumn;
       m_bandname = parentTDS.m_bandname;
       m_headerBand = parentTDS.m_headerBand;
       m_trailerBand = parentTDS.m_trailerBand;
       m_headerShow = parentTDS.m_headerShow;
       m_trailerShow = parentTDS.m_trailerShow;
       m_topLevel = parentTDS.m_topLevel;
       m_dataCursorCompare = parentTDS.m_dataCursorCompare;
       m_sortUserData = parentTDS.m_sortUserData;

       m_rowKeyPrefix = parentTDS.m_rowKeyPrefix;
       String rowKey = Integer.toString(p.m_rowKey);

       // E.g. template prefix "lines" and row key 12 give "lines:12"; a prefix that already holds
       // ':' gets the key after a '/', so "lines:12" with row 3 gives "lines:12/3".
       if (m_rowKeyPrefix.indexOf(':') == -1) {
          m_rowKeyPrefix =
             new StringBuffer().append(m_rowKeyPrefix).append(":").append(rowKey).toString();
       }
       else {
          // add in a new token for the level this TDS is for
          m_rowKeyPrefix =
             new StringBuffer().append(m_rowKeyPrefix).append("/").append(rowKey).toString();
       }
       // Pass on any listeners that might have been added to the parent
       parentTDS.copyListenersTo(this);

       // The child query is the parent's expression filled in with this row's data
       init(parentTDS.m_dataSource, StringMisc.translateStringEx(parentTDS.m_expr, p.m_data), null);

       // if we're sorted, we need do this now as we won't have the data at
       // the time the sort is initially called
       if (m_dataCursorCompare != null) {
          // Sorting goes to the last row, so all of this child's rows are read now; an
          // AgoException is swallowed so construction still completes.
          try {
             sort(m_dataCursorCompare, m_sortUserData);
          }
          catch (AgoException e) {
          }
       }
    }

    /**
     * Adds a child TableDataStore that reads the detail rows of each row of this store.
     * @param dataBand - name of the child data source, appended to this store's URL.
     * @param expr - query expression of the child, filled in from the parent row.
     * @param bandName - band name of the child store.
     */
    public synchronized TableDataStore addChild(String dataBand, String expr,
                                                String bandName,
                                                String headerBand,
                                                String trailerBand, boolean headerShow,
                                                boolean trailerShow) 
    {
       // Headers are needed because child slots start right after the data columns; if they cannot
       // be read no child is added and null is returned.
       if (m_types == null) {
          try {
             initHeaders();
          }
          catch (AgoException e) {
             return null;
          }
       }
       // The first child fixes m_childColumn; later children take the following slots.
       if (m_childColumn == -1) {
          m_childColumn = m_columnCount;
       }
       // The template array grows by one copy per call and is published only when filled in.
       TableDataStore[] sds = new TableDataStore[m_childCount + 1];
       if (m_children != null)
          System.arraycopy(m_children, 0, sds, 0, m_childCount);
       // The child URL is this store's URL plus the escaped band name, so the cast requires this
       // store's source to be a TableDataStoreHTTP.
       TableDataStoreHTTP tdsh = (TableDataStoreHTTP)m_dataSource;
       String newURL = new StringBuffer().append(tdsh.getURL()).append("/").append(
       AgoHTTPHelper.escape(dataBand)).toString();
       String rowKeyPrefix;
       if (Misc.emptyString(m_rowKeyPrefix)) {
          rowKeyPrefix = dataBand;
       }
       else{
          // E.g. prefix "orders:12" and band "lines" give "orders/lines:12", keeping the row key
          // part after the band path.
          int i = m_rowKeyPrefix.indexOf(':');
          if (i == -1) {
             rowKeyPrefix = new StringBuffer().append(m_rowKeyPrefix).append("/").append(dataBand).toString();
          }
          else {
             // place the new token before the : where the current level
             // row key is kept
             rowKeyPrefix = new StringBuffer().append(m_rowKeyPrefix.substring(0, i)).append("/").append(
             dataBand).append(m_rowKeyPrefix.substring(i)).toString();
          }
       }
       // Per-row stores built later by getChildDataStore reuse this template's data source,
       // expression and header/trailer settings.
       TableDataStoreHTTP dataSource = new TableDataStoreHTTP(newURL, rowKeyPrefix);
       sds[m_childCount] = new TableDataStore(m_topLevel, dataSource, rowKeyPrefix, bandName);
       sds[m_childCount].m_nofinalize = true;
       sds[m_childCount].m_expr = expr;
       sds[m_childCount].m_headerBand = headerBand;
       sds[m_childCount].m_trailerBand = trailerBand;
       sds[m_childCount].m_headerShow = headerShow;
       sds[m_childCount].m_trailerShow = trailerShow;
       // set to m_children only when we're ready to be accessed
       m_children = sds;

       // Returns the new template and advances the child count.
       return m_children[m_childCount++];
    }

    /**
     * Closes this store and reinitializes it to read from the given URL.
     */
    public void reInit(String URL) throws AgoException {
       // Keeps this store's row key prefix for the new source.
       reInit(new TableDataStoreHTTP(URL, m_rowKeyPrefix));
    }

    public void reInit(AgMetaData md) throws AgoException {
       AgiDataSource dataSource = (AgiDataSource)md.getObjectValue("DataSource");
       if (dataSource != null)
          reInit(dataSource);
    }

    /**
     * Closes the current source unless m_nofinalize was set, then clears m_nofinalize so the new
     * source is closed by a later close() or finalization; rows are reset and event type 5 is
     * sent.
     */
    private void reInit(AgiDataSource dataSource) throws AgoException {
       close();
       m_nofinalize = false;
       init(dataSource, null, null);
       doBroadcast(5, null);
    }

    /**
     * Locale to use for converting column values from String to the appropriate
     * types
     */
    public void setConversionLocale(Locale l) {
       m_conversionLocale = l;
    }

    /**
     * Locale to use for converting column values from String to the appropriate
     * types
     */
    public Locale getConversionLocale() {
       return m_conversionLocale;
    }

    /**
     * Set the time zone ID to use to convert Date or Time values from their
     * time zone agnostic data values (see AgoPlatform.getTimeZone()) to
     * the actual time zone for the server connection
     */
    public void setConversionTimeZoneID(String id) {
       m_conversionTimeZoneID = id;
    }

    /**
     * Get the time zone ID to use to convert Date or Time values from their
     * time zone agnostic data values (see AgoPlatform.getTimeZone()) to
     * the actual time zone for the server connection
     */
    public String getConversionTimeZoneID() {
       return m_conversionTimeZoneID;
    }

    /**
     * Get the underlying AgiDataSource data access object this TableDataStore uses.
     */
    public AgiDataSource getDataSource() {
       return m_dataSource;
    }

    /**
     * Detach the data access object from the TableDataStore and close this
     * TableDataStore without closing the data access object.
     */
    public synchronized AgiDataSource detachDataSource() {
       // Clearing m_dataSource and setting m_nofinalize before close() keeps close() from closing
       // the returned source; afterwards the store counts as closed and checkClosed rejects
       // further use.
       AgiDataSource ds = m_dataSource;
       m_dataSource = null;
       try
       {
          m_nofinalize = true;
          close();
       } catch (AgoException e) {}
       return ds;
    }
    
    /**
     * Adds the listener to every child template and recursively to their templates; per-row child
     * stores receive listeners by copying from their template when built.
     */
    void addListenerToChildren(AgiPrivateListener l) {
       for (int i = 0; i < m_childCount; i++) {
          m_children[i].addAgiPrivateListener(l);
          m_children[i].addListenerToChildren(l);
       }
    }

    /**
     * Begin a query with the given where clause and order by. This method seeds
     * the initial query for the AgiDataSource that supplies the data for
     * this TableDataStore.
     * <p>
     * This method:
     * <ul>
     * <li> Turns off insert-only mode</li>
     * <li> Clears the rows and the sorting</li>
     * <li> Broadcasts an event of type 5.
     * </ul>
     */
    public void query(String where, String order) {
        checkClosed();

        insertOnly(false);
        // Both null would leave nothing pending, so an empty where clause forces startNewQuery on
        // the next read.
        if (where == null && order == null)
           where = "";
        
        init(m_dataSource, where, order);
        clearSorting();
        doBroadcast(5, null);
    }

    /**
     * Refetches this TableDataStore's data set from the data source and broadcasts
     * an event of type 5 to its listeners.
     * @enduser
     */
    public void refresh() {
       checkClosed();
       // Returns while a query, order by or requery is still pending, so repeated calls before the
       // next read produce one fetch.
       if (m_query != null || m_orderby != null || m_requery) {
          return;  // calling 2 times within the same fetch
       }
       insertOnly(false);
       // m_requery is set after init because init resets it to false.
       init(m_dataSource, null, null);
       m_requery = true;
       clearSorting();
       doBroadcast(5, null);
    }
    
    /**
     * The static version of {@link #refresh()}. Refreshes every TableDataStore
     * of the user's hierarchy.
     *
     * @param user
     * @enduser
     */
    public static void refresh(TableDataStoreUser user) {
       // addChildren keys the stores by row key prefix, so each store in the table is refreshed
       // once.
       Hashtable h = new Hashtable();
       addChildren(h, user, false);
       for (Enumeration e = h.elements(); e.hasMoreElements(); ) {
          TableDataStore dataStore = (TableDataStore)((Object[])e.nextElement())[0];
          dataStore.refresh();
       }
    }

    /**
     * Clears all rows out of this TableDataStore and broadcasts an
     * event of type 5 to its listeners.
     * @enduser
     */
    public void clearRows() {
       // No query is restarted here: m_types is kept and nothing is pending, so the next read
       // continues with getNextRows on the source as it stands.
       checkClosed();
       insertOnly(false);
       init(m_dataSource, null, null);
       doBroadcast(5, null);
    }

    /**
     * The static version of {@link #clearRows()}. 
     * @param user
     * @enduser
     */
    public static void clearRows(TableDataStoreUser user) {
       Hashtable h = new Hashtable();
       addChildren(h, user, false);
       for (Enumeration e = h.elements(); e.hasMoreElements(); ) {
          TableDataStore dataStore = (TableDataStore)((Object[])e.nextElement())[0];
          dataStore.clearRows();
       }
    }
    
    /**
     * Sorts the rows of a band
     * @param bandName The name of the band whose rows are sorted.
     * @param dataCursorCompare The object whose method will perform the sort ordering.
     * @param userData An optional object that can augment or define the behavior of <code>dataCursorCompare</code>.
     * @exception AgoSecurityException
     * @exception AgoTransientSystemException
     * @exception AgoUnrecoverableSystemException
     * @enduser
     */
    public void sort(String bandName,
                     DataCursorCompare dataCursorCompare, Object userData) 
       throws AgoSecurityException, AgoTransientSystemException,
       AgoUnrecoverableSystemException
    {
       // getSubbandLineage returns null for this band or an unknown name, which sorts this store's
       // own rows; otherwise its child indexes lead down to the band.
       sortChildren(getSubbandLineage(bandName), 0, dataCursorCompare, userData, true);
    }

    /**
     * Follows a lineage of child indexes; at its end (index == length) this store's rows are
     * sorted. On the way it records the comparator on the target template so later per-row stores
     * sort themselves, and when down is true it also sorts the already built per-row stores below
     * each row. E.g. for {1, 0} the grandchild template gets the comparator and every grandchild
     * store already built under built child-1 stores is sorted now.
     */
    private void sortChildren(int[] lineage, int index, DataCursorCompare
                              dataCursorCompare, Object userData,
                              boolean down) 
       throws AgoSecurityException, AgoTransientSystemException,
       AgoUnrecoverableSystemException
    {
       // A null lineage means this band itself.
       if ((lineage == null && index == 0) || index == lineage.length)
       {
          sort(dataCursorCompare, userData);
          return;
       }
       
       if (index == lineage.length - 1)
       {
          // set as compare information for the child
          m_children[lineage[index]].m_dataCursorCompare = dataCursorCompare;
          m_children[lineage[index]].m_sortUserData = userData;
       }
       else if (index < lineage.length - 1)
          m_children[lineage[index]].sortChildren(lineage, index + 1,
                                                  dataCursorCompare, userData, false);
       if (down)
       {
          // Slot of child band lineage[index] in each row; slots still holding a String have no
          // store yet and are skipped.
          int columnNumber = lineage[index] + m_childColumn;
          TDSRowData p = (TDSRowData)m_rows.getHead();
          while (p != null)
          {
             DataCursor dc;
             TableDataStore chTds;
             if (p.m_data[columnNumber] instanceof DataCursor)
             {
                dc = (DataCursor)p.m_data[columnNumber];
                chTds = (TableDataStore)dc.getStore();
                chTds.sortChildren(lineage, index + 1, dataCursorCompare, userData, true);
             }
             p = (TDSRowData)p.getNext();
          }
       }
    }

    /**
     * Recurses through the child templates only.
     */
    private void clearSorting() {
       m_dataCursorCompare = null;
       m_sortUserData = null;
       for (int i = 0; i < m_childCount; i++) {
          m_children[i].clearSorting();
       }
    }
    
    /**
     * Comparator in use only while Qsort.sort runs inside sort(); customCompare returns 0 when it
     * is null.
     */
    private DataCursorCompare m_dcCompare = null;

    /**
     * Reads every row, moves all rows out of the list into a Vector flagged m_customSort, sorts it
     * with args holding two cursors and the user data for customCompare, then relinks the rows in
     * order and sends event type 5.
     */
    private void sort(DataCursorCompare dataCursorCompare, Object userData) 
       throws AgoSecurityException, AgoTransientSystemException,
       AgoUnrecoverableSystemException
    {
       TDSRowData p;
       // going to the last row reads in all rows before sorting
       DataCursor dc = new DataCursor(this);
       dc.gotoLast();

       // Build array
       Vector v = new Vector();
       while ((p = (TDSRowData)m_rows.getHead()) != null)
       {
          p.remove(m_rows);
          p.m_customSort = true;
          v.addElement(p);
       }

       DataCursor tmpdc1 = new DataCursor(this);
       Object[] args = new Object[3];
       args[0] = dc; args[1] = tmpdc1; args[2] = userData;

       m_dcCompare = dataCursorCompare;
       Qsort.sort(v, false, args); // qsort
       m_dcCompare = null;

       // Copy over to list
       int size = v.size();
       for (int i = 0; i < size; i++)
       {
          p = (TDSRowData)v.elementAt(i);
          p.m_customSort = false;
          // Ordinals follow the new order from 0; display numbers of -1 are recomputed on demand
          // by getDisplayEntryNumber.
          p.m_ordinal = i;
          p.m_displayEntryNumber = -1;
          m_rows.appendTail(p);
       }
       doBroadcast(5, null);
    }

    /**
     * Positions the two reusable cursors on p and q and returns the comparator's result; dummy
     * must be the args array built in sort().
     */
    int customCompare(TDSRowData p, TDSRowData q, Object dummy)
    {
       if (m_dcCompare == null)
          return 0;
       Object[] args = (Object[])dummy;
       DataCursor dc1 = (DataCursor)args[0];
       DataCursor dc2 = (DataCursor)args[1];
       Object userData = args[2];
       dc1.setLocation(this, p);
       dc2.setLocation(this, q);
       return m_dcCompare.dataCursorCompare(dc1, dc2, userData);
    }

    /**
     * Returns the child indexes from this store down to the band named bandName, checking direct
     * children before searching their subtrees; null for a null name, this band, or no match. E.g.
     * a band that is child 0 of child 2 yields {2, 0}.
     */
    private int[] getSubbandLineage(String bandName)
    {
       if (bandName == null)
          return null; // means top
       if (bandName.equals(m_bandname))
          return null;  // means top
       for (int i = 0; i < m_childCount; i++)
          if (bandName.equals(m_children[i].m_bandname))
             return new int[] {i};

       for (int i = 0; i < m_childCount; i++)
       {
          int[] a = m_children[i].getSubbandLineage(bandName);
          if (a != null)
          {
             int[] newa = new int[a.length + 1];
             newa[0] = i;
             System.arraycopy(a, 0, newa, 1, a.length);
             return newa;
          }
       }
       return null;
    }

    /**
     * Points the store at dataSource and resets per-query state; column types and names are kept,
     * so a pending query or requery is what restarts the source on the next read.
     */
    private void init(AgiDataSource dataSource, String query, String orderBy) {
       m_dataSource = dataSource;
       // Rows this source creates come from createDataRow, so they get this store's row keys and
       // child slots.
       m_dataSource.setDataRowFactory(this);

       m_done = false;
       m_rows = new AgoLinkedList();
       m_rowsCount = 0;
       
       m_treeModified = false;

       m_deletedRows = null;
       m_reallyStarted = false;
       m_query = query;
       m_orderby = orderBy;
       m_requery = false;
       
       m_queryStarted = false;
    }
    
    /**
     * Starts the pending query if any, otherwise requeries when headers were read before, or
     * reopens a closed source when headers are unknown. It then reads column count, types and
     * queryability from the band descriptor and drops column names so initColumnNames reloads
     * them.
     */
    private void initHeaders() throws AgoException {
       
       if (m_query != null || m_orderby != null) {
          // An order by with no query still starts a query, with an empty where clause.
          m_dataSource.startNewQuery((m_query == null) ? "" : m_query,
                                     m_orderby, m_readblock);          
       }
       else if (m_requery && m_types != null)
          m_dataSource.reQuery();
       else if (m_types == null)
          m_dataSource.reQueryIfClosed();

       m_query = null;
       m_orderby = null;
       m_requery = false;

       AgiBandDescriptor bandDesc = m_dataSource.getBandDescriptor();
       m_columnCount = bandDesc.getColumnCount();
       char[] types = new char[m_columnCount];
       m_updateColumns = new boolean[m_columnCount];
       for (int i = 0; i < m_columnCount; i++) {
          types[i] = bandDesc.getColumnType(i);
          m_updateColumns[i] = bandDesc.canQueryColumn(i);
       }
       m_types = new String(types);
       m_names = null;
       m_colNames = null;      
    }
    
    /**
     * Builds the name-to-index map once; unnamed columns are left out of the map and null in
     * m_colNames.
     */
    private void initColumnNames() throws AgoException {
       if (m_names != null)
          return;
       m_names = new Hashtable();
       AgiBandDescriptor bandDesc = m_dataSource.getBandDescriptor();
       m_colNames = new String[bandDesc.getColumnCount()];

       for (int i = 0; i < m_columnCount; i++) {
          String s = bandDesc.getColumnName(i);

          // Some columns, such as aggregate functions, may have no name
          if (s != null)
          {
             m_names.put(s, Misc.getInteger(i));
             m_colNames[i] = s;
          }
       }       
    }
    
    /**
     * @docsrc none
     */
    protected void finalize() throws Throwable
    {
       // Only a store that owns its source (m_nofinalize false) closes it when collected.
       super.finalize();
       if (m_nofinalize)
          return;
       close();
    }
    
    // Runnable
    public void run() {
       // Every 500 ms, under the store lock, reads one block unless paused, until all rows are
       // read or m_async is cleared. A failure ends the loop and is stored as a row whose column 0
       // holds the exception, which gotoNext and gotoLast rethrow when they reach it.
       m_async = true;

       while (m_async && !m_done)
       {
          synchronized (this) {
             // Rechecked under the lock because stop(), close() or a foreground read may have
             // changed the flags during the sleep.
             if (m_done || !m_async)
                break;
             if (!m_paused) {
                try
                {
                   getObject(false);  // will set m_done when no more rows
                   if (m_done)
                      break;  // Release lock
                }
                catch (Exception e) // usually AgoException but might be NullPointerException
                {
                   m_done = true;
                   m_async = false;
                   storeExceptionInRow(e);
                   break;
                }
             }
          }
          try
          {
             // Sleeping outside the synchronized block lets cursor navigation take the lock
             // between blocks.
             Thread.sleep(500);
          } catch (InterruptedException e) {}
       }
       // Cleared on every exit so start() can launch a new reader later.
       m_async = false;
    }

    private void storeExceptionInRow(Exception e)
    {
       // At least one slot is allocated so column 0 can hold the exception even before headers are
       // known.
       TDSRowData p = new TDSRowData(this, Math.max(1, m_columnCount + m_childCount), getNextRowKey());
       p.setData(0, e);
       m_rows.appendTail(p);
    }
    
    /**
     * @docsrc none
     */
    public synchronized void start() {
       // Launches a reader only when none runs, rows remain, the store is not insert-only, and a
       // cursor has reached its rows.
       if (m_async || m_done || m_insertOnly || m_reallyStarted == false)
          return;
       m_async = true;
       new Thread(this).start();
    }
    
    /**
     * @docsrc none
     */
    public synchronized void stop() {
       m_async = false;
    }

    /**
     * @docsrc none
     */
    public synchronized void pause() {
       // The reader keeps its thread but skips reads until unpause(); internalUpdate pauses every
       // store it updates.
       m_paused = true;
    }

    /**
     * @docsrc none
     */
    public synchronized void unpause() {
       m_paused = false;
    }
    
    /**
     * Prevents {@link #close()} from being called when this objects gets
     * garbage collected.
     * @docsrc none
     */
    public void disableCloseMessage() {
       m_nofinalize = true;
    }

    /**
     * @docsrc none
     */
    public synchronized void close() throws AgoException {
       // Drops rows and headers so later inserts reread type information; with m_rows null and
       // m_done true checkClosed rejects calls until init runs again. The source is closed only if
       // this store owns it and only the first time.
       m_async = false;
       m_rows = null;
       m_rowsCount = 0;
       m_deletedRows = null;

       m_done = true;
       m_types = null;
       m_names = null;
       m_colNames = null;
       if (m_nofinalize)
          return;
       m_nofinalize = true;
       m_dataSource.close();
       // After this object is reused, insert into this will have to re-obtain
       // type information as it might be different
    }
    
    // DataStore interface

    /**
     * @docsrc none
     */
    public synchronized boolean allowsChildren(DataCursor x) {
       // Any row may have children once a child band exists; the cursor is not examined.
       if (m_childColumn < 0)
          return false;
       return true;
    }
    
    /**
     * @docsrc none
     */
    public synchronized void appendChild(DataCursor x) throws AgoException {
       // When gotoChild finds no child row, one is inserted into the child store returned by
       // getChildDataStore, which may be a header store, hence the step past a header row.
       // Otherwise, and for the root cursor, x goes to the last row of its level and a row is
       // inserted after it.
       boolean top = x.isRoot(this);
       if (top || allowsChildren(x)) {
          if (!top && gotoChild(x) == false) {
             DataStore ds = getChildDataStore(x);
             ds.insertAfter(new DataCursor(ds));
             x.gotoChild();
             DataStore store = x.getStore();
             if (store instanceof TableDataStore) {
                TableDataStore tstore = (TableDataStore)store;
                if (tstore.m_headerortrailer)
                   x.gotoNext();
             }
          } else {
             x.gotoLast();
             x.insertAfter();
          }
       } else
          throw new AgoNotSupportedException();
    }
    
    /**
     * Marks the row at the cursor as deleted and removes it from this store.
     * The row is deleted on the server when the update is sent.
     * @docsrc none
     */
    public void delete(DataCursor x) throws AgoException {
        // Header and trailer rows are synthetic and cannot be deleted.
        if (m_headerortrailer)
        {
           // ignoring this delete
           return;
        }

        TDSRowData p, p2;
        DataCursor x2;
        synchronized (this) {
           checkClosed();
           p = validate(x);
           if (p == null)
              return;
           // Listeners get event type 1 before the row changes and event type 2 with the new
           // position after the lock is released.
           doBroadcast(1, x);
           x2 = new DataCursor(this);
           x2.setLocation(this, p);
           // Finds where the cursor lands: the next row, which may be in the band below, or else
           // the previous row.
           boolean b = gotoNext(x2);  // when reach end this'll find next band
           getMasterStore().m_treeModified = true;
           m_bModified = true;
           p.m_deleted = true;
           // m_deleted is set first so setChangeNumber gives an existing row a new number, placing
           // its delete after earlier changes.
           setChangeNumber(p);
           // Rows after p move down one ordinal, starting with p's own ordinal.
           updateOrdinals(p, p.m_ordinal, p.m_displayEntryNumber, false);
           // Row the cursor moves to after the delete
           if (b) {
              p2 = (TDSRowData)x2.getObject();
           } else {
              p2 = (TDSRowData)p.getPrev();
           }
           p.remove(m_rows);
           m_rowsCount--;
           // We need to maintain these rows until they are actually deleted off the server
           if (p.m_new == false) {
              if (m_deletedRows == null)
                 m_deletedRows = new Vector(1);
              m_deletedRows.addElement(p);
           }
           x2 = new DataCursor(this);
           x2.setLocation(this, p2);

           x.setObject(p2);
           
           // Removes a hidden header or trailer row if this band has become empty.
           doHeaderTrailer();
        }
        doBroadcast(2, x2);
    }

    // diff can be +1 or -1
    private void updateOrdinals(TDSRowData p,
                                int newOrdinal, int displayEntrynumber, boolean
                                insertingRow)
    {
       // Renumbers every row after p from newOrdinal and shifts known display numbers by +1 for an
       // insert or -1 for a delete; rows after a known number that lack one, or have a lower one,
       // get the running number plus one. E.g. inserting before a row numbered 4 turns following
       // rows numbered 4, 5 into 5, 6.
       boolean haveDisplayEntryNumbers = (displayEntrynumber >= 0);
       for (p = (TDSRowData)p.getNext(); p != null; p = (TDSRowData)p.getNext())
       {
          p.m_ordinal = newOrdinal++;
          if (!haveDisplayEntryNumbers)
          {
             if (p.m_displayEntryNumber >= 0)
             {
                haveDisplayEntryNumbers = true;
                p.m_displayEntryNumber += (insertingRow ? 1 : -1);
             }
             else
                p.m_displayEntryNumber = -1;
             displayEntrynumber = p.m_displayEntryNumber;
          }
          else
          {
             if (p.m_displayEntryNumber >= 0  && p.m_displayEntryNumber >= displayEntrynumber)
             {
                // already had one and this isn't it
                p.m_displayEntryNumber += (insertingRow ? 1 : -1);
             }
             else
                p.m_displayEntryNumber = displayEntrynumber + 1;
             displayEntrynumber = p.m_displayEntryNumber;
          }
       }
    }

    /**
     * Removes the single header or trailer row without flags, change numbers or events; the cursor
     * moves to the row remove() returns.
     */
    private synchronized void deleteDup(DataCursor x) {
       TDSRowData p = validate(x);
       if (p == null)
          return;
       TDSRowData p2 = (TDSRowData)p.remove(m_rows);
       m_rowsCount--;
       x.setObject(p2);
    }
    
    /**
     * @docsrc none
     */
    public synchronized int getChildEntryCount(DataCursor x) {
       // Sums rows over a store and the stores chained below it; the result is negative while this
       // store has not read all rows. With no row at the cursor it counts from the master store;
       // for a row it counts its child chain, or this store's own rows if the row has no children.
       TDSRowData p = validate(x);
       if (p == null) {
          TableDataStore ds = getMasterStore();
          DataCursor dc = ds.getCursor();
          dc.gotoFirstNT();
          int nCursori = 0;
          for (; ds != null; ds = ds.m_below)
             nCursori += ds.m_rowsCount;
          if (m_done)
             return nCursori;
          else
             return -nCursori;
       } else {
          TableDataStore ds = null;
          try {
             ds = (TableDataStore)getChildDataStore(x);
          } catch (AgoException e) {}
          // getChildDataStore may return the header above the first child band, so the count
          // starts there.
          DataStore ds2 = ds;
          if (ds2 != null) {
             DataCursor dc = ds2.getCursor();
             dc.gotoFirstNT();
             int nCursori = 0;
             for (; ds2 != null; ds2 = ((TableDataStore)ds2).m_below)
                nCursori += ((TableDataStore)ds2).m_rowsCount;
             if (m_done)
                return nCursori;
             else
                return -nCursori;
          } else {
             if (m_done)
                return m_rowsCount;  // relative to passed in row
             else
                return -m_rowsCount;
          }
       }
    }
    
    /**
     * @docsrc none
     */
    public int getColumnCount(DataCursor x) {
       // Reads headers on first use; 0 if they cannot be read.
       try
       {
          checkClosed();
          if (m_types == null)
             initHeaders();
       }
       catch (AgoException e)
       {
          return 0;
       }
       return m_columnCount;
    }

    /**
       @docsrc none
       This call may start the query to read the column headers
     */
    public synchronized String getColumnTypes() throws AgoException {
       checkClosed();
       if (m_types == null)
          initHeaders();
       return m_types;
    }
    

    /**
       @docsrc none
       This call may start the query to read the column headers
     */
    public String getNameFromOrdinal(int i, DataCursor dc) {
       try
       {
          checkClosed();
          if (m_types == null)
             initHeaders();
          if (m_names == null)
             initColumnNames();
       }
       catch (AgoException e)
       {
          return null;
       }
       // Null for a column with no name.
       return m_colNames[i];
    }


    /**
       @docsrc none
       This call may start the query to read the column headers
     */
    public int getOrdinalFromName(String s, DataCursor dc) {
       try
       {
          checkClosed();
          if (m_types == null)
             initHeaders();
          if (m_names == null)
             initColumnNames();
       }
       catch (AgoException e)
       {
          return 0;
       }
       // Unknown names, like a header failure, give 0.
       Integer I = (Integer)m_names.get(s);
       if (I == null)
          return 0;
       return I.intValue();
    }


    /**
     * @docsrc none
     */
    public synchronized char getColumnType(int i) throws AgoException {
       checkClosed();
       if (m_types == null)
          initHeaders();
       // Indexes outside the data columns, such as child slots, give 'o'.
       if (i < 0 || i >= m_types.length())
          return 'o';
       return m_types.charAt(i);
    }
    
    /**
     * @docsrc none
     */
    public synchronized int getEntryNumber(DataCursor x)
    {
       // Adds the rows of every store above in the header chain, so a data row's number follows
       // the header row; a cursor not on this store yields that offset alone. E.g. one header row
       // and ordinal 2 give 3.
       checkClosed();
       TableDataStore p = m_above;
       int nCursori = 0;
       while (p != null)
       {
          nCursori += p.m_rowsCount;
          p = p.m_above;
       }
       TDSRowData tds = validate(x);
       if (tds == null)
       {
          return nCursori;
       }
       return nCursori + tds.m_ordinal;
    }

    /**
     * @hide
     */
    public int getDisplayEntryNumber(DataCursor x)
    {
       TDSRowData tds = validate(x);
       if (tds == null)
       {
          return -1;
       }
       // Computed and cached on first request; -1 marks it as unknown, which sort and
       // updateOrdinals set to force recomputation.
       if (tds.m_displayEntryNumber == -1)
          tds.m_displayEntryNumber = getEntryNumber(x);
       return tds.m_displayEntryNumber;
    }

    /**
     * @hide
     */
    public void setDisplayEntryNumber(DataCursor x, int number)
    {
       TDSRowData tds = validate(x);
       if (tds == null)
          return;
       tds.m_displayEntryNumber = number;
    }

    /**
     * Returns the value of column <code>i</code> of the row at the cursor.
     * @docsrc none
     */
    public synchronized Object getProperty(DataCursor x, int i) {
       checkClosed();
       if (i < 0)
          return null;
       TDSRowData p = validate(x);
       if (p == null)
          return null;
       // Child slots past the data columns are not exposed as properties.
       if (i >= m_columnCount)
          return null;
       return p.getData(i);
    }


    /**
     * @docsrc none
     * This call may start the query to read the column headers
     */
    public synchronized Object getProperty(DataCursor x, String s) {
       checkClosed();
       if (s == null)
          return null;
       if (m_types == null) {
          try {
             initHeaders();
          }
          catch (AgoException e)
          {
             return null;
          }
       }
       if (m_names == null) {
          try {
             initColumnNames();
          }
          catch (AgoException e)
          {
             return null;
          }
       }
       TDSRowData p = validate(x);
       if (p == null)
          return null;
       Integer I = (Integer)m_names.get(s);
       if (I == null) {
          // Pseudo-columns answer only when no real column has that name; "[_AgOrdinal_]" gives
          // the row's ordinal within this store.
          if (s.equals("[Bandname]"))
             return m_bandname;
          else if (s.equals("[_AgOrdinal_]")) {
             return Misc.getInteger(p.m_ordinal);
          }
          return null;
       }
       return getProperty(x, I.intValue());
    }


    /**
     * @docsrc none
     */
    public synchronized DataStore getChildDataStore(DataCursor x)
       throws AgoSecurityException, AgoTransientSystemException,
       AgoUnrecoverableSystemException
    {
       // Builds the per-row child stores on first access: a String in the row's first child slot
       // means none exist yet. Each template then gets a store with its header and trailer stores,
       // all linked into one chain across the row's child bands, and slot i gets a cursor on child
       // store i. Returns the header above the first child band, if any, else that child store.
       if (allowsChildren(x) == false)
          return null;
       TDSRowData p = validate(x);
       if (p == null)
          return null;
       if (p.m_data[m_childColumn] == null)
          return null;
       TDSRowData p2;
       if (p.m_data[m_childColumn] instanceof String) {
          TableDataStore ps = null;
          // Per-row stores of a band share the template's data source, so another row's store
          // still mid-read is read to its end before a new store starts a query on that source.
          for (int i = 0; i < m_children.length; i++) {
             // finish reading the first child store that is still reading
             p2 = (TDSRowData)m_rows.getHead();
             while (p2 != null) {
                if (p2.m_data[m_childColumn + i] != null
                          && !(p2.m_data[m_childColumn + i] instanceof String))
                {
                   DataCursor dc = (DataCursor)p2.m_data[m_childColumn + i];
                   TableDataStore tds = (TableDataStore)dc.getStore();
                   if (!tds.m_done) {
                      tds.gotoLast(dc);
                      break;
                   }
                }
                p2 = (TDSRowData)p2.getNext();
             }
             DataCursor dc = null;
             TableDataStore childData
                = new TableDataStore(x, m_children[i], p);
             TableDataStore childData_bottom = childData;

             dc = childData.getCursor();
             Assert.isNonNull(dc, "Get Cursor Failure from Child DataStore");
             p.m_data[m_childColumn + i] = dc;
             // The header is linked below the previous child band's last store (ps), so
             // consecutive child bands form one chain.
             if (childData.m_headerBand != null)
             {
                TableDataStore q = new TableDataStore(this,
                                                      x, childData.m_headerBand, childData.m_headerShow);
                if (ps != null) {
                   ps.m_below = q;
                   q.m_above = ps;
                }
                ps = q;
             }
             if (ps != null) {
                ps.m_below = childData_bottom;
                childData_bottom.m_above = ps;
             }
             ps = childData_bottom;
             if (childData.m_trailerBand != null) {
                TableDataStore q = new TableDataStore(this,
                                                      x, childData.m_trailerBand, childData.m_trailerShow);
                if (ps != null) {
                   ps.m_below = q;
                   q.m_above = ps;
                }
                ps = q;
             }

             // The fetch runs doHeaderTrailer, which adds a hidden header's row as soon as the
             // first child band has rows.
             if (i == 0 && childData.m_headerBand != null) {
                // prime the multi-band
                childData.getObject(false);
             }
          }
       }
       // Slot m_childColumn now holds a DataCursor whether it was just built or built earlier.
       TableDataStore tds = (TableDataStore)(((DataCursor)p.m_data[m_childColumn]).getStore());
       if (tds.m_above != null)
          return tds.m_above;
       return tds;
    }
    
    /**
     * @docsrc none
     */
    public synchronized boolean gotoChild(DataCursor x)
       throws AgoSecurityException, AgoTransientSystemException,
       AgoUnrecoverableSystemException
    {
       // A cursor not on this store moves to this store's first row; otherwise the child chain is
       // built if needed and x moves to its first row, which may be a header row.
       checkClosed();
       TDSRowData p = validate(x);
       if (p == null)
          return gotoFirst(x);
       if (m_childColumn < 0)
          return false;
       DataStore ds = getChildDataStore(x);
       if (ds == null)
          return false;
       DataCursor dc = new DataCursor(ds);
       if (dc.gotoFirst() == false)
          return false;
       // x moves to whichever store of the chain holds that first row.
       x.setLocation(dc.getStore(), dc.getObject());
       return true;
    }

    /**
     * @docsrc none
     */
    public synchronized boolean gotoFirst(DataCursor x)
       throws AgoSecurityException, AgoTransientSystemException,
       AgoUnrecoverableSystemException
    {
       checkClosed();
       // Starts at the top of the header chain; areYouEmpty may fetch rows above to decide.
       if (m_above != null && m_above.areYouEmpty(true) == false) {
          DataCursor dc = new DataCursor(m_above);
          x.setLocation(m_above, dc.getObject());
          return m_above.gotoFirst(x);
       }
       return gotoFirstLocal(x);
    }
    /**
     * Reads the first block if nothing is read yet, marks the store as navigated and starts the
     * background reader, then takes the first local row or falls through to the first non-empty
     * store below.
     */
    private boolean gotoFirstLocal(DataCursor x)
       throws AgoSecurityException, AgoTransientSystemException,
       AgoUnrecoverableSystemException
    {
        if (m_done == false && m_rowsCount == 0) {
           getObject(false);  // uses the m_readblock size amount of rows.
        }
        m_reallyStarted = true;
        start ();
        TDSRowData p = (TDSRowData)m_rows.getHead();
        if (p != null) {
           x.setLocation(this, p);
           return true;
        }
        if (m_below != null && m_below.areYouEmpty(false) == false) {
           DataCursor dc = new DataCursor(m_below);
           x.setLocation(m_below, dc.getObject());
           return m_below.gotoFirstLocal(x);
        }
        return false;
    }
    
    /**
     * @docsrc none
     */
    public synchronized boolean gotoLast(DataCursor x)
       throws AgoSecurityException, AgoTransientSystemException,
       AgoUnrecoverableSystemException
    {
       checkClosed();
       if (m_below != null && m_below.areYouEmpty(false) == false) {
          DataCursor dc = new DataCursor(m_below);
          x.setLocation(m_below, dc.getObject());
          return m_below.gotoLast(x);
       }
       return gotoLastLocal(x);
    }
    /**
     * Reads all remaining rows in blocks of 1000; a stored read exception in the last row is
     * rethrown as its own type or wrapped as unrecoverable. An empty store falls back to the last
     * row above.
     */
    private boolean gotoLastLocal(DataCursor x)
       throws AgoSecurityException, AgoTransientSystemException,
       AgoUnrecoverableSystemException
    {
        // Read everything in
        if (m_done == false)
           getObject(true);
        TDSRowData p = (TDSRowData)m_rows.getTail();
        if (p != null) {
           Object o = null;
           if (m_columnCount > 0)
              o = p.getData(0);
           if (o instanceof Exception) {
              if (o instanceof AgoSecurityException)
                 throw (AgoSecurityException)o;
              else if (o instanceof AgoTransientSystemException)
                 throw (AgoTransientSystemException)o;
              else if (o instanceof AgoUnrecoverableSystemException)
                 throw (AgoUnrecoverableSystemException)o;
              else
                 throw new AgoUnrecoverableSystemException((Exception)o, null);
           }
           x.setLocation(this, p);
           return true;
        }
        if (m_above != null && m_above.areYouEmpty(true) == false) {
           DataCursor dc = new DataCursor(m_above);
           x.setLocation(m_above, dc.getObject());
           return m_above.gotoLastLocal(x);
        }
        return false;  // no rows
    }
    
    /**
     * @docsrc none
     */
    public synchronized boolean gotoNext(DataCursor x)
       throws AgoSecurityException, AgoTransientSystemException,
       AgoUnrecoverableSystemException
    {
        checkClosed();
        TDSRowData p = validate(x);
        TDSRowData q;
        // Steps to the next local row, rethrowing a stored exception that row carries. At the end
        // of the loaded rows it reads one block and tries again; once all rows are read it
        // continues into the first row below.
        if (p != null && (q = (TDSRowData)p.getNext()) != null) {
           Object o = null;
           if (m_columnCount > 0)
              o = q.getData(0);
           if (o instanceof Exception) {
              if (o instanceof AgoSecurityException)
                 throw (AgoSecurityException)o;
              else if (o instanceof AgoTransientSystemException)
                 throw (AgoTransientSystemException)o;
              else if (o instanceof AgoUnrecoverableSystemException)
                 throw (AgoUnrecoverableSystemException)o;
              else
                 throw new AgoUnrecoverableSystemException((Exception)o, null);
           }
           x.setLocation(this, q);
           return true;
        }

        // Insert-only stores neither read more rows nor continue into the band below.
        if (m_insertOnly)
           return false;

        if (!m_done) {
           if (m_rowsCount == 0) {
              // no rows read yet, so start from the first row
              return gotoFirst(x);
           }
           getObject(false);  // False => only read one block
           m_reallyStarted = true;
           start();
           return gotoNext(x);  // Back to top
        }
        if (m_below != null && m_below.areYouEmpty(false) == false) {
           DataCursor dc = new DataCursor(m_below);
           x.setLocation(m_below, dc.getObject());
           return m_below.gotoFirstLocal(x);
        }
        return false;
    }

    /**
     * @docsrc none
     */
    public synchronized boolean gotoPrev(DataCursor x)
       throws AgoSecurityException, AgoTransientSystemException,
       AgoUnrecoverableSystemException
    {
        checkClosed();
        TDSRowData p = validate(x);
        // Steps back locally or into the last row of the non-empty store above; it reads rows only
        // when none were read yet.
        if (p != null && p.getPrev() != null) {
           x.setLocation(this, p.getPrev());
           return true;
        }
        if (!m_done && m_rowsCount == 0) {
           return gotoFirst(x);
        }
        if (m_above != null && m_above.areYouEmpty(true) == false) {
           DataCursor dc = new DataCursor(m_above);
           x.setLocation(m_above, dc.getObject());
           return m_above.gotoLastLocal(x);
        }
        return false;  // no rows
    }

    public boolean gotoParent(DataCursor x)
    {
       checkClosed();
       // A header or trailer has no parent row of its own, so a neighbouring store answers, the
       // one above first.
       if (m_headerortrailer)
       {
          // Then headers cannot be parents
          if (m_above != null) {
             return m_above.gotoParent(x);
          }
          if (m_below != null) {
             return m_below.gotoParent(x);
          }
       }
       return super.gotoParent(x);
    }

    /**
     * Same as gotoParent() but does not deal with headers and trailers.
     */
    public boolean gotoLocalParent(DataCursor x)
    {
       return super.gotoParent(x);
    }
    
    /**
     * Current up chain may include headers and trailers
     */
    public synchronized TableDataStore getMasterStore() {
       // Climbs parent links from this store's cursor and returns the highest TableDataStore
       // reached, where m_treeModified is kept for the whole tree.
       TableDataStore ds = null;
       DataStore store;
       DataCursor dc = getCursor();
       while ((store = dc.getStore()) instanceof TableDataStore) {
          ds = (TableDataStore)store;
          if (dc.gotoParent() == false) {
             break;
          }
       }
       return ds;
    }
    
    /**
     * Inserts a new row before the row at the cursor. The row is inserted
     * on the server when the update is sent.
     * @docsrc none
     */
    public void insert(DataCursor x) throws AgoException {
        insertBefore(x);
    }
    
    /**
     * Insert operation
     * @docsrc none
     */
    public void insertAfter(DataCursor x) throws AgoException {
       insertHelper(x, false);
    }

    /**
     * Insert operation
     * @docsrc none
     */
    public void insertBefore(DataCursor x) throws AgoException {
       insertHelper(x, true);
    }


    /**
     * Inserts a blank row at the cursor, or at the head when the cursor is elsewhere or the store
     * is empty; child slots get the "link" placeholder. Following ordinals and display numbers
     * shift, the row gets a change number, and event type 8 precedes and type 4 follows.
     */
    private void insertHelper(DataCursor x, boolean insertBefore)
       throws AgoException
    {
       TDSRowData p, q;
       checkClosed();
       if (m_types == null)
          initHeaders();
       // A band with no columns and no children takes no rows.
       if (m_columnCount + m_childCount == 0)
          // target is a non-parent
          return;
       // A header or trailer moves the cursor to a neighbouring store and inserts there:
       // insert-before goes to the tail of the store above, or the head of the store below if
       // there is nothing above; insert-after mirrors this downward.
       if (m_headerortrailer) {
          // insert into the neighbouring band instead
          synchronized (this) {
             DataCursor dc = new DataCursor(this);
             if (insertBefore)
             {
                // Put on top of the top for insert before
                if (m_above == null) {
                   dc.setLocation(m_below, (TDSRowData)m_below.m_rows.getHead());
                   insertBefore = true;
                } else {
                   dc.setLocation(m_above, (TDSRowData)m_above.m_rows.getTail());
                   insertBefore = m_above.m_headerortrailer ? true : false;
                }
             }
             else
             {
                // Put on the bottom of the bottom for insert after
                if (m_below == null) {
                   dc.setLocation(m_above, (TDSRowData)m_above.m_rows.getTail());
                   insertBefore = false;
                } else {
                   dc.setLocation(m_below, (TDSRowData)m_below.m_rows.getHead());
                   insertBefore = m_below.m_headerortrailer ? false : true;
                }
             }
             x.setLocation(dc.getStore(), dc.getObject());
          }
          // The cursor dispatches to the neighbouring store's own insert, outside this store's
          // lock.
          if (insertBefore)
             x.insertBefore();
          else
             x.insertAfter();
          return;
       }
       
       synchronized (this) {
          p = validate(x);
          doBroadcast(8, new Object[] {x, Misc.getBoolean(insertBefore)});
          q = new TDSRowData(this, m_columnCount + m_childCount,
                             getNextRowKey());
          q.m_new = true;
          // Set up dummy value for children
          for (int i = m_columnCount; i < m_columnCount + m_childCount; i++)
             q.setData(i, "link");
          int nCursori = 0;
          int displayNumber;
          // Empty store or cursor elsewhere: the new row goes to the head with ordinal 0 and no
          // display number.
          if (p == null || m_rowsCount == 0) {
             m_rows.appendHead(q); // easy case
             nCursori = 0;
             displayNumber = -1;
          } else {
             if (insertBefore) {
                m_rows.insertBefore(q, p);
                nCursori = p.m_ordinal;
                displayNumber = p.m_displayEntryNumber;
             } else {
                // Insert-after takes its display number from the row that used to follow p, or -1
                // at the end.
                TDSRowData displayNumberP = (TDSRowData)p.getNext();
                m_rows.insertAfter(q, p);
                nCursori = p.m_ordinal + 1;
                if (displayNumberP == null)
                {
                   displayNumber = -1;
                }
                else
                   displayNumber = displayNumberP.m_displayEntryNumber;
                
             }
          }
          // E.g. inserting after ordinal 3 gives the new row 4, and updateOrdinals numbers the
          // rows after it from 5.
          q.m_ordinal = nCursori++;
          q.m_displayEntryNumber = displayNumber;
          m_rowsCount++;
          x.setObject(q);    // current cursori
          updateOrdinals(q, nCursori, q.m_displayEntryNumber, true);
          getMasterStore().m_treeModified = true;
          m_bModified = true;
          setChangeNumber(q);
          
          doHeaderTrailer();
       }
       
       doBroadcast(4, x);
       return;
    }

    /**
     * Returns true iff insert was done
     */
    private boolean insertDup(DataCursor x) {
       // Gives a header or trailer store its single row, doing nothing if it has one. With a
       // cursor the row shares the data array of the cursor's row, so it shows that row's values;
       // without one it is blank. Returns false only when the cursor has no row of its own store.
       TDSRowData p;
       if (m_rowsCount > 0)
          return true;
       if (x == null) {
          p = new TDSRowData(this, m_columnCount + m_childCount,
                             getNextRowKey());
       } else {
          TableDataStore store = (TableDataStore)x.getStore();
          TDSRowData q = store.validate(x);
          if (q == null)
             return false;
          p = new TDSRowData(this, m_columnCount + m_childCount,
                             getNextRowKey());
          // The array is shared, not copied, so later changes to that row show here too.
          p.m_data = q.m_data;
          p.m_ordinal = 0;  // value placeholder
       }
       m_rows.appendHead(p);
       m_rowsCount++;
       return true;
    }

    public synchronized void insertOnly(boolean b) {
       m_insertOnly = b;
    }

    /**
     * True if not an artificial header or trailer
     * @docsrc none
     */
    public final boolean isDataBand(DataCursor x) {
       return (m_headerortrailer == false);
    }

    /**
     * @docsrc none
     */
    public synchronized boolean isDirty(DataCursor x) {
       return super.isDirty(x);
    }
    
    /**
     * @docsrc none
     */
    public synchronized boolean isDataStoreDirty()
    {
       // Dirty state lives on the master store, so every store of a tree reports the same value.
       return getMasterStore().m_treeModified;
    }
    
    /**
     * The static version of {@link #isDataStoreDirty()}
     * @param user
     * @return true if any TableDataStore of the user's hierarchy is dirty
     */
    public static boolean isDataStoreDirty(TableDataStoreUser user)
    {
       Hashtable h = new Hashtable();
       addChildren(h, user, false);
       for (Enumeration e = h.elements(); e.hasMoreElements(); ) {
          TableDataStore dataStore = (TableDataStore)((Object[])e.nextElement())[0];
          if (dataStore.isDataStoreDirty()) {
             return true;
          }
       }
       return false;
    }

    /**
     * @docsrc none
     */
    public synchronized void makePrimaryVersion(DataCursor x) throws AgoException {
       // Flags the row so internalUpdate sends a makePrimaryRow request for it unless it is
       // deleted by then.
       checkClosed();
       TDSRowData p = validate(x);
       Assert.isFalse(p == null, "Invalid row number");
       getMasterStore().m_treeModified = true;
       m_bModified = true;
       p.m_madePrimary = true;
       setChangeNumber(p);
    }
    
    
    /**
     * Sets column <code>i</code> of the row at the cursor, converted to the
     * column's type.
     * @return true on successful completion, false otherwise
     * @docsrc none
     */
    public boolean setProperty(DataCursor x, int i, Object o) {
        Object oldValue;
        AgDataChangedInfo info;
        synchronized (this) {
           if (m_types == null) {
              try {
                 initHeaders();
              }
              catch (AgoException e)
              {
                 return false;
              }
           }
           TDSRowData p = validate(x);
           if (p == null)
              return false;
           // Bounds come from the row's band descriptor, so child slots cannot be set.
           if (i < 0 || i >= p.getBandDescriptor().getColumnCount())
              return false;
           // The value is converted to the column type with the store's locale and time zone
           // before comparing with the old value.
           o = AgConvert.toType(o, m_types.charAt(i), m_conversionLocale, m_conversionTimeZoneID);
           oldValue = p.getData(i);
           // Equal values change no flags and send no event.
           if (oldValue == o) {
              return true;  // Same object
           }
           if (oldValue != null && o != null && oldValue.equals(o))
              return true;  // Same value
       
           getMasterStore().m_treeModified = true;
           m_bModified = true;
           // The first change to a row that exists on the server snapshots all its values;
           // internalUpdate uses the snapshot to find the row and its changed columns. New rows
           // need none since they are inserted whole.
           if (p.m_originalData == null) {
              if (p.m_new == false)
              {
                 // If we've not been modified, now we must have a copy
                 // of the old data
                 p.m_originalData = new Object[p.m_data.length];
                 for (int j = 0; j < p.m_data.length; j++)
                    p.m_originalData[j] = p.m_data[j];
                 p.m_modified = true;
              }
           }
           p.setData(i, o);
           setChangeNumber(p);
           info = new AgDataChangedInfo(x, i, oldValue, o);
        }
        // Event type 3 carries column, old and new value, sent after the lock is released.
        doBroadcast(3, info);
        return true;
    }

    /**
     * @docsrc none
     */
    public boolean setProperty(DataCursor x, String s, Object o) {
       // A null or unknown name returns false without changing anything.
       if (s == null)
          return false;
       if (m_types == null) {
          try {
             initHeaders();
          }
          catch (AgoException e)
          {
             return false;
          }
       }
       if (m_names == null) {
          try
          {
             initColumnNames();
          }
          catch (AgoException e)
          {
             return false;
          }
       }
       Object o2;
       synchronized (this) {
          o2 = m_names.get(s);
          if (o2 == null)
             return false;
       }
       return setProperty(x, ((Integer)o2).intValue(), o);
    }
    
    /**
     * Sends all row updates of the user's hierarchy to the server for processing.
     * @exception AgoException
     * @enduser
     */
    public static void update(TableDataStoreUser topLevel)
       throws AgoSecurityException, AgoTransientSystemException,
       AgoUnrecoverableSystemException, AgoInvalidDataException,
       AgoMissingDataException, AgoDataConcurrencyException
    {
       // Collects every store of the user tree, plus built per-row child stores of stores that
       // name a database, and sends their changes.
       Hashtable h = new Hashtable();
       addChildren(h, topLevel, true);
       internalUpdate(topLevel.getTableDataStore(), h);
    }

    /**
     * Only each user's own store is included, keyed by its prefix; stores with the same database,
     * compared in lower case, go out in one update request.
     */
    public static void updateTransactionally(TableDataStoreUser[] topLevels)
       throws AgoSecurityException, AgoTransientSystemException,
       AgoUnrecoverableSystemException, AgoInvalidDataException,
       AgoMissingDataException, AgoDataConcurrencyException
    {
       if (topLevels == null || topLevels.length == 0)
          return;
       TableDataStore ds;
       String database;
       Hashtable h = new Hashtable();
       for (int i = 0; i < topLevels.length; i++) {
          database = topLevels[i].getTableDataStoreDatabase();
          if (database != null)
             database = database.toLowerCase();
          ds = topLevels[i].getTableDataStore();
          if (ds != null) {
             Object[] values = new Object[] {ds, database, topLevels[i]};
             h.put(ds.m_rowKeyPrefix, values);
          }
       }
       internalUpdate(null, h);
    }
    
    /**
     * Sends the new, modified, made-primary and deleted rows of the given
     * stores to their data sources, one update request per database.
     * @docsrc none
     */
    public static void internalUpdate(TableDataStore ds, Hashtable h)
       throws AgoSecurityException, AgoTransientSystemException,
       AgoUnrecoverableSystemException, AgoInvalidDataException,
       AgoMissingDataException, AgoDataConcurrencyException
    {
       // Entries of h are {store, lower-cased database or null, user}. All stores are paused, rows
       // are grouped per database (or per store without one), and each group is sent as one
       // request in change order, then reset.
       if (h.size() == 0) {
          return;
       }
       try
       {
          for (Enumeration e = h.elements(); e.hasMoreElements(); ) {
             TableDataStore dataStore = (TableDataStore)((Object[])e.nextElement())[0];
             dataStore.pause();
          }
          // Pull out the key list, uniqueing it as best we can
          Vector v = new Vector();
          Object ar[];
          String dbName;
          for (Enumeration e = h.elements(); e.hasMoreElements(); ) {
             ar = (Object[])e.nextElement();
             dbName = (String)ar[1];
             // The first store seen for a database adds the database name; later stores of that
             // database add themselves but then gather no rows, since matching below goes by name;
             // stores without a database form their own group.
             if (dbName != null && v.contains(dbName) == false) {
                v.addElement(dbName);
             }
             else {
                v.addElement(ar[0]);
             }
          }
          // Found through the first entry's m_topLevel; createDataRow looks up m_serverModStores
          // on this store while a request runs.
          TableDataStore topLevelDS =
             ((TableDataStore)((Object[])h.elements().nextElement())[0]).m_topLevel.getTableDataStore();

          AgiDataUpdateRequest dataWriter;
          TableDataStore ds2;
          String database;
          for (Enumeration e = v.elements(); e.hasMoreElements(); ) {
             Object key = e.nextElement();
             database = null;
             dataWriter = null;
             // A database group sends through ds when given, else the top-level store's source; a
             // store group sends through its own source.
             if (key instanceof String) {
                database = (String)key;
                if (ds != null) {
                   ds2 = ds;
                }
                else {
                   ds2 = topLevelDS;
                }
             }
             else {
                ds2 = (TableDataStore)key;
             }
             Vector v2 = new Vector();
             for (Enumeration e2 = h.elements(); e2.hasMoreElements(); ) {
                ar = (Object[])e2.nextElement();
                String dbName2 = (String)ar[1];
                // Gathers new, modified and made-primary rows of every store in the group, plus
                // its deleted rows.
                if ((dbName2 != null && dbName2.equals(database)) ||
                    (dbName2 == null && ar[0] == key))
                {
                   TableDataStore rowStore = (TableDataStore)ar[0];
                   TDSRowData p = (TDSRowData)rowStore.m_rows.getHead();
                   while (p != null) {
                      if (p.m_new || p.m_modified || p.m_madePrimary) {
                         v2.addElement(p);
                      }
                      p = (TDSRowData)p.getNext();
                   }
                   if (rowStore.m_deletedRows != null) {
                      for (Enumeration e3 = rowStore.m_deletedRows.elements(); e3.hasMoreElements(); ) {
                         p = (TDSRowData)e3.nextElement();
                         v2.addElement(p);
                      }
                   }
                }
             }
             if (v2.size() == 0) {
                continue;
             }
             // Change numbers come from one counter on the top-level store, so e.g. an insert
             // numbered 3 is sent before an edit numbered 7.
             Qsort.sort(v2, false);   // Sort by change number

             try
             {
                Enumeration itr;
                dataWriter = ds2.m_dataSource.prepareUpdateRequest();
                for (itr = v2.elements(); itr.hasMoreElements(); ) {
                   TDSRowData p = (TDSRowData)itr.nextElement();
                   // Requests carry copies of the rows, each naming the data source of the row's
                   // owning store.
                   if (p.m_new) {
                      TDSRowData shadow = p.copy();
                      dataWriter.insertRow(shadow.m_owner.m_dataSource, shadow);
                   }
       
                   // For an edit, q carries the original values so the server can find the row
                   // even if key columns changed, and r carries current values with unchanged
                   // columns marked absent. E.g. original {1, "a"} and current {1, "b"} give q {1,
                   // "a"} and r with only column 1 present; nothing is sent if no present column
                   // changed.
                   if (p.m_modified && p.m_new == false && p.m_deleted == false) {
                      // The primary key might have been modified
                      TDSRowData q = p.copy();
                      TDSRowData r = p.copy();
       
                      // Look for columns that were modified
                      boolean result = false;
                      for (int i = 0; i < q.m_data.length; i++) {
                         if (q.isColumnPresent(i) == false)
                            continue;
                         q.m_data[i] = q.m_originalData[i];
                         if (r.m_data[i] == r.m_originalData[i]
                             || (r.m_data[i] != null && r.m_data[i].equals(r.m_originalData[i])))
                         {
                            r.m_columnPresent[i] = false;
                         }
                         else if (r.m_data[i] == null && r.m_originalData[i] == null)
                         {
                            r.m_columnPresent[i] = false;
                         }
                         else
                            result = true;
                      }
       
                      if (result) {
                         dataWriter.updateRow(q.m_owner.m_dataSource, q, r);
                      }
                   }
                   if (p.m_madePrimary && p.m_deleted  == false) {
                      TDSRowData shadow = p.copy();
                      dataWriter.makePrimaryRow(shadow.m_owner.m_dataSource,
                                                shadow);
                   }
                   // A deleted row is identified by its original values in present columns.
                   if (p.m_deleted) {
                      // Restore data in case we had a PK field modified
                      TDSRowData q = p.copy();
                      if (q.m_originalData != null) {
                         for (int i = 0; i < q.m_data.length; i++) {
                            if (q.isColumnPresent(i)) {
                               q.m_data[i] = q.m_originalData[i];
                            }
                         }
                      }
                      dataWriter.deleteRow(q.m_owner.m_dataSource, q);
                   }
                }
                // Set only while executeAllUpdates runs, so rows it creates through createDataRow
                // map back to the stores that sent them; the finally block clears it.
                topLevelDS.m_serverModStores = h;
                handleServerMods(dataWriter.executeAllUpdates());
             }
             catch (AgoException ex) {
                // Typed failures are rethrown as they are and other non-data failures are wrapped.
                // A data failure with a row key is traced through h to the sending user, set as
                // its source and passed to fixupTableDataStoreException before it is rethrown.
                if (ex instanceof AgoSecurityException) {
                   throw (AgoSecurityException)ex;
                }
                else if (ex instanceof AgoTransientSystemException) {
                   throw (AgoTransientSystemException)ex;
                }
                else if (ex instanceof AgoUnrecoverableSystemException) {
                   throw (AgoUnrecoverableSystemException)ex;
                }
                else if (ex instanceof AgoDataException == false) {
                   throw new AgoUnrecoverableSystemException(ex, null);
                }
                else {
                   String rowKey = ((AgoDataException)ex).getRowKey();
                   if (rowKey != null) {
                      Object[] ar2 = getEntryFromRowKey(h, rowKey);
                      if (ar2 != null) {
                         ar = (Object[])ar2[0];
                         ((AgoDataException)ex).setSource(ar[2]);
                         if (ar[2] != null && ar[2] instanceof TableDataStoreUser) {
                            ((TableDataStoreUser)ar[2]).fixupTableDataStoreException(ex);
                         }
                      }
                   }
                   if (ex instanceof AgoInvalidDataException) {
                      throw (AgoInvalidDataException)ex;
                   }
                   else if (ex instanceof AgoMissingDataException) {
                      throw (AgoMissingDataException)ex;
                   }
                   else if (ex instanceof AgoDataConcurrencyException) {
                      throw (AgoDataConcurrencyException)ex;
                   }
                }
             }
             finally
             {
                topLevelDS.m_serverModStores = null;
                if (dataWriter != null) {
                   dataWriter.close();
                }
             }
             // After a request, the stores of the group drop their change flags and deleted rows.
             for (Enumeration e2 = h.elements(); e2.hasMoreElements(); ) {
                ar = (Object[])e2.nextElement();
                ds2 = (TableDataStore)ar[0];
                dbName = (String)ar[1];
                if ((dbName != null && dbName.equals(database)) ||
                    (dbName == null && ar[0] == key))
                {
                   ds2.updateReset();
                }
             }
          }
       }
       finally
       {
          // Every paused store resumes even if the update failed.
          for (Enumeration e = h.elements(); e.hasMoreElements(); ) {
             TableDataStore dataStore = (TableDataStore)((Object[])e.nextElement())[0];
             dataStore.unpause();
          }
       }
    }

    // Build the list
    private static void addChildren(Hashtable h, TableDataStoreUser tdsu, boolean just_modified) {
       // Adds {store, lower-cased database, user} for the user and its descendants, keyed by row
       // key prefix so a repeated prefix keeps the last entry. With just_modified, stores naming a
       // database also add their built per-row child stores under the same user and database.
       String database = tdsu.getTableDataStoreDatabase();
       if (database != null)
          database = database.toLowerCase();
       TableDataStore ds = tdsu.getTableDataStore();
       if (ds != null) {
          Object[] values = new Object[] {ds, database, tdsu};
          h.put(ds.m_rowKeyPrefix, values);
       }
       Vector v = tdsu.getTableDataStoreChildren();
       if (v != null) {
          for (Enumeration e = v.elements(); e.hasMoreElements(); ) {
             addChildren(h, (TableDataStoreUser)e.nextElement(), just_modified);
          }
       }
       if (ds != null && database != null && just_modified) {
          addTDSChildren(h, database, ds, tdsu);
       }
    }
       
    /**
     * Walks the child slots of every row; only slots holding a DataCursor, i.e. built stores, are
     * added, recursively.
     */
    private static void addTDSChildren(Hashtable h, String database, TableDataStore ds,
                                       TableDataStoreUser tdsu) {
       if (ds.m_childColumn < 0)
          return;
       for (int i = 0; i < ds.m_children.length; i++) {
          TDSRowData p = (TDSRowData)ds.m_rows.getHead();
          while (p != null) {
             if (p.m_data[ds.m_childColumn + i] instanceof DataCursor) {
                DataCursor dc = (DataCursor)p.m_data[ds.m_childColumn + i];
                TableDataStore ds2 = (TableDataStore)dc.getStore();
                Object[] values = new Object[] {ds2, database, tdsu};
                h.put(ds2.m_rowKeyPrefix, values);
                addTDSChildren(h, database, ds2, tdsu);
             }
             p = (TDSRowData)p.getNext();
          }
       }
    }
    
    /**
     * Applies each returned row to its owning store, reusing one cursor for the events.
     */
    private static void handleServerMods(java.util.Enumeration e)
       throws AgoUnrecoverableSystemException
    {
       if (e == null)
          return;
       DataCursor dc = new DataCursor(null);
       while (e.hasMoreElements()) {
          TDSRowData p = (TDSRowData)e.nextElement();
          p.m_owner.handleServerMod(dc, p);
       }
    }
    
    /**
     * Finds the local row with the same row key and copies each present column whose value
     * differs, sending event type 3 per column; a key with no local row throws.
     */
    private void handleServerMod(DataCursor x, TDSRowData p)
          throws AgoUnrecoverableSystemException {
       // Find row
       TDSRowData p2 = findRowByKey(p.m_rowKey);
       if (p2 == null) {
          throw new AgoUnrecoverableSystemException(null, UtilStrings.getIC(),
                                              UtilStrings.ERR_UPDATE_ROW, String.valueOf(p.m_rowKey), null);
       }
       for (int i = 0; i < m_columnCount; i++) {
          if (p.isColumnPresent(i) == false)
             continue;
          Object old = p2.getData(i);
          Object o = p.getData(i);
          if (o == old
             || (old != null && o != null && old.equals(o)))
             continue;
          if (o == null && old == null)
             continue;
       
          // Server modification detected, only change data - doesn't modify row state.
          p2.setData(i, o);
          x.setLocation(this, p2);
          doBroadcast(3, new AgDataChangedInfo(x, i, old, o, true));
       }
    }

 
    /**
     * Reads one block of 100, or with done true blocks of 1000 until the end, appending each row
     * with the next ordinal. It first reads headers or starts a pending query or requery. An
     * end-of-rows exception sets m_done, and doHeaderTrailer runs on every exit.
     */
    private void getObject(boolean done)
       throws AgoSecurityException, AgoTransientSystemException,
       AgoUnrecoverableSystemException
    {
       if (m_insertOnly) {
          return;
       }
       if (m_done) {
          return;
       }

       int blocksize = m_readblock;
       if (done) {
          blocksize = m_maxblock;
       }
       try {
          if (m_types == null) {
              initHeaders();
          } else if (m_query != null || m_orderby != null) {
              m_dataSource.startNewQuery((m_query == null) ? "" : m_query,
                                         m_orderby, blocksize);
              m_query = null;
              m_orderby = null;
          } else if (m_requery) {
              m_dataSource.reQuery();
              m_requery = false;
          }
          Enumeration e;
          // Rows already held before this call, so the checks below look only at this call's rows.
          int startRowCount = m_rowsCount;
          TDSRowData rowData;
          
          boolean fetchOneMoreBlock = true;
          while (true) {
             e = null;
             try {
                e = m_dataSource.getNextRows(blocksize);
             }
             catch (AgoEndOfRowsException ee) {
                m_done = true;
                return;
             }
             catch (AgoTooManyRowsException e2) {
                // A too-many-rows failure on the extra block read after a short first block is
                // stored as an error row and ends reading; on any other read it is thrown.
                if (fetchOneMoreBlock == false) {
                   storeExceptionInRow(e2);
                   m_done = true;
                   return;
                }
                throw e2;
             }
             if (e == null) {
                break;
             }
             while (e.hasMoreElements()) {
                Object o = e.nextElement();
                if (o instanceof TDSRowData == false) {
                   Assert.condition("Non table data store row");
                   continue;
                }
                rowData = (TDSRowData)o;
                rowData.m_ordinal = m_rowsCount;
                m_rows.appendTail(rowData);
                m_rowsCount++;
             }
             // An empty, non-null block leads to another read; only end of rows or a null
             // enumeration stops the loop without rows.
             if (m_rowsCount == startRowCount) {
                continue;
             }
             if (!m_queryStarted && !done && (m_rowsCount-startRowCount) < blocksize) {
                // Fewer rows than asked for in the first block: read one more block
                m_queryStarted = true;
                fetchOneMoreBlock = false;
                continue;
             }
             m_queryStarted = true;
             if (!done) {
                break;
             }
          }
          m_queryStarted = true;
       }
       catch (AgoException e) {
          if (e instanceof AgoSecurityException) {
             throw (AgoSecurityException)e;
          } else if (e instanceof AgoTransientSystemException) {
             throw (AgoTransientSystemException)e;
          } else if (e instanceof AgoUnrecoverableSystemException) {
             throw (AgoUnrecoverableSystemException)e;
          } else {
             throw new AgoUnrecoverableSystemException(e, null);
          }
       }
       finally
       {
          doHeaderTrailer();
       }
    }

    /**
     * True when neither this store nor any store in the given direction (up if above, else down)
     * has or can fetch rows; a store not fully read fetches a block first, and a read failure
     * counts as empty.
     */
    boolean areYouEmpty(boolean above) {
       if (m_rowsCount > 0) return false;
       if (m_done || m_insertOnly) {
          if (above) {
             if (m_above != null)
                return m_above.areYouEmpty(above);
             return true;
          } else {
             if (m_below != null)
                return m_below.areYouEmpty(above);
             return true;
          }
       }
       try {
          getObject(false);
       } catch (AgoException e) {
          return true;
       }
       return areYouEmpty(above);
    }
    
    /**
     * Notifies this store's listeners, then climbs the parent chain so the header and trailer
     * stores around this store and each ancestor are notified too.
     */
    private void doBroadcast(int how, Object x) {
       broadcast(how, x);

       DataStore store;
       DataCursor dc = getCursor();

       while ((store = dc.getStore()) instanceof TableDataStore) {
          TableDataStore other = (TableDataStore)store;
          doHeaderTrailerBroadcast(other, how, x);
          if (dc.gotoParent() == false) {
             break;
          }
       }
    }

    /**
     * Only header and trailer stores that currently hold a row are notified.
     */
    private void doHeaderTrailerBroadcast(TableDataStore other, int how, Object
                                          x)
    {
       if (other.m_trailerBand != null)
       {
          if (other.m_below != null)
          {
             TableDataStore dataStore = other.m_below;
             if (dataStore.m_rowsCount > 0) {
                copyListenersTo(dataStore);
                doBroadcastRelatives(how, dataStore);
             }
          }
       }
       if (other.m_headerBand != null)
       {
          if (other.m_above != null)
          {
             TableDataStore dataStore = other.m_above;
             if (dataStore.m_rowsCount > 0) {
                copyListenersTo(dataStore);
                doBroadcastRelatives(how, dataStore);
             }
          }
       }
    }

    private void doBroadcastRelatives(int how, TableDataStore store) {
       // For event types 2 to 5 the header or trailer store puts a cursor on its first row and
       // broadcasts event type 3 with column -1 and no values; other types are not passed on.
       if (how == 2 ||
           how == 3 ||
           how == 4 ||
           how == 5)
       {
          // This is so any transition variables will be set on this store
          DataCursor x = store.getCursor();
          try
          {
             store.gotoFirstLocal(x);
          }
          catch (AgoException e)
          {
             // Problem retrieving row
             return;
          }
          
          store.broadcast(3,
                          new AgDataChangedInfo(x, -1, null, null));
       }
    }
    
    /**
     * Keeps header and trailer rows in step with this band: once it has rows, an empty header or
     * trailer gets a row mirroring the parent row of its store, or a blank row if there is none;
     * once it is empty, a header or trailer not marked to show loses its row.
     */
    void doHeaderTrailer() {
       // Local variable caching
       int c = m_rowsCount;
       if (c >= 1) {
          if (m_headerBand != null && m_above != null) {
             if (m_above.m_rowsCount == 0) {
                // Insert one
                DataCursor x = m_above.getCursor();
                boolean b; 
                // x moves to the parent row when there is one; that row's data then backs the
                // header or trailer row.
                b = ((TableDataStore)x.getStore()).gotoLocalParent(x);
                m_above.insertDup(b ? x : null);
             }
          }
          if (m_trailerBand != null && m_below != null) {
             if (m_below.m_rowsCount == 0) {
                // Insert one
                DataCursor x = m_below.getCursor();
                boolean b; 
                b = ((TableDataStore)x.getStore()).gotoLocalParent(x);
                m_below.insertDup(b ? x : null);
             }
          }
       } else if (c == 0) {
          if (m_headerBand != null && m_headerShow == false && m_above != null) {
             
             DataCursor x = m_above.getCursor();
             try
             {
                boolean b = m_above.gotoFirstLocal(x);
                if (b) {
                   m_above.deleteDup(x);
                }
             }
             catch (AgoException ee) {}
             
          }
          if (m_trailerBand != null && m_trailerShow == false && m_below != null) {
             DataCursor x = m_below.getCursor();
             try
             {
                boolean b = m_below.gotoFirstLocal(x);
                if (b) {
                   m_below.deleteDup(x);
                }
             }
             catch (AgoException ee) {}
          }
       }
    }

    private static void dp(String s) {
       System.out.println(s);
    }

    /**
     * Makes the current rows the saved state: flags, snapshots and deleted rows are cleared, so
     * the next update sends only later changes.
     */
    private void updateReset() {
       m_bModified = false;
       m_treeModified = false;
       m_deletedRows = null;
       TDSRowData p2 = (TDSRowData)m_rows.getHead();
       while (p2 != null) {
          p2.m_originalData = null;
          p2.m_modified = false;
          p2.m_new = false;
          p2.m_deleted = false;
          p2.m_madePrimary = false;
          p2 = (TDSRowData)p2.getNext();
       }
    }

    /**
     * Linear search of the loaded rows.
     */
    private TDSRowData findRowByKey(int key)
    {
       TDSRowData p2 = (TDSRowData)m_rows.getHead();
       while (p2 != null) {
          if (p2.m_rowKey == key)
             return p2;
          p2 = (TDSRowData)p2.getNext();
       }
       return null;
    }
    
    /**
     * Returns the cursor's row only when the cursor points into this store, else null; a null
     * cursor fails the assertion.
     */
    private TDSRowData validate(DataCursor x) {
       Assert.isNonNull(x, "validate detected a null cursor");
       if (x.getStore() != this)
          // not me
          return null;
       return (TDSRowData)x.getObject();
    }

    // Implement AgiDataRowFactory
    public AgiDataRow createDataRow(String rowKey) {
       // Called by the data source for each row it creates. In normal reads the row belongs to
       // this store with the next local key; while an update runs, a returned key such as
       // "lines:12" picks the store and row number from the update table. The row is sized for the
       // band's columns plus the owning store's child slots.
       int rowKeyVal;
       int numColumns;
       AgiBandDescriptor desc;
       TableDataStore tds;
       Hashtable srv = null;
       TableDataStore topTDS = m_topLevel.getTableDataStore();
       if (topTDS != null)
          srv = topTDS.m_serverModStores;
       if (rowKey == null || srv == null) {
          tds = this;
          rowKeyVal = getNextRowKey();
       }
       else {
          Object[] extractedValues = getEntryFromRowKey(srv, rowKey);
          if (extractedValues == null) {
             Assert.condition(new StringBuffer().append("Returned row from server wasn't sent: ").append(rowKey).toString());
          }
          Object[] values = (Object[])extractedValues[0];
          rowKeyVal = ((Integer)extractedValues[1]).intValue();
          tds = (TableDataStore)values[0];
       }
       // Need to use child count from our tds
       desc = tds.m_dataSource.getBandDescriptor();
       numColumns = desc.getColumnCount();
       TDSRowData row = new TDSRowData(tds, numColumns + tds.m_childCount,
                                       rowKeyVal);
       for (int i = numColumns; i < numColumns + tds.m_childCount; i++) {
          row.setData(i, "link");
       }
       return row;
    }

    private static Object[] getEntryFromRowKey(Hashtable srv, String rowKey) {
       // Splits at the last ':' or '/': "orders/lines:7" gives prefix "orders/lines" and row 7.
       // Returns {entry of srv, Integer row}, or null after an assertion for a key with no
       // separator, a non-numeric row, or an unknown prefix.
       int i = Math.max(rowKey.lastIndexOf(':'), rowKey.lastIndexOf('/'));
       if (i == -1) {
          Assert.condition(new StringBuffer().append("Invalid row key returned from server: ").append(rowKey).toString());
          return null;
       }
       String server = rowKey.substring(0, i);
       Integer rowNo;
       try {
          rowNo = new Integer(rowKey.substring(i + 1));
       }
       catch (NumberFormatException e) {
          Assert.exception(e, "Invalid row key returned from server");
          return null;
       }
       Object[] values = (Object[])srv.get(server);
       if (values == null) {
          Assert.condition(new StringBuffer().append("Returned row from server wasn't sent: ").append(rowKey).toString());
          return null;
       }
       return new Object[] {values, rowNo};
    }
    
    
    /**
     * Fills columns 0 to data.length - 1 from data after the placeholders are set.
     */
    public AgiDataRow createDataRow(String rowKey, Object[] data) {
       TDSRowData row = (TDSRowData)createDataRow(rowKey);
       for (int i = 0; i < data.length; i++) {
          row.setData(i, data[i]);
       }
       return row;
    }
    
    /**
     * Row keys count up from 0 separately in each store.
     */
    private final int getNextRowKey() {
       return m_rowKeyCounter++;
    }

    /**
     * A non-deleted row keeps the first number it gets (-1 means none yet); deleting an existing
     * row always takes a new one, and deleting a new row keeps its number. E.g. an edit numbered 4
     * followed by four other changes makes the row's delete 9.
     */
    private void setChangeNumber(TDSRowData p) {
       TableDataStore topTDS = m_topLevel.getTableDataStore();
       if (p.m_deleted) {
          if (p.m_new == false) {
             p.m_changeNumber = topTDS.m_changeNumber++;   // This gives it next number then increments it
          }
       }
       else if (p.m_changeNumber == -1) {
          p.m_changeNumber = topTDS.m_changeNumber++;
       }
    }

    /**
     * Closed means close() ran, leaving m_done true and m_rows null; init() makes the store usable
     * again.
     */
    private void checkClosed() {
       if (m_done && m_rows == null) {
          throw new IllegalStateException(UtilStrings.getString(UtilStrings.ERROR_DATA_STORE_CLOSED));
       }
    }

}
