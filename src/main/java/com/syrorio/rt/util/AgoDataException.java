package com.syrorio.rt.util;

/**
 * A non-fatal data specific exception.
 */
public class AgoDataException
	extends
		AgoApiException
{
/**
 * Null until setRowKey is called.
 */
private String m_rowKey;
/**
 * Holds the operation code of the update row involved, such as 'I', 'D', 'U' or 'P' from
 * AgoDataUpdateRequest.
 */
private char m_commandCode;
/**
 * Null until setSource is called.
 */
private Object m_source;
public AgoDataException(Throwable interiorException, com.syrorio.rt.util.AgoRsrcMgr mgr, int messageId, String retCode, String sqlerrNfo) {
	super(interiorException, mgr, messageId, retCode, sqlerrNfo);
}
public AgoDataException(String developerMessage) {
	super(developerMessage);
}
/**
 * This is the row key for the row that threw an exception.
 */
public void setRowKey(String value) {
	m_rowKey = value;
}
/**
 * This is the row key for the row that threw an exception.
 */
public String getRowKey() {
	return m_rowKey;
}
/**
 * This is the command code that was being executed when the
 * the exception was thrown.
 */
public void setCommandCode(char value) {
	m_commandCode = value;
}
/**
 * This is the command code that was being executed when the
 * the exception was thrown.
 */
public char getCommandCode() {
	return m_commandCode;
}
/**
 * This is the data source that the update item was attempting to interact with.
 */
public void setSource(Object value) {
	m_source = value;
}
/**
 * This is the data source that the update item was attempting to interact with.
 */
public Object getSource() {
	return m_source;
}
}
