package com.syrorio.rt.util;

/**
 * Defines an interface for creating AgiDataUpdateRequest.
 * @see AgiDataUpdateRequest
 */
public interface AgiDataUpdateRequestFactory {
	/**
	 * Creates an instance of update request object.
	 * @param source   the data source to be used.
	 * @param factory     the factory used for creating rows. 
	 */
	public AgiDataUpdateRequest prepareUpdateRequest(AgiDataSource source, AgiDataRowFactory factory)
	   throws AgoApiException;
}
