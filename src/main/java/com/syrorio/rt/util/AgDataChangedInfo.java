package com.syrorio.rt.util;

/**
 * This class is used only as a transport for information about a data change
 * made through a DataCursor.
 */
 public class AgDataChangedInfo
{
// Data Members
//
	private DataCursor m_cursor;
	private int m_column;
	private String m_property;
	private Object m_oldvalue;
	private Object m_newvalue;
	private boolean m_serverChange;

//
// Constructor
//
/**
 * Construct column change event information.
 *
 * @param	DataCursor cursor,
 * @param	int column,
 * @param	Object oldValue
 * @param	Object newValue
 */
	AgDataChangedInfo(DataCursor cursor,int column,Object oldValue, Object newValue)
	{
		m_cursor=cursor;
		m_column=column;
		// Column changes leave the property null; callers tell the two kinds apart by a null
		// property or a column of -1.
		m_property=null;
		m_oldvalue=oldValue;
		m_newvalue=newValue;

		// Changes built through this constructor are always reported as not originating on the
		// server.
		m_serverChange=false;
	}

/**
 * Construct column change event information.
 *
 * @param	DataCursor cursor,
 * @param	int column,
 * @param	Object oldValue
 * @param	Object newValue
 * @param	boolean serverChange
 */
	AgDataChangedInfo(DataCursor cursor,int column,Object oldValue, Object newValue, boolean serverChange)
	{
		m_cursor=cursor;
		m_column=column;
		m_property=null;
		m_oldvalue=oldValue;
		m_newvalue=newValue;

		m_serverChange=serverChange;
	}


/**
 * Construct property change event information.
 *
 * @param	DataCursor cursor,
 * @param	String column,
 * @param	Object oldValue
 * @param	Object newValue
 */
	AgDataChangedInfo(DataCursor cursor,String column,Object oldValue, Object newValue)
	{
		m_cursor=cursor;
		// Property changes have no column index, so -1 marks the column as unused and getProperty
		// carries the name instead.
		m_column=-1;
		m_property=column;
		m_oldvalue=oldValue;
		m_newvalue=newValue;

		m_serverChange=false;
	}


/**
  * Get the cursor within the buffer whose column changed
  *
  * @return DataCursor
  */
	public DataCursor getCursor()
	{
		return m_cursor;
	}

/**
  * Set the cursor within the buffer whose column changed
  *
  * @param cursor DataCursor
  */
	public void setCursor(DataCursor cursor)
	{
		m_cursor=cursor;
	}


/**
  * Get the column whose value changed
  * @return int
  */
	public int getColumn()
	{
		// Returns -1 when this describes a property change rather than a column change.
		return m_column;
	}

/**
  * Get the property whose value changed
  * @return String
  */
	public String getProperty()
	{
		// Null for column changes; set only by the String constructor.
		return m_property;
	}



/**
  * Get the old value of the column
  * @return Object
  */
	public Object getOldValue()
	{
		return m_oldvalue;
	}


/**
  * Get the new value of the column
  * @return Object
  */
	public Object getNewValue()
	{
		return m_newvalue;
	}

/**
  * Was this change originated on the server
  * @return boolean
  */
	public boolean getServerChange()
	{
		return m_serverChange;
	}

}
