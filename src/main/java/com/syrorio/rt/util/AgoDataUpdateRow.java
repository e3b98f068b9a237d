package com.syrorio.rt.util;

/**
 * This class represents a single row update interaction to a database.
 */
public abstract class AgoDataUpdateRow
{
protected char m_operation;
/**
 * For 'U' built from two rows, the main row is the base and the update row carries the new values.
 */
protected AgiDataRow        m_mainRow;  // this is the local copy INSERT/UPDATE/DELETE, or main row for update after notification
protected AgiDataRow        m_updateRow; // this is the updated row to send to server
protected AgiDataRowFactory m_rowFactory;
protected AgiDataSource m_dataSource;
public AgoDataUpdateRow(char command, AgiDataSource dataSource, AgiDataRowFactory rowFactory, AgiDataRow mainRow) throws AgoApiException {
	// Single-row operations leave the update row null.
	this(command, dataSource, rowFactory, mainRow, null);
}
public AgoDataUpdateRow(char command, AgiDataSource dataSource, AgiDataRowFactory rowFactory, AgiDataRow mainRow, AgiDataRow updateRow) throws AgoApiException {
	m_operation = command;
	m_dataSource = dataSource;
	m_rowFactory = rowFactory;
	m_mainRow    = mainRow; // local update or notification update
	m_updateRow  = updateRow; // notification update
}
public abstract void checkStatement() throws AgoApiException;
public abstract AgiDataRow prepareAndExecuteUpdate(AgiTransactionHandle txHandle) throws AgoApiException;
}
