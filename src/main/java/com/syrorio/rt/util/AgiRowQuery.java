package com.syrorio.rt.util;

import java.util.Hashtable;

public interface AgiRowQuery
{
	/**
	 * Criteria are passed as key-value pairs. The result reports whether the query succeeded.
	 */
	public boolean rowQuery(Hashtable criteria)
		throws 	AgoSecurityException, AgoTransientSystemException,
				AgoUnrecoverableSystemException;
}
