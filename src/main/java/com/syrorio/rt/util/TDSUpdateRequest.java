/*
 * Sends a batch of row changes for a TableDataStoreHTTP as one HTTP request, and returns the rows
 * the server sends back. beginTransaction opens a connection for output and wraps its stream in a
 * TDSConnection handle. executeUpdatesInTransaction writes the version string, lets the base class
 * run between that and the close, then reads the reply. In the reply, an error count comes first;
 * any error becomes a typed exception, otherwise modified rows are parsed until end of stream.
 * Update rows made here carry the owner's row-key prefix, and the owner also parses error records.
 */
package com.syrorio.rt.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Vector;

public class TDSUpdateRequest extends AgoDataUpdateRequest 
{
	private static final boolean	g_debug = false;
	
	/**
	 * The owning store. Its URL, row-key prefix and error parser are used here, and its prefix is
	 * handed to every update row this request creates.
	 */
	private TableDataStoreHTTP	m_owner;

	public TDSUpdateRequest(TableDataStoreHTTP owner, AgiDataRowFactory factory)
	{
		super(factory);
		m_owner = owner;
	}

	/**
	 * The owner's prefix is passed on so the row can strip it from its key before writing; the
	 * four-argument form below does the same for rows that carry an update row.
	 */
	protected AgoDataUpdateRow createUpdateRow(char op, AgiDataSource source, AgiDataRow main)
	  throws AgoApiException
	{
		return new TDSUpdateRow(op, source, m_rowFactory, main, m_owner.m_rowKeyPrefix);
	}
	protected AgoDataUpdateRow createUpdateRow(char op, AgiDataSource source, 
		AgiDataRow main, AgiDataRow update)
	  throws AgoApiException
	{
		return new TDSUpdateRow(op, source, m_rowFactory, main, update, m_owner.m_rowKeyPrefix);
	}	

	/**
	 * Output must be enabled before getOutputStream, which opens the connection.
	 * MalformedURLException is caught before IOException because it is a subclass; a bad URL is
	 * unrecoverable, while other I/O failures are treated as transient.
	 */
	protected AgiTransactionHandle beginTransaction()
	  throws AgoApiException 
	{
		try
		{
			URL url = AgoURLHelper.createAgHttpURL(m_owner.getURL());
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			
			AmbryOutputStream out = new AmbryOutputStream(conn.getOutputStream());
			return new TDSConnection(url, conn, out);
		}
		catch (MalformedURLException e)
		{
			throw new AgoUnrecoverableSystemException(e, UtilStrings.getIC(), UtilStrings.ERROR_DURING_UPDATE, null, null);
		}
		catch (IOException e)
		{
			throw new AgoTransientSystemException(e, UtilStrings.getIC(), UtilStrings.ERROR_DURING_UPDATE, null, null);
		}
	}

	/**
	 * Empty, like abortTransaction: the batch is sent and its reply read inside
	 * executeUpdatesInTransaction, so nothing is left to commit or undo here.
	 */
	protected void commitTransaction(AgiTransactionHandle trans)
	  throws AgoApiException 
	{
	}

	protected void abortTransaction(AgiTransactionHandle trans) 
	  throws AgoApiException 
	{
	}

	protected Enumeration executeUpdatesInTransaction(AgiTransactionHandle handle)
	  throws AgoApiException
	{
		try 
		{
			TDSConnection		conn = (TDSConnection) handle;
			URLConnection 		urlConn  = conn.getURLConnection();
			AmbryOutputStream 	out = conn.getOutputStream();

			// The version string must precede every statement; the base call on the next line runs
			// after it, so anything it writes to this handle's stream follows the version.
			out.writeLongString("U1.0");
			super.executeUpdatesInTransaction(handle);
			// Closing the output ends the request body; the reply stream is opened only after
			// this.
			out.close();
			return handleServerMods(getInputStream(urlConn));
		}
		catch (IOException e)
		{
			throw new AgoTransientSystemException(e, UtilStrings.getIC(), UtilStrings.ERROR_DURING_UPDATE, null, null);
		}
	}

	/**
	 * Returns the reply stream positioned after the error count. A nonzero count goes to
	 * throwErrorException, whose AgoApiException subclasses bypass the IOException catch below, so
	 * the inner finally is what closes the stream on that path.
	 */
	private AmbryInputStream getInputStream(URLConnection conn)
	  throws IOException, AgoApiException
	{
		AmbryInputStream result = null;
		try 
		{
			InputStream in = conn.getInputStream();
			AgoURLHelper.checkForServerError(conn.getURL(), conn, in, null, 22);
			result = new AmbryInputStream(in);
			int numErrors = result.readInt();
			if (numErrors != 0)
			{
				try
				{
					throwErrorException(numErrors, result);
				}
				finally
				{
					if (result != null)
						result.close();
				}
			}
			return result;
		}
		catch (IOException e)
		{
			if (result != null)
				result.close();
			throw e;
		}
	}
	
