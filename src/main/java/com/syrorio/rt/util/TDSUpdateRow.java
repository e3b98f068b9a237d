/*
 * Writes one insert, update, delete or make-primary statement onto the stream held by a
 * TDSConnection. prepareAndExecuteUpdate writes the operation char and the row key without its
 * prefix. It then writes every column of the main row, typed by the band descriptor. Updates add a
 * count of present update columns, then index and value pairs. dump prints the same content for
 * reading, checkStatement does nothing, and prepareAndExecuteUpdate always returns null.
 */
package com.syrorio.rt.util;

import java.io.IOException;
import java.io.PrintStream;

public class TDSUpdateRow extends AgoDataUpdateRow 
{
	/**
	 * Stripped from the main row's key before it is written; TDSUpdateRequest adds it back to keys
	 * in the server's reply.
	 */
	private String	m_rowKeyPrefix;

	public TDSUpdateRow(char op, AgiDataSource source, 
		AgiDataRowFactory factory, AgiDataRow main, String rowKeyPrefix)
	  throws AgoApiException
	{
		super(op, source, factory, main);
		m_rowKeyPrefix = rowKeyPrefix;
	}

	TDSUpdateRow(char op, AgiDataSource source, 
		AgiDataRowFactory factory, AgiDataRow main, AgiDataRow update, String prefix)
	  throws AgoApiException
	{
		super(op, source, factory, main, update);
		m_rowKeyPrefix = prefix;
	}
	
	/**
	 * Prints the operation name and row key, then one line of main values with "<>" for absent
	 * columns. For 'U' a second line of update values follows. An unlisted operation char leaves
	 * op null, which prints as "null".
	 */
	void dump(PrintStream out)
	{
		String op = null;
		switch (m_operation)
		{
			case 'I': 
				op = "Insert";
				break;
			case 'U': 
				op = "Update";
				break;
			case 'D': 
				op = "Delete";
				break;
			case 'P': 
				op = "MakePrimary";
				break;
		}
		out.println(op + " on row " + m_mainRow.getRowKey());
		int n = m_mainRow.getBandDescriptor().getColumnCount();
		for (int i=0; i<n; i++)
		{
			if (m_mainRow.isColumnPresent(i))
				out.print(m_mainRow.getData(i));
			else
				out.print("<>");
			out.print(" ");
		}
		out.println();
		if (m_operation == 'U')
		{
			for (int i=0; i<n; i++)
			{
				if (m_updateRow.isColumnPresent(i))
					out.print(m_updateRow.getData(i));
				else
					out.print("<>");
				out.print(" ");
			}
			out.println();
		}
	}

	public void checkStatement()
	  throws AgoApiException 
	{
	}

	public AgiDataRow prepareAndExecuteUpdate(AgiTransactionHandle handle)
	  throws AgoApiException 
	{
		TDSConnection 		conn = (TDSConnection) handle;
		AmbryOutputStream 	out = conn.getOutputStream();
		try
		{
			out.writeChar(m_operation);
			String rowKey = m_mainRow.getRowKey();
			// For example, prefix "T1:" and key "T1:42" write "42". Without the prefix,
			// Assert.condition is called, and if it returns, the key is written whole.
			if (rowKey.startsWith(m_rowKeyPrefix))
				rowKey = rowKey.substring(m_rowKeyPrefix.length());
			else
				Assert.condition("Row not from this hierarchy.");
			out.writeLongString(rowKey);
			AgiBandDescriptor bd = m_mainRow.getBandDescriptor();
			int count = bd.getColumnCount();
			for (int i=0; i<count; i++)
			{
				// Except for inserts, columns that cannot be queried are written as typed nulls.
				// This still emits one value per column, so the server can read the columns by
				// position.
				if (m_operation != 'I' && !bd.canQueryColumn(i))
					out.write(bd.getColumnType(i), null);
				else
					out.write(bd.getColumnType(i), m_mainRow.getData(i));
			}
	
			if (m_operation == 'U')
			{
				// The count sent must equal the number of index and value pairs written below, so
				// getPresentColumnCount and isColumnPresent have to agree.
				out.writeShort(m_updateRow.getPresentColumnCount());
				for (int i=0; i<count; i++)
				{
					if (m_updateRow.isColumnPresent(i))
					{
						out.writeShort(i);
						out.write(bd.getColumnType(i), m_updateRow.getData(i));
					}
				}
			}
		}
		catch (IOException e)
		{
			throw new AgoTransientSystemException(e, UtilStrings.getIC(), UtilStrings.ERROR_DURING_UPDATE, null, null);
		}
		return null;
	}
}
