package com.syrorio.rt.util;

/**
 * Defines an interface for handling data rows for the data source.
 * @see AgiDataSource
 */
public interface AgiDataRow {
	
	/**
	 * Returns the band descriptor for this row.
	 * @return	the band descriptor.
	 */
	public AgiBandDescriptor getBandDescriptor();
	
	/**
	 * Returns the number of columns of data in this row (can be different
	 * than the band descriptor).
	 * @return	the number of columns in this row.
	 */
	public int getPresentColumnCount();
	
	/**
	 * Indicates whether or not a particular column is defined.
	 * @param index	the column to query.
	 * @return	true if the column is defined, false otherwise.
	 */
	public boolean isColumnPresent(int index);
	
	/**
	 * Returns the data of a particular column.
	 * @param index	the column to query.
	 * @return	the data value of the column.
	 */
	public Object getData(int index);
	
	/**
	 * Sets the data of a particular column.
	 * @param index	the column to set.
	 * @param value	the value to set the column with.
	 */
	public void setData(int index, Object value);
	
	/**
	 * Returns the row's unique ID.
	 * @return	the string containing the unique ID.
	 */
	public String getRowKey();
	
	/**
	 * Compares another unique ID with the one in this row.
	 * @param id	the unique ID to compare.
	 * @return	true if the unique ID matches false otherwise.
	 */
	public boolean rowKeyMatch(String id);
}
