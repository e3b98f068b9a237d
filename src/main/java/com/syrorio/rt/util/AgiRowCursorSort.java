package com.syrorio.rt.util;

public interface AgiRowCursorSort
{
	/**
	 * sortKeys and sortOrder are parallel arrays, one order flag for each key.
	 */
	public void rowCursorSort(String bandName, String[] sortKeys, boolean[] sortOrder)
		throws 	AgoSecurityException, AgoTransientSystemException,
				AgoUnrecoverableSystemException;
}
