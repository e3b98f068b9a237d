/*
 * Exception for a missing (null) data value. It is built either from a cause, resource manager and
 * message ID with optional expansion strings, or from plain text, and can also carry the name of
 * the field involved.
 */
package com.syrorio.rt.util;

/**
* A Missing Data (null value) exception.
*/

public class AgoMissingDataException extends AgoDataException  {
	
	public AgoMissingDataException(Throwable throwable, 
	                               AgoRsrcMgr owner, 
	                               int messageID)
	{
		// Passes null for both expansion strings.
		super(throwable, owner, messageID, null, null);
	}
	
    public AgoMissingDataException(Throwable throwable, 
	                               AgoRsrcMgr owner, 
	                               int messageID,
	                               String expand1, 
	                               String expand2)
	{
		super(throwable, owner, messageID, expand1, expand2);
	}
	
	public AgoMissingDataException(String info)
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
