package com.syrorio.rt.util;

/**
 * DataStoreTraversal :
 * Provides the capability to traverse a DataStore in a linear fasion starting
 * at the passed in DataCursor.
 * @see DataCursor
 * @see com.syrorio.rt.util.DataStore
 */
public class DataStoreTraversal
{
  private DataCursor m_root;
  private DataCursor m_position;
  private boolean m_hasnext;

  /**
   * Constructor for the data store traversal.
   * @param cursor Cursor positioned at root of DataStore.
  */
  public DataStoreTraversal(DataCursor cursor)
  {
    // Copies are kept so the caller's cursor is never moved by the traversal itself.
    m_root     = cursor.copyCursor();
    m_position = cursor.copyCursor();
    // The root itself is not visited; traversal starts at its first child.
    m_hasnext  = m_position.gotoChildNT();
  }

  /**
   * Returns true if more data is available when calling next()
   * @return boolean true if more data is available to call next()
   */
  public boolean hasNext()
  {
    return(m_hasnext);
  }

  /**
   * Moves the given cursor to the current position and advances the
   * traversal to the following entry (depth first).
   * @param cursor Cursor to put on the current position.
   */
  public void next(DataCursor cursor)
  {
    if(!m_hasnext)
      return;

    // The caller receives the current entry before the traversal advances, so next must follow
    // hasNext.
    cursor.gotoCursor(m_position);

    boolean hasnext = m_position.gotoChildNT();  // Walk Children
    if(!hasnext)
    {
      hasnext = m_position.gotoNextNT(); // Walk siblings
    }
    if(!hasnext) // No children or siblings: walk up to a parent that has a next sibling.
    {
      for(;;) // Come up the tree
      {
        // Comparing with the root stops the walk from leaving the subtree it started in.
        if (m_position.gotoParent() == false || m_position.equals(m_root)) // Back at the root: traversal is done.
        {
          m_hasnext = false;
          return;
        }
        if (m_position.gotoNextNT())
          return;
      } // for(;;)
    }
  }

  /**
   * Test method to dump DataStore.
   * @param cursor DataCursor with DataStore to dump.
   * @param prop1 Property to dump to stdout.
   * @param prop2 Property to dump to stdout.
   */
    public static void dumpDataStore(DataCursor cursor, String prop1, String prop2)
    {
    Object s1 = null;
    Object s2 = null;
    // A copy is walked so the caller's cursor keeps its position.
    cursor = cursor.copyCursor();
    for(DataStoreTraversal t = new DataStoreTraversal(cursor); t.hasNext();)
    {
      t.next(cursor);
    if(prop1 != null)
    s1 = cursor.getProperty(prop1);
    if(prop2 != null)
    s2 = cursor.getProperty(prop2);
    System.out.println((("<" + s1) + "> <") + s2 + ">");
    }
    }

} // DataStoreTraversal
