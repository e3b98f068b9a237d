/*
 * Queues insert, delete, update and primary-row requests as AgoDataUpdateRow objects built by
 * subclass factory methods, then runs them together in one transaction. Subclasses supply row
 * creation and the begin, commit and abort steps. close drops the queue, so it must be the last
 * call.
 */
package com.syrorio.rt.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A multi-row update request.  This object is used to perform all row(s) update interactions for rowsets.
 */
public abstract class AgoDataUpdateRequest
	implements
		AgiDataUpdateRequest
{
protected AgiDataRowFactory	m_rowFactory;
protected Vector m_updateRows;
public AgoDataUpdateRequest(AgiDataRowFactory dataRowFactory) {
	super();
	m_rowFactory = dataRowFactory;
	m_updateRows = new Vector();
}
public void insertRow(AgiDataSource dataSource, AgiDataRow dataRow) throws AgoApiException {
	m_updateRows.addElement(createUpdateRow('I', dataSource, dataRow));
}
public void deleteRow(AgiDataSource dataSource, AgiDataRow dataRow) throws AgoApiException {
	m_updateRows.addElement(createUpdateRow('D', dataSource, dataRow));
}
public void updateRow(AgiDataSource dataSource, AgiDataRow mainRow, AgiDataRow updatedRow) throws AgoApiException {
	m_updateRows.addElement(createUpdateRow('U', dataSource, mainRow, updatedRow));
}
public void makePrimaryRow(AgiDataSource dataSource, AgiDataRow dataRow) throws AgoApiException {
	m_updateRows.addElement(createUpdateRow('P', dataSource, dataRow));
}
public void close() {
	m_updateRows = null;
}
/**
 * Check all updates, then execute them in one transaction,
 * aborting it if execution fails.
 */
public Enumeration executeAllUpdates() throws AgoApiException {
	// Every queued row is checked before any transaction begins, so a failed check throws without
	// opening one.
	checkUpdates(); // check all of the insert/update/delete statements
	Enumeration rowset = null;
	AgiTransactionHandle tx = null;
	try {
		tx = beginTransaction();
		rowset = executeUpdatesInTransaction(tx);
		commitTransaction(tx);
		// Clearing tx after commit tells the finally block the work is done, so abort runs only
		// when executing or committing throws.
		tx = null;
		return rowset;
	}
	finally {
		if(tx != null) {
			abortTransaction(tx);
			tx = null;
		}
	}
}
protected abstract AgoDataUpdateRow createUpdateRow(char commandCode, AgiDataSource dataSource, AgiDataRow mainRow) throws AgoApiException;
protected abstract AgoDataUpdateRow createUpdateRow(char commandCode, AgiDataSource dataSource, AgiDataRow mainRow, AgiDataRow updatedRow) throws AgoApiException;
protected void checkUpdates() throws AgoApiException {
	for (int ii=0;ii<m_updateRows.size();ii++) {
		((AgoDataUpdateRow)m_updateRows.elementAt(ii)).checkStatement(); // check all of the statements for this update
	}
}
protected abstract AgiTransactionHandle beginTransaction() throws AgoApiException;
protected abstract void commitTransaction(AgiTransactionHandle txHandle) throws AgoApiException;
protected abstract void abortTransaction(AgiTransactionHandle txHandle) throws AgoApiException;
protected Enumeration executeUpdatesInTransaction(AgiTransactionHandle txHandle) throws AgoApiException {
	Vector results = new Vector();
	for (int ii=0;ii<m_updateRows.size();ii++) {
			AgiDataRow row = ((AgoDataUpdateRow)m_updateRows.elementAt(ii)).prepareAndExecuteUpdate(txHandle);
			// Rows whose execution returns null are left out, so the enumeration can hold fewer
			// rows than were queued.
			if(row != null) {
				results.addElement(row);
			}
		}
	return results.elements();
}
}
