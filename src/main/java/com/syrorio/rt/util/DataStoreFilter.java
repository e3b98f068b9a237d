package com.syrorio.rt.util;

/**
 * This base class is used by filtering DataStore's.
 * @see DataStore
 * @see DataStoreWrapper
 */
public abstract class DataStoreFilter extends DataStoreWrapper
{

  // Abstracts
  /**
   * Filt entries for filter <code>DataStore</code> objects.
   * @param cursor Position of cursor in the store.
   * @return true if cursor points to a valid entry in the store.
   */
  protected abstract boolean filter(DataCursor cursor);

  // Constructors
  /**
   * Forms a DataStoreFilter used for filtering tables.
   * @param store DataStore object to filter.
   */
  protected  DataStoreFilter(DataStore store)
  {
    super(store);
  }

//
// Utlities
//
  public boolean gotoChild(DataCursor cursor) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
  {
    // Saved so an empty or fully filtered child leaves the cursor where it started.
    DataCursor saved = cursor.copyCursor();

    if(super.gotoChild(cursor) == false)
      return(false);

    // Got to first one... now filter
    while(filter(cursor) == false)
    {
      // Uses this class's gotoNext, which itself skips filtered entries.
      if(gotoNext(cursor) == false)
      {
        cursor.setLocation(saved);
        return(false);
      }
    }

    return(true);
  }

//
// Navigation
//
  public boolean gotoFirst(DataCursor cursor) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
  {
    DataCursor saved = cursor.copyCursor();

    if(super.gotoFirst(cursor) == false)
    {
      cursor.setLocation(saved);
      return(false);
    }
    DataCursor first = cursor.copyCursor();

    // Got to first one... now filter
    while(filter(cursor) == false)
    {
      // Stopping when back at the first entry keeps a wrapping store from looping forever.
      if(gotoNext(cursor) == false || cursor.equals(first))
      {
        cursor.setLocation(saved);
        return(false);
      }
    }

    return(true);
  }

  public boolean gotoLast(DataCursor cursor) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
  {
    DataCursor saved = cursor.copyCursor();

    if(super.gotoLast(cursor) == false)
    {
      cursor.setLocation(saved);
      return(false);
    }
    DataCursor last = cursor.copyCursor();

    // Got to last one... now filter
    while(filter(cursor) == false)
    {
      if(gotoPrev(cursor) == false || cursor.equals(last))
      {
        cursor.setLocation(saved);
        return(false);
      }
    }

    return(true);
  }

  public boolean gotoNext(DataCursor cursor) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
  {
    DataCursor saved = cursor.copyCursor();
    do
    {
      // Advances until an entry passes the filter; on running out the cursor is restored, so it
      // never stops on a filtered entry.
      if(super.gotoNext(cursor) == false)
      {
        cursor.setLocation(saved);
        return(false);
      }
    }while((filter(cursor) == false));

    return(true);
  }

  public boolean gotoPrev(DataCursor cursor) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
  {
    DataCursor saved = cursor.copyCursor();
    do
    {
      if(super.gotoPrev(cursor) == false)
      {
        cursor.setLocation(saved);
        return(false);
      }
    }while((filter(cursor) == false));

    return(true);
  }

  public boolean findNext(DataCursor cursor, String exp,boolean bRecurse)
  {
    DataCursor saved = cursor.copyCursor();
    do
    {
      if(super.findNext(cursor,exp,bRecurse) == false)
      {
        cursor.setLocation(saved);
        return(false);
      }
    }while((filter(cursor) == false));

    return(true);
  }

  public int getChildEntryCount(DataCursor cursor)
  {

    DataCursor org = cursor.copyCursor();
    int count = 0;
    try
    {

      // Counts with the unfiltered super navigation so every entry is tested exactly once.
      if(super.gotoChild(cursor) != false)
      {
        do
        {
          if ( filter( cursor ) )
            count++;
        } while(super.gotoNext(cursor));
        // Restored only when a child was entered; otherwise gotoChild did not move the cursor.
        cursor.setLocation(org);
      }
    }
    catch(AgoApiException e)
    {
    }
    return(count);
  }

  public int getEntryNumber(DataCursor cursor)
  {
    // Save where the cursor is starting from
     DataCursor mine = cursor.copyCursor();
     int count=0;
     try
     {
       // Walk to the beginning
      if (super.gotoFirst(cursor))
      {
        // Go until cursor is found
        while (!cursor.equals(mine))
        {
          // If the entry passes the filter, then count it; move to the next one.
          if(filter(cursor))
            count++;
          super.gotoNext(cursor);
        }
        // Now move back our cursor back to mine
        cursor.setLocation(mine);
      }
    }
    catch(Exception e)
    {}
    return(count);
  }

  public int getDisplayEntryNumber(DataCursor cursor)
  {
    int dispentry = super.getDisplayEntryNumber(cursor);

    // -1 means no display number yet; the unfiltered entry number is stored and reused afterwards.
    if (dispentry == -1)
    {
      // Compute the entry number once and keep it as the display entry number
      dispentry = super.getEntryNumber(cursor);
      super.setDisplayEntryNumber(cursor, dispentry);
    }
    return(dispentry);
  }

} // DataStoreFilter
