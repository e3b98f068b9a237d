package com.syrorio.rt.util;

public interface AgiRowSetManager
{
	/**
	 * Reports unsaved edits that updateRows would write.
	 */
	public boolean haveRowsChanged();

	/**
	 * Writes pending row changes. It can fail on validation, missing data or concurrent
	 * modification.
	 */
	public void updateRows()
		throws 	AgoSecurityException, AgoTransientSystemException,
				AgoUnrecoverableSystemException, AgoInvalidDataException,
				AgoMissingDataException, AgoDataConcurrencyException;

	public void refreshRows()
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;

	public void clearRows()
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;

	/**
	 * Runs the filter against the named row set. The one-argument form leaves the row set to the
	 * implementation.
	 */
	public void query(String filter, String rowSetName)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;

	public void query(String filter)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;
}
