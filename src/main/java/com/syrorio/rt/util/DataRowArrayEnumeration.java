package com.syrorio.rt.util;

import java.util.Enumeration;

/**
 * DataRowArrayEnumeration represents an enumeration of rows in sorted or unsorted
 * order.
 */
public class DataRowArrayEnumeration implements Enumeration
{
    private AgiDataRow[] m_rows;

    // The maximum number of elements
    private int m_maxCount;

    // The next element to return
    private int m_nextCount;

    /**
     * Constructor
     */
    public DataRowArrayEnumeration(AgiDataRow[] itemList, int maxCount)
    {
        m_rows = itemList;
		// maxCount may be smaller than the array length; only the first maxCount entries are
		// returned.
		m_maxCount = maxCount;
        m_nextCount = 0;
    }

    // Inherited Methods
    public boolean hasMoreElements()
    {
        return (m_nextCount < m_maxCount);
    }

    public Object nextElement()
    {
        AgiDataRow info = null;

        if ( m_nextCount < m_maxCount )
        {
            info = m_rows[ m_nextCount ];
			// get rid of the reference from the array.
			m_rows[ m_nextCount++ ] = null;
        }

        // After the end this returns null instead of throwing NoSuchElementException.
        return info;
    }
}
