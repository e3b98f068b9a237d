package com.syrorio.rt.util;

import com.syrorio.rt.event.AgoRowSetSupport;

import java.io.Serializable;

/**
 * Remote data object. Queries on this RowSet are run as business objects
 * through the server session.
 */
public class AgrData extends AgoData {
  /**
   * Constructor.
   */
  public AgrData() {
    // Rowset event support instance
    m_rcsupport = new AgoRowSetSupport(this);

    setRowSetSupport(m_rcsupport);
  }

  /**
   * rowsupport
   */

  private AgoRowSetSupport m_rcsupport;

  /**
   * rpc server session.
   */

  private AgrServerSession m_session;

  /**
   * Initialize the remote data object.
   * 
   * @param session Server session used to run queries
   */
  public void init(AgrServerSession session) {
    // invokeQuery uses this session, so init must run before any query.
    m_session = session;

    // The AgoData expression support is not used
    setUseExpressions(false);

    String timeStamp = Long.toString(System.currentTimeMillis());

    super.init(timeStamp, null, timeStamp);
  }

  /**
   * Server-side query execution
   */
  public Serializable invokeQuery(Serializable i_parmblock) throws Exception {
    String spec = getDataSource();

    Serializable o_retstrm = m_session.invokeBusinessObject(spec, i_parmblock,
        true);

    // A null or non-array reply is returned unchanged, except that an Exception reply is thrown.
    if (o_retstrm == null || o_retstrm instanceof Object[] == false) {
      if (o_retstrm instanceof Exception) {
        throw (Exception) o_retstrm;
      }

      return o_retstrm;
    }

    // A query reply is an array whose element 0 is a relative URL and element 1 the result; an
    // Exception result is thrown before the store is touched.
    Object[] tmpArray = (Object[]) o_retstrm;
    String relURL = (String) tmpArray[0];
    o_retstrm = (Serializable) tmpArray[1];

    if (o_retstrm instanceof Exception) {
      throw (Exception) o_retstrm;
    }

    try {
      setInvokedQuery();
      TableDataStore tds = getTableDataStore();
      // The first query builds the table store hierarchy; later queries reinitialise the existing
      // store.
      if (tds == null) {
        TableDataStore.initHierarchy(this, relURL);
      } else {
        tds.reInit(relURL);
      }
    } catch (AgoException o_exception) {
      throw new AgoUnrecoverableSystemException(o_exception, null);
    }

    return o_retstrm;
  }
}
