package com.syrorio.rt.util;

import java.util.Enumeration;

/**
 * Defines an interface for data sources.
 */
public interface AgiDataSource {
	
	/**
	 * Sets the row factory object that will be used to create data rows.
	 * @param f    the row factory.
	 */
	public void setDataRowFactory(AgiDataRowFactory f);
	
	/**
	 * Closes the data source.
	 */
	public void close();
	
	/**
	 * Starts a new request to the data source.
	 * @param root	the name of the root band.
	 * @param where	the where specification to apply to the query.
	 * @param flags	any options to apply to the query.
	 * @throws AgoApiException if an API error occurs during the query.
	 */
	public void startNewQuery(String root, String where, int flags)
	   throws AgoApiException;

	/**
	 * Reissues the query on the data source.
	 * @throws AgoApiException if an API error occurs during the query.
	 */
	public void reQuery() throws AgoApiException;
	
	/**
	 * Reissues the query on the data source if it is closed.
	 * @throws AgoApiException if an API error occurs during the query.
	 */
	public void reQueryIfClosed() throws AgoApiException;
	
	/**
	 * Returns the band descriptor of the query.
	 * @return	the band descriptor.
	 */
	public AgiBandDescriptor getBandDescriptor();
	
	/**
	 * Indicates whether the query is read-only or not.
	 * @return	true if the query is read-only, false otherwise.
	 * @throws AgoApiException if an API error occurs.
	 */
	public boolean readOnly() throws AgoApiException;
	
	/**
	 * Fetches the next set of data rows.
	 * @param numRows	the number of rows to fetch.
	 * @return	an enumeration with the next data rows.
	 * @throws AgoEndOfRowsException if an end-of-rows condition occurs.
	 * @throws AgoApiException if an API error occurs.
	 */
	public Enumeration getNextRows(int numRows)
	   throws AgoEndOfRowsException, AgoApiException;
	
	/**
	 * Prepares a data update request that can be used to make changes to the
	 * data source.
	 * @return	the data update request to use for pushing data changes.
	 * @throws AgoApiException	if an API error occurs.
	 */
	public AgiDataUpdateRequest prepareUpdateRequest() throws AgoApiException;

  /**
   * The only method here declared with an explicit access modifier and no other result; it can
   * raise AgoApiException.
   */
  public void checkException()
     throws AgoApiException;
}
