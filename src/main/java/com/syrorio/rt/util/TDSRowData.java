/*
 * Holds one row of a TableDataStore: column values with per-column presence flags, an optional
 * copy of original values, and state flags. Rows are ordered for sorting through compare, which
 * uses either the owner's customCompare or the change number, breaking ties by the integer row
 * key. The printable row key joins the owner's prefix with that integer.
 */
package com.syrorio.rt.util;

public class TDSRowData
extends ListNode
implements AgiDataRow, QSortCompare
{
    
TableDataStore             m_owner;
int                        m_rowKey;
int                        m_ordinal;
int                        m_changeNumber;
int                        m_displayEntryNumber;
boolean                    m_deleted;
boolean                    m_new;
boolean                    m_modified;
boolean                    m_madePrimary;
Object                     m_data[];
boolean                    m_columnPresent[];
Object                     m_originalData[];
boolean                    m_customSort;


public TDSRowData(TableDataStore owner, int columnCount, int rowKey)
{
    // Minus one marks change number, display entry number and ordinal as not yet assigned.
    m_changeNumber = -1;
    m_owner = owner;
    m_data = new Object[columnCount];
    m_columnPresent = new boolean[columnCount];
    m_rowKey = rowKey;
    m_displayEntryNumber = -1;
    m_ordinal = -1;
}


public AgiBandDescriptor getBandDescriptor()
    {return m_owner.m_dataSource.getBandDescriptor();}


/**
 * Counts columns set through setData; a freshly built row reports 0.
 */
public int getPresentColumnCount()
{
    int count = 0;
    for (int c = 0; c < m_columnPresent.length; c++)
        if (m_columnPresent[c]) ++count;
    return count;
}


public boolean isColumnPresent(int columnNumber)
    {return m_columnPresent[columnNumber];}


public Object getData(int columnNumber)
    {return m_data[columnNumber];}


public void setData(int columnNumber, Object data)
{
    m_data[columnNumber] = data;
    // Marks the column present even when data is null, so presence and a non-null value are
    // separate facts.
    m_columnPresent[columnNumber] = true;
}


public String getRowKey()
{
    String prefix = m_owner.m_rowKeyPrefix;
    if (prefix == null)
        prefix = "";

    String key;
    // set up the row key prefix - this will vary depending on whether there are
    //      already tokens in the prefix    
    if (prefix.indexOf(':') != -1)
        key = prefix + "/" + Integer.toString(m_rowKey);
    else
        key = prefix + ":" + Integer.toString(m_rowKey);
    return key;
}


public boolean rowKeyMatch(String rowKey)
{
    // Calls equals on the argument, so a null rowKey throws NullPointerException.
    return rowKey.equals(getRowKey());
}


public TDSRowData copy()
{
    int columnCount = m_data.length;
    // The new row starts with change number -1 and m_customSort false, since neither is copied
    // below.
    TDSRowData that = new TDSRowData(m_owner, columnCount, m_rowKey);
    that.m_ordinal = m_ordinal;
    that.m_displayEntryNumber = m_displayEntryNumber;
    that.m_new = m_new;
    that.m_deleted = m_deleted;
    that.m_modified = m_modified;
    that.m_madePrimary = m_madePrimary;
    if (m_originalData != null)
        that.m_originalData = new Object[m_originalData.length];
    for (int c = 0; c < columnCount; c++)
    {
        // Shallow: both rows share the same column value objects.
        that.m_data[c] = m_data[c];
        that.m_columnPresent[c] = m_columnPresent[c];
        if (m_originalData != null)
            that.m_originalData[c] = m_originalData[c];
    }
    return that;
}


/** Comparison routine for sorting TDSRowData objects.  The "userData" parameter
  * is passed on to the owner's custom comparison.  Ties are broken by row key.
  */
public int compare(QSortCompare that, Object userData)
{
    TDSRowData m_Row;
    
    
    m_Row = (TDSRowData)that;

    // Only this row's flag chooses the comparison mode; the other row's m_customSort is not
    // consulted.
    if( m_customSort )
    {
        int compareResult = m_owner.customCompare( this, m_Row, userData );

        // Any positive or negative custom result is reduced to 1 or -1; a custom result of 0 falls
        // through to the row key tie-break.
        if( compareResult > 0 )
                { return 1; }
        else if( compareResult < 0 )
                { return -1; }
    }
    else
    {
        if( m_changeNumber > m_Row.m_changeNumber )
                { return 1; }
        else if( m_changeNumber < m_Row.m_changeNumber )
                { return -1; }
    }

    // Equal order values resolve by row key: rows with row keys 3 and 5 compare as -1, and 0
    // results only for equal row keys.
    if( m_rowKey > m_Row.m_rowKey )
        { return 1; }
    else if( m_rowKey < m_Row.m_rowKey )
        { return -1; }
    else
        { return 0; }
}


}
