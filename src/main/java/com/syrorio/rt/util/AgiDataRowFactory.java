package com.syrorio.rt.util;

/**
 * Defines an interface for creating AgiDataRow objects.
 * @see AgiDataRow
 */
public interface AgiDataRowFactory {
	
	/**
	 * Creates an empty row.
	 * @param key	the unique row key.
	 * @return	the newly created row.
	 */
	public AgiDataRow createDataRow(String key);

	/**
	 * Creates a row filled with a given set of data.
	 * @param key	the unique row key.
	 * @param data	the data values to populate the row with.
	 * @return	the newly created row.
	 */
	public AgiDataRow createDataRow(String key, Object[] data);
}
