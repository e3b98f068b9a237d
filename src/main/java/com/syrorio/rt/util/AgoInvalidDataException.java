/*
 * Exception for data with an invalid format or value. It is built either from a cause, resource
 * manager and message ID with optional expansion strings, or from plain text, and can also carry
 * the name of the field involved.
 */
package com.syrorio.rt.util;

/**
* An Invalid Data (format or value) exception.
*/

public class AgoInvalidDataException extends AgoDataException {

	/**
	 * Passes null for both expansion strings.
	 */
	public AgoInvalidDataException(Throwable throwable, 
	                               AgoRsrcMgr owner, 
	                               int messageID)
	{
		super(throwable, owner, messageID, null, null);
	}
	
    public AgoInvalidDataException(Throwable throwable, 
	                               AgoRsrcMgr owner, 
	                               int messageID,
	                               String expand1, 
	                               String expand2)
	{
		super(throwable, owner, messageID, expand1, expand2);
	}

	public AgoInvalidDataException(String info)
	{
		super(info);
	}
	
	public String getFieldName()
	{
		return m_field;
	}
	
	public void setFieldName(String field)
	{
		m_field = field;
	}
	
	/**
	 * Holds "-1" until setFieldName stores a name.
	 */
	private String m_field = "-1";
}
