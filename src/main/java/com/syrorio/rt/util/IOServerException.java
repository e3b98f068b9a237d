package com.syrorio.rt.util;

import java.io.IOException;

/**
 * IOServerException is an IOException describing an error reported by the server.
 * It contains the following members:
 * <ol>
 * <li><code>m_command</code> a code describing the operation being
 *  performed at the time of the error.
 * <li><code>m_rowKey</code> the key of the row where the error occurred.
 * <li><code>m_columnID</code> the ordinal of the column.
 * <li><code>m_errcode</code> the error code.
 * </ol>
 */
public class IOServerException extends IOException
{
	/**
	 * Public fields, set once by the package-private constructor.
	 */
	public char m_command;
	public String m_rowKey;
	public int m_columnID;
	public int m_errcode;

	/**
	 * Only classes in this package can create these exceptions.
	 */
	IOServerException(char command, String rowKey, int columnID, int errcode, String message)
	{
		super(message);
		m_command = command;
		m_rowKey = rowKey;
		m_columnID = columnID;
		m_errcode = errcode;
	}
}
