package com.syrorio.rt.util;

import java.util.Enumeration;

/**
 * Defines an interface for a data update request, that allows pushing of
 * data changes back to the data source.
 */
public interface AgiDataUpdateRequest {
	
	/**
	 * Requests insertion of a data row into the data source.
	 * @param source	the data source.
	 * @param row	the row to insert.
	 * @throws AgoApiException if an API error occurs.
	 */
	public void insertRow(AgiDataSource source, AgiDataRow row)
	   throws AgoApiException;
	
	/**
	 * Requests the deletion of a data row.
	 * @param source	the data source.
	 * @param row	the row to delete.
	 * @throws AgoApiException if an API error occurs.
	 */
	public void deleteRow(AgiDataSource source, AgiDataRow row)
	   throws AgoApiException;
	
	/**
	 * Requests an update to a data row.
	 * @param source	the data source.
	 * @param currentRow	the current data row.
	 * @param newRow	the new data row.
	 * @throws AgoApiException if an API error occurs.
	 */
	public void updateRow(AgiDataSource source, AgiDataRow currentRow,
	    AgiDataRow newRow) throws AgoApiException;
	
	/**
	 * Makes a particular row the primary.
	 * @param source	the data source.
	 * @param row	the row to make primary.
	 * @throws AgoApiException if an API error occurs.
	 */
	public void makePrimaryRow(AgiDataSource source, AgiDataRow row)
	   throws AgoApiException;
	
	/**
	 * Closes the update request and cleans up any storage used to request the
	 * changes.
	 */
	public void close();
	
	/**
	 * Sends all the updates contained in the request to the data source.
	 * @return	an enumeration of error objects, if errors were encountered.
	 * @throws AgoApiException if an API error occurs.
	 */
	public Enumeration executeAllUpdates() throws AgoApiException;
}