	// Always throws; the return value is never produced.
	private String throwErrorException(int numErrors, AmbryInputStream in)
	  throws AgoSecurityException, 
	  		 AgoTransientSystemException, 
	  		 AgoUnrecoverableSystemException,
	  		 AgoInvalidDataException,
	  		 AgoMissingDataException,
	  		 AgoDataConcurrencyException,
	  		 AgoSystemDatabaseException
	{
		// Element 0 is the joined message; elements 1 to 3 hold the code, the column number as a
		// string and the prefixed row id of the first error. Element 1 stays null when no error
		// record could be read, which leads to the generic exception.
		Object d[] = m_owner.getErrorInfo("", numErrors, in);
		Integer code = (Integer) d[1];
		if (code == null)
			throw new AgoUnrecoverableSystemException((String)d[0]);
		// Each known code picks an exception type and attaches the row key when one was read. Any
		// other code falls through to the unrecoverable exception at the end.
		switch (code.intValue()) {
			case CommandCodes.VALIDATION_FAILED:
			{
				AgoInvalidDataException e = new AgoInvalidDataException((String)d[0]);
				if (d[3] != null)
					e.setRowKey((String)d[3]);
				throw e;
			}
			case CommandCodes.REQD_FIELD_MISSING:
			{
				AgoMissingDataException e = new AgoMissingDataException((String)d[0]);
				// The field name is the failing column number in string form, for example "3".
				e.setFieldName((String)d[2]);
				if (d[3] != null)
					e.setRowKey((String)d[3]);
				throw e;
			}
			case CommandCodes.CONCURRENCY_FAILURE:
			{
				AgoDataConcurrencyException e = new AgoDataConcurrencyException((String)d[0]);
				if (d[3] != null)
					e.setRowKey((String)d[3]);
				throw e;
			}
			case CommandCodes.ACCESS_DENIED:
				throw new AgoSecurityException((String)d[0]);
			case CommandCodes.DATABASE_ERROR:
			{
				AgoSystemDatabaseException e = new AgoSystemDatabaseException((String)d[0]);
				if (d[2] != null)
					e.setFieldName((String)d[2]);
				if (d[3] != null)
					e.setRowKey((String)d[3]);
				throw e;
			}
		}
		throw new AgoUnrecoverableSystemException((String)d[0]);
	}

	/**
	 * Reads modified rows until EOFException. Each row is an operation char, a key without prefix,
	 * a column count, then that many pairs of column index and value typed by the row's band
	 * descriptor. An empty reply gives an empty enumeration; a row cut off by end of stream is
	 * dropped because it is added only once complete.
	 */
	private Enumeration handleServerMods(AmbryInputStream in)
	  throws IOException, AgoApiException
	{
		Vector v = new Vector();
		try
		{
			while (true)
			{
				// The operation is read only to keep the stream aligned; its value is not used.
				in.readChar();		// operation
				String rowKey = in.readLongString();
				// Restores the prefix that TDSUpdateRow stripped before sending, so the key
				// matches rows on this side.
				rowKey = m_owner.m_rowKeyPrefix + rowKey;
				AgiDataRow row = m_rowFactory.createDataRow(rowKey);
				AgiBandDescriptor bd = row.getBandDescriptor();
				int count = in.readShort();
				for (int i=0; i<count; i++)
				{
					int col = in.readShort();
					row.setData(col, in.readObject(bd.getColumnType(col)));
				}
				v.addElement(row);
			}
		}
		catch (EOFException e)
		{
			in.close();
		}
		return v.elements();
	}

	private void dumpAllRows(PrintStream out)
	{
		for (int i=0; i<m_updateRows.size(); i++)
			((TDSUpdateRow)m_updateRows.elementAt(i)).dump(out);
	}
}

/*
Request
	Version-string
	Statement
		Operation
		Rowkey
		Main Columns
		Update Column Count
		Update Columns
	Statement
		...	

Return from server

	Error Count
	[Error]
		Severity
		Row identifier
		Column Number
		Error Code
		Error Message
	[Modified row]
		Operation
		Rowkey
		Column Count
		Columns
*/
