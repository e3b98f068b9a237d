package com.syrorio.rt.util;

import java.util.Hashtable;

/**
DataStoreWrapper that adds band support (for bands 'named columns) to oridnarily flat TableDataStore.
Basic flow:
 1)On creation: 
  - a single TableDataStore will be passed into constructor containing all typed data (top-level
    DataStore)
  - the TableDataStore passed into the constructor will be wrapped by a DataStoreWrapper
    (this PresentationDataStore)
  - the constructor will be passed an array of PresentationDataStoreEntrys.  
  - Each PresentationDataStoreEntry adds column maps for its band, header band and footer band,
    which are used by subsequent calls to setProperty, getProperty, getColumnCount,
    getNameFromOrdinal and getOrdinalFromName made against a bandCursor pointing to that band.
    NB: If a DataCursor has no band string set (ie from a CGR) normal DataSTore wrapper
    functionality is used.
*/ 
public class PresentationDataStore extends com.syrorio.rt.util.DataStoreWrapper 
																			implements DataCursorCompare
{
	/**
	 * The top two bits of a column number select how it is resolved: no bit set means a
	 * band-relative user column, 0x40000000 a get-value number, and 0x80000000 a raw column of the
	 * wrapped store.
	 */
	private static final int USER_COL    = 0;                  // 0x00000000
	private static final int GET_VALUE   = 0x40000000;
	private static final int RAW_COL     = 0x80000000;

	private AgiGetValue 		m_getValue;
	private Object								 m_getValueParam;
	private TableDataStore			 m_topLevelDataStore;
                 
	// Hashtable<String bandName, Object[] entry>
	// entry:
	//   0: Hashtable <String name, int genValueNum>
	//   1: Integer[] genValueNum (index into array is user col num)
	//   2: String[]  name
	//   3: Hashtable <String name, Integer userColNum>
	private Hashtable m_bandsHashtable;

	public static PresentationDataStore create( TableDataStoreUser tableDataStoreUser,
																							AgiDataSource ds,
																							String tableName,
																							AgiGetValue getValue,
																							Object getValueParam,
																						 PresentationDataStoreEntry[] presentationDataStoreEntrys )
	{
		// Recursively build dataStore
		Object[] objs = createDataStore( presentationDataStoreEntrys, 
																		 null, 
																		 tableDataStoreUser,
																		 ds,
																		 tableName,
																		 0 );

		return new PresentationDataStore( presentationDataStoreEntrys, 
																			getValue, 
																			getValueParam, 
																			(TableDataStore)objs[0] );
	}

	public boolean setProperty( DataCursor dataCursor, String sColName, Object object )
	{
		try
		{
			// A missing band or column name throws here through a null dereference, and the catch
			// falls back to the wrapped store's lookup by name.
			int num = getGetValNumFromName( dataCursor, sColName );
			return setProperty( dataCursor, num, object );
		}
		catch(Exception e)
		{
			// Probably the get value colName is not found or something.
			// Let the original method throw exception.
			return super.setProperty( dataCursor, sColName, object );
		}
	}
	
	public boolean setProperty( DataCursor dataCursor, int numColEnc, Object object)
	{
		int numCol = decodeColNum(numColEnc);

		switch(getEncoding(numColEnc))
		{
		case USER_COL:
			// The band maps hold already encoded get-value numbers, so this recursion lands in
			// GET_VALUE. If the user column is past the band's range, -1 comes back; -1 has both
			// bits set, so it decodes as raw column 0x7FFFFFFF.
			return setProperty( dataCursor, 
													getGetValNumFromUserColNum(dataCursor,numCol), 
													object );
		 
		case GET_VALUE:
			return m_getValue.ag_setValue(dataCursor, numCol, m_getValueParam, null, object);
			
		case RAW_COL:
			return super.setProperty(dataCursor, numCol, object);
		}

		Assert.condition("invalid setProperty encoding");
		return false;
	}

	public Object getProperty( DataCursor dataCursor, String sColName )
	{
		try
		{
			int num = getGetValNumFromName( dataCursor, sColName );
			return getProperty( dataCursor, num );
		}
		catch(Exception e)
		{
			// Probably the get value colName is not found or something.
			// Let the original method throw exception.
			return super.getProperty( dataCursor, sColName );
	  }
	}
	
	
	public Object getProperty( DataCursor dataCursor, int numColEnc)
	{
		int numCol = decodeColNum(numColEnc);

		switch(getEncoding(numColEnc))
		{
		case USER_COL:
				return getProperty( dataCursor, getGetValNumFromUserColNum(dataCursor,numCol) ); 
		case GET_VALUE:
				return m_getValue.ag_getValue( dataCursor, numCol, m_getValueParam, null );
		case RAW_COL:
				return super.getProperty( dataCursor, numCol );
		}

		Assert.condition("invalid getProperty encoding");
		return null;
	}
			
	// sortOrdinals and sortAscendings must have the same length; otherwise nothing is sorted.
	public void sort( String tableName, int[] sortOrdinals, boolean[] sortAscendings )
	{
		if (sortOrdinals.length != sortAscendings.length)
			return;

		DataCursor dataCursor = (DataCursor)getCursor().getObject();
		TableDataStore topLevelDataStore = (TableDataStore)(dataCursor.getStore());

		Object[] info = new Object[]{ sortOrdinals, sortAscendings };
			 
		try
		{
			topLevelDataStore.sort(tableName, this, info);	// calls dataCursorCompare
		}
		catch(Exception e )
		{
			e.printStackTrace();
		}
	}

	public int dataCursorCompare( DataCursor c1, DataCursor c2, Object info )
	{
		Object[] objs = (Object[])info;
		int[] sortOrdinals = (int[])objs[0];
		boolean[] sortAscendings = (boolean[])objs[1];

		// The compare callback receives the inner store cursors, so each is wrapped in a cursor
		// over this store so that band lookups and ordinal encoding apply.
		DataCursor c1Cursor = new DataCursor(this);
		c1Cursor.setObject(c1);
		DataCursor c2Cursor = new DataCursor(this);
		c2Cursor.setObject(c2);
		
		for (int i = 0; i < sortOrdinals.length; i++)
		{
			Object o1 = getProperty(c1Cursor, sortOrdinals[i]);
			Object o2 = getProperty(c2Cursor, sortOrdinals[i]);
			int o1Type = Qsort.getType(o1);
			int o2Type = Qsort.getType(o2);
			// for type 1 compare using the second value's type
			if (o1Type == 1)
				o1Type = o2Type;
			int result = Qsort.compare(o1, o2, o1Type, !sortAscendings[i], null);
			if (result != 0)
				return result;
		}
		return 0;
	}
	
	// Cursor must contain current band
	private int getGetValNumFromName( DataCursor dataCursor, String sColName )
	{
		Hashtable hash = (Hashtable)getBandEntry(dataCursor)[0];

		return ((Integer)hash.get(sColName)).intValue();
	}

	// Cursor must contain current band
	private int getGetValNumFromUserColNum( DataCursor dataCursor, int numCol )
	{
		Object[] bandEntry = getBandEntry(dataCursor);
		if (bandEntry == null)
			return encodeRawColumnNum(numCol);
		Integer[] colNums = (Integer[])bandEntry[1];
		// Only the upper bound is checked, so a negative numCol throws
		// ArrayIndexOutOfBoundsException.
		if (numCol >= colNums.length)
			return -1;
		return colNums[numCol].intValue();
	}

	// Cursor must contain current band
	private Object[] getBandEntry( DataCursor dataCursor )
	{
		// The band is taken from the row's "[Bandname]" column; with no band, the band-aware
		// methods fall back to the plain wrapper behavior.
		String bandName = (String)super.getProperty(dataCursor,"[Bandname]");

		if (bandName == null)
      return null;
    else
      return (Object[])m_bandsHashtable.get(bandName);
	}

	/** A query without a parent from clause expression
	*/
	public void query( String tableName )
	{
		query(tableName, null);
	}
	
	/** A query with a parent from clause expression.
	*/
	public void query( String tableName, String fromClauseExpression )
	{
    ((TableDataStore)m_ds).query(tableName, fromClauseExpression);
	}

	/**
	 * Builds a name and column map for every body, header and footer band. If two entries share a
	 * band name, the later map replaces the earlier one.
	 */
	private PresentationDataStore( PresentationDataStoreEntry[] presentationDataStoreEntrys,
																 AgiGetValue                 getValue,
																 Object					             getValueParam,
																 TableDataStore              topLevelDataStore )
	{
		super(topLevelDataStore);

		m_getValue 						= getValue;
		m_getValueParam       = getValueParam;
		m_topLevelDataStore 	= topLevelDataStore;
		m_bandsHashtable 			= new Hashtable();

		// Loop through each bandMap to make a union of all genValues in this
		// dataStore.  The i-ith entry in the column array implicitly has user 
		// col number i.  The Integer in the i-th entry in the colArray is the 
		// index in the genCol hashtable.  Simple.
		for (int i = 0; i < presentationDataStoreEntrys.length; i++)
		{
			PresentationDataStoreEntry presentationDataStoreEntry = presentationDataStoreEntrys[i];

			addMap(presentationDataStoreEntry.getBandName(), 			presentationDataStoreEntry.getMap());
			addMap(presentationDataStoreEntry.getHeaderBandName(), presentationDataStoreEntry.getHeaderMap());
			addMap(presentationDataStoreEntry.getFooterBandName(), presentationDataStoreEntry.getFooterMap());
		}
	}

	public TableDataStore getTopLevelDataStore()
	{
		return m_topLevelDataStore;
	}

	private void addMap( String sBandName, PresentationDataStoreMap[] a_PresentationDataStoreMap )
	{
		if (a_PresentationDataStoreMap == null)
			return;

		Hashtable htbName2genNum = new Hashtable();	// name to genValueNum
		Integer[] a_colNum2genNum = new Integer [a_PresentationDataStoreMap.length];
		String[] a_colNum2name = new String[a_PresentationDataStoreMap.length];
		Hashtable               htbName2colNum = new Hashtable();
		// The element order must match the layout described at m_bandsHashtable, since readers
		// index this array by position.
		Object[] bandEntry = new Object[] { htbName2genNum, a_colNum2genNum, a_colNum2name, htbName2colNum };

		for (int iCol = 0; iCol < a_PresentationDataStoreMap.length; iCol++)
		{
			PresentationDataStoreMap aMap = a_PresentationDataStoreMap[iCol];
			String name = aMap.getPropertyName();
			// The stored number is already tagged GET_VALUE, so it routes straight to m_getValue
			// when it is used.
			Integer genValueNum = Misc.getInteger(encodeGetValueNum(aMap.getGetValueNum()));

			htbName2genNum.put(name, genValueNum);
			a_colNum2genNum[iCol] = genValueNum;
			a_colNum2name[iCol] = name;
			htbName2colNum.put(name, new Integer(iCol));
		}

		m_bandsHashtable.put(sBandName, bandEntry);
	}

	private static int decodeColNum(int numEnc)
	{
		// Only the bit that matched is cleared; e.g. 0x40000005 decodes to 5 with encoding
		// GET_VALUE.
		return(numEnc & ~getEncoding(numEnc));
	}
	
	private static int getEncoding(int numEnc)
	{
		// RAW_COL is tested first, so a number with both bits set counts as raw and only the sign
		// bit is stripped.
		if ((numEnc & RAW_COL) == RAW_COL)
			return RAW_COL;
		if ((numEnc & GET_VALUE) == GET_VALUE)
			return GET_VALUE;
		return USER_COL;
	}
	
	public static int encodeGetValueNum(int num)
	{
		return(num | GET_VALUE);
	}
	
	public static int encodeRawColumnNum(int num)
	{
		return(num | RAW_COL);
	}

	/** Recursive function to build single top-level TableDataStore dataStore 
	 * from an array of presentationDataStoreEntrys.
	 */
	private static Object[] createDataStore(
										PresentationDataStoreEntry[] presentationDataStoreEntrys, 
										TableDataStore parent,
										TableDataStoreUser tableDataStoreUser,
										AgiDataSource ds,
										String tableName,
										int i )
	{
		Assert.isTrue(i < presentationDataStoreEntrys.length,"Array bounds error.");

		PresentationDataStoreEntry presentationDataStoreEntry = presentationDataStoreEntrys[i];

		// Get all the info out of the mapEntry
		int level 						= presentationDataStoreEntry.getLevel();
		String bandName 			= presentationDataStoreEntry.getBandName();
		String hierExpression 		= presentationDataStoreEntry.getHierExpression();
		String headerBandName =  presentationDataStoreEntry.getHeaderBandName();
		boolean headerAlways 	=	presentationDataStoreEntry.getHeaderAlways();
		String footerBandName = presentationDataStoreEntry.getFooterBandName();
		boolean footerAlways 	= presentationDataStoreEntry.getFooterAlways();

		// the first entry creates the top-level store, later entries become children of their parent
		TableDataStore newTableDataStore;
		// The top-level store gets no header band, and its footer uses the entry's footerAlways
		// flag.
		if( parent == null )
			newTableDataStore = new TableDataStore(tableDataStoreUser,ds,tableName,bandName,
																				null,footerBandName,
																				false, footerAlways,
																				null);
		else
			newTableDataStore = parent.addChild( bandName, hierExpression,
																			 bandName, headerBandName, footerBandName,
																			 headerAlways, footerAlways );

		i++;
		// The loop stops at the first entry whose level is not deeper, handing control back to the
		// caller, which owns that sibling.
		while ((i < presentationDataStoreEntrys.length) && 
									( presentationDataStoreEntrys[i].getLevel() > level ))
		{
			Object[] objs = createDataStore( presentationDataStoreEntrys,
																			 newTableDataStore, 
																			 null, null, null, i );
			i = ((Integer)objs[1]).intValue();
		}

		return new Object[] { newTableDataStore, Misc.getInteger(i) };
	}

	public int getColumnCount(DataCursor dataCursor)
  {
          Object[] bandEntry = getBandEntry(dataCursor);
          if (bandEntry == null)
                  return super.getColumnCount(dataCursor);
          return ((String[])bandEntry[2]).length;
  }


  public String getNameFromOrdinal(int iCol,DataCursor dataCursor)
  {
          Object[] bandEntry = getBandEntry(dataCursor);
          if (bandEntry == null)
                  return super.getNameFromOrdinal(iCol,dataCursor);

          String[] a_names = (String[])bandEntry[2];
          // Only the upper bound is checked; a negative iCol throws.
          if (iCol >= a_names.length )
                  return null;
          return a_names[iCol];
  }

  /** Returns the int associated with a particular colName for the current DataCursor [band].  -1 for not found.
   */
  public int getOrdinalFromName( String colName, DataCursor dataCursor ) 
  {
          Object[] bandEntry = getBandEntry(dataCursor);
          if (bandEntry == null)
                  return super.getOrdinalFromName(colName,dataCursor);

          Integer intg = (Integer)((Hashtable)bandEntry[3]).get(colName);
          if (intg == null)
                  return -1;
          return intg.intValue();
  }
}
