/*
 * Reads rows from a table served over HTTP, describes its columns, and hands out TDSUpdateRequest
 * objects for writes. The three query methods post metadata to the URL with ?query=true and parse
 * the header reply, which holds column type chars and per-column update flags. getNextRows fetches
 * headers first when none are held, then reads a batch through ?cursor=true&count=n. m_queryDone
 * and m_tooManyRowsException remember how the cursor ended, so later calls throw without a request
 * until a new query resets them. Column names and the primary table name load lazily through
 * ?columnnames=true, and close resets state and sends ?pos=d.
 */
package com.syrorio.rt.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

public class TableDataStoreHTTP implements AgiDataSource, AgiBandDescriptor
{
	private String					m_sUrl;
	private AgiDataRowFactory		m_rowFactory;
	/**
	 * False until a header reply has been read; getNextRows then fetches headers before any rows.
	 */
	private boolean 				m_haveHeaders;
	private int 					m_columnCount;
	/**
	 * One flag per byte of the header's update array, true when the byte is nonzero; read by
	 * canQueryColumn.
	 */
	private boolean[] 				m_selectColumns;
	/**
	 * One type char per column; its length sets m_columnCount, and it is null until headers are
	 * read.
	 */
	private String 					m_types;
	private boolean 				m_queryDone;
	private String 					m_primaryTableName;
	private String[] 				m_columnNames;
	/**
	 * Batch buffer reused across getNextRows calls and reallocated only when a call asks for more
	 * rows than it holds.
	 */
	private AgiDataRow		 		m_tempRows[];
	/**
	 * Once set, every getNextRows call throws AgoTooManyRowsException with this message, until a
	 * query method or close clears it.
	 */
	private IOTooManyRowsException 	m_tooManyRowsException;
	/**
	 * Package-visible so TDSUpdateRequest can prepend it to returned keys; getErrorInfo also
	 * prepends it to row ids when it is not null.
	 */
	String 							m_rowKeyPrefix;

	public TableDataStoreHTTP(String sUrl, String rowKeyPrefix)
	{
		m_haveHeaders = false;
		m_columnCount = 0;
		m_sUrl = sUrl;
		m_queryDone = false;
		m_tooManyRowsException = null;
		m_rowKeyPrefix = rowKeyPrefix;
	}

	public String getDownloadURL()
	{
		return m_sUrl;
	}

	public void setDataRowFactory(AgiDataRowFactory rowFactory)
	{
		m_rowFactory = rowFactory;
	}

	/**
	 * After close, getNextRows throws end-of-rows until a query method clears m_queryDone. Types
	 * and column count are kept, and deleteDownload ignores its own failures.
	 */
	public void close()
	{
		m_queryDone = true;
		m_tempRows = null;
		m_tooManyRowsException = null;
		m_haveHeaders = false;
		m_primaryTableName = null;
		m_columnNames = null;
        deleteDownload();
	}

	/**
	 * Null arguments and a fetch-ahead of -1 are left out of the metadata. The flags are reset
	 * only after executeMetaQuery returns, so a failed query leaves them unchanged.
	 */
	public void startNewQuery(String sOQLExpression, String orderByFields,
							  int iFetchAheadRows)
			throws AgoApiException
	{
		AgMetaData md = new AgMetaData();
		md.setValue("Method", "query");
		if (sOQLExpression != null)
			md.setValue("Expression", sOQLExpression);
		if (orderByFields != null)
			md.setValue("OrderBy", orderByFields);
		if (iFetchAheadRows != -1)
			md.setValue("FetchAheadRows", iFetchAheadRows);
		executeMetaQuery(md);
		m_queryDone = false;
		m_tooManyRowsException = null;
	}


	public void reQuery()
			throws AgoApiException
	{
		AgMetaData md = new AgMetaData();
		md.setValue("Method", "requery");
		executeMetaQuery(md);
		m_queryDone = false;
		m_tooManyRowsException = null;
	}
	
	
	public void reQueryIfClosed()
			throws AgoApiException
	{
		AgMetaData md = new AgMetaData();
		md.setValue("Method", "requery-if-closed");
		executeMetaQuery(md);
		m_queryDone = false;
		m_tooManyRowsException = null;
	}

	public AgiBandDescriptor getBandDescriptor()
	{
		return this;
	}

	public boolean readOnly()
	  throws AgoApiException
	{
		return false;
	}

	public Enumeration getNextRows(int n)
	  throws AgoEndOfRowsException, AgoApiException
	{
		// The too-many-rows state is checked before end of rows, so it wins when both were
		// recorded.
		if (m_tooManyRowsException != null)
			throw new AgoTooManyRowsException(m_tooManyRowsException.getMessage());
		if (m_queryDone)
			throw new AgoEndOfRowsException(null);

		AmbryInputStream in = null;
		try
		{
			if (m_haveHeaders == false)
				getHeaders(getHeaderString());
			// A header reply with no columns ends the cursor without requesting any rows.
			if (m_columnCount == 0)
				throw new AgoEndOfRowsException(null);
			in = getStream(m_sUrl + "?cursor=true&count=" + n);
			return getRows(in, n);
		}
		catch (MalformedURLException e)
		{
			throw new AgoUnrecoverableSystemException(e, UtilStrings.getIC(), UtilStrings.ERROR_GETTING_DATA, null, null);
		}
		catch (IOException e)
		{
			throw new AgoTransientSystemException(e, UtilStrings.getIC(), UtilStrings.ERROR_GETTING_DATA, null, null);
		}
		finally
		{
			// Runs on every path, including the throws above; a null stream is skipped.
			tryClose(in);
		}
	}


	public AgiDataUpdateRequest prepareUpdateRequest()
	  throws AgoApiException
	{
		return new TDSUpdateRequest(this, m_rowFactory);
	}
    public void checkException() {}
	public String getBandName()
	{
		return null;
	}

	public String getPrimaryTableName()
	{
		// If the fetch fails, this returns null, and every later call tries the fetch again.
		if (m_primaryTableName == null)
			getColumnNames();
		return m_primaryTableName;
	}

	public int getColumnCount()
	{
		return m_columnCount;
	}

	public String getColumnName(int x)
	{
		if (m_columnNames == null)
			getColumnNames();
		if (m_columnNames != null)
			return m_columnNames[x];
		else
			return null;
	}

	/**
	 * Valid only after headers are read, since m_types is set there; getColumnName and
	 * canQueryColumn do not range-check x either.
	 */
	public char getColumnType(int x)
	{
		return m_types.charAt(x);
	}

	public boolean canQueryColumn(int x)
	{
		return m_selectColumns[x];
	}

	String getURL()
	{
		return m_sUrl;
	}

	private String getHeaderString()
	{
		return m_sUrl + "?pos=r&header=true";
	}

	/**
	 * An empty reply still marks headers as held, leaving the previous column count (0 on a fresh
	 * store), so getNextRows then ends at once. MalformedURLException is caught before its
	 * superclass IOException.
	 */
	private void getHeaders(String url)
			throws AgoApiException
	{
		AmbryInputStream in = null;
		try
		{
			in = getStream(url);
			parseHeaders(in);
		}
		catch (EOFException e)
		{
			// An empty reply still counts as having the headers.
		}
		catch (MalformedURLException e)
		{
			throw new AgoUnrecoverableSystemException(e, UtilStrings.getIC(), UtilStrings.ERROR_GETTING_DATA, null, null);
		}
		catch (IOException e)
		{
			throw new AgoTransientSystemException(e, UtilStrings.getIC(), UtilStrings.ERROR_GETTING_DATA, null, null);
		}
		finally
		{
			tryClose(in);
		}
		m_haveHeaders = true;
	}

	private AmbryInputStream getStream(String url)
			throws MalformedURLException, IOException, AgoApiException
	{
		URL agoURL = AgoURLHelper.createAgHttpURL(url);
		URLConnection conn = agoURL.openConnection();
		// Turns off caching so every cursor, header and name request reaches the server, not a
		// stored reply.
		conn.setUseCaches(false);
		InputStream tstr = conn.getInputStream();
		AgoURLHelper.checkForServerError(agoURL, conn, tstr, null, 22);
		return new AmbryInputStream(tstr);
	}

	private void parseHeaders(AmbryInputStream in)
	  throws AgoApiException, IOException
	{
		// The header reply holds the error count, a string that is read and discarded, the type
		// chars, and then, only when there are columns, a byte array of update flags.
		int numErrors = in.readInt();
		if (numErrors != 0)
		{
			Object d[] = getErrorInfo(UtilStrings.getString(UtilStrings.ERROR_GETTING_DATA), numErrors, in);
			throw new AgoApiException((String)d[0]);
		}

		in.readString();
		m_types = in.readDatatypes();
		if (m_types == null)
			throw new AgoApiException("Unable to get data types from server");
		m_columnCount = m_types.length();
		byte update[] = null;
		if (m_columnCount > 0)
			update = (byte[])in.readObject('y');
		else
			update = new byte[0];
		if (update == null)
			throw new AgoApiException("Unable to get list of update columns from server");
		// Sized from the byte array, so canQueryColumn holds one flag for each byte the server
		// sent.
		m_selectColumns = new boolean[update.length];
		for (int i = 0; i < update.length; i++)
			m_selectColumns[i] = (update[i] != 0);
	}

	private Enumeration getRows(AmbryInputStream in, int count)
	  throws AgoApiException, IOException
	{
		int numErrors = in.readInt();
		if (numErrors != 0)
		{
			Object d[] = getErrorInfo(UtilStrings.getString(UtilStrings.ERROR_GETTING_DATA), numErrors, in);
			throw new AgoUnrecoverableSystemException((String)d[0]);
		}

		// For example, a buffer of 5 with count 10 becomes a new array of 10, while count 3 reuses
		// it.
		if (m_tempRows == null || m_tempRows.length < count)
			m_tempRows = new AgiDataRow[count];
		int ndx = 0;
		try
		{
			AgiDataRow row;
			while (ndx < count && (row = parseRow(in)) != null)
				m_tempRows[ndx++] = row;
		}
		catch (IOEndOfRowsException e)
		{
			m_queryDone = true;
		}
		catch (IOTooManyRowsException e)
		{
			m_tooManyRowsException = e;
		}
		catch (EOFException e)
		{
			// End of stream ends this batch.
		}
		// A batch with no rows returns null, not an empty enumeration.
		if (ndx == 0)
			return null;
		else
			return new DataRowArrayEnumeration(m_tempRows, ndx);
	}


	private AgiDataRow parseRow(AmbryInputStream in)
			throws IOException
	{
		// Rows read here get a null key; values are read in column order, each typed by its char
		// in m_types.
		AgiDataRow row = m_rowFactory.createDataRow(null);
		for (int i = 0; i < m_columnCount; i++)
		{
			Object o = in.readObject(m_types.charAt(i));
			row.setData(i, o);
		}
		return row;
	}

	/**
	 * Reads numErrors records into {message, code, column, rowId}; only the first record fills
	 * slots 1 to 3. Example: header "Err", prefix "T:", record 'E', "7", 3, 12, "bad" gives
	 * message "Err\nbad\n\n (E, Row=T:7, Col=3, Code=12)", with 12, "3" and "T:7". A read failure
	 * appends a note and keeps what was read.
	 */
	Object[] getErrorInfo(String headerMsg,
						  int numErrors,
						  AmbryInputStream in)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(headerMsg);
		Object result[] = new Object[4];
		try
		{
			while (numErrors-- > 0)
			{
				char severity = in.readChar();
				String rowId = in.readLongString();
				int columnId = in.readInt();
				int theAbrCode = in.readInt();
				String es = in.readLongString();
				if (m_rowKeyPrefix != null)
					rowId = m_rowKeyPrefix + rowId;
				es = es + "\n\n (" + severity + ", Row=" + rowId + ", Col=" + columnId
				 + ", Code=" + theAbrCode + ")";
				sb.append("\n" + es);
				if (result[1] == null)
				{
					result[1] = Misc.getInteger(theAbrCode);
					result[2] = Integer.toString(columnId);
					result[3] = rowId;
				}
			}
		}
		catch (IOException e)
		{
			sb.append("\n" + UtilStrings.getString(UtilStrings.ERROR_GETTING_ERRORS) + e);
		}
		result[0] = sb.toString();
		return result;
	}

	/**
	 * Posts the metadata, then closes the output before reading the reply, which ends the request
	 * body. The reply is parsed as headers, so each query replaces the column types and flags.
	 * MalformedURLException, as an IOException, is reported as transient here, while
	 * AgoApiException from parseHeaders passes through.
	 */
	private void executeMetaQuery(AgMetaData md)
	  throws AgoApiException
	{
		OutputStream out = null;
		AmbryInputStream in = null;
		try
		{
			URL agoURL = AgoURLHelper.createAgHttpURL(m_sUrl + "?query=true");
			URLConnection conn = agoURL.openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("content-type", "text/x-silver-metadata");
			out = conn.getOutputStream();
			MetaDataStreamer.toStream(md, out, null, 0);
			out.close();
			InputStream tstr = conn.getInputStream();
			AgoURLHelper.checkForServerError(agoURL, conn, tstr, null, 22);
			in = new AmbryInputStream(tstr);
			parseHeaders(in);
			m_haveHeaders = true;
		}
		catch (IOException e)
		{
			throw new AgoTransientSystemException(e, UtilStrings.getIC(), UtilStrings.ERROR_GETTING_DATA, null, null);
		}
		finally
		{
			tryClose(in);
		}
	}

	/**
	 * An end of stream or other I/O failure leaves the names and table name null, while URL and
	 * API errors become RuntimeExceptions.
	 */
	private void getColumnNames()
	{
		AmbryInputStream in = null;
		try
		{
			String url = m_sUrl + "?columnnames=true";
			in = getStream(url);
			parseColumnNames(in);
			return;
		}
		catch (EOFException e)
		{
			// No column names available; leave them unset.
			return;
		}
		catch (MalformedURLException e)
		{
			throw new RuntimeException(e.toString());
		}
		catch (IOException e)
		{
		}
		catch (AgoApiException e)
		{
			throw new RuntimeException(e.toString());
		}
		finally
		{
			tryClose(in);
		}
	}

	private void parseColumnNames(AmbryInputStream in)
	  throws AgoApiException, IOException
	{
		int numErrors = in.readInt();
		if (numErrors != 0)
		{
			Object d[] = getErrorInfo(UtilStrings.getString(UtilStrings.ERROR_GETTING_DATA), numErrors, in);
			throw new AgoApiException((String)d[0]);
		}
		String primTableName = in.readString();
		int n = in.readInt();
		// Requires headers already read, since the count is checked against m_types; a mismatch
		// throws RuntimeException.
		if (n != m_types.length())
			throw new RuntimeException("Column count mismatch in getColumnTypes");
		String cols[] = new String[n];
		for (int i=0; i<n; i++)
			cols[i] = in.readString();
		// Both fields are assigned only after every name has been read, so a failed read leaves
		// the earlier values in place.
		m_primaryTableName = primTableName;
		m_columnNames = cols;
	}

	private void tryClose(InputStream in)
	{
		try
		{
			if (in != null)
				in.close();
		}
		catch (IOException e)
		{
		}
	}

    /**
     * Any exception is swallowed so close always finishes; the status integer read is ignored.
     */
    private void deleteDownload()
    {
        String pos = m_sUrl + "?pos=d";
        try
        {
            URL url = AgoURLHelper.createAgHttpURL(pos);
            URLConnection conn = url.openConnection();
            conn.setDoInput(true);
            AmbryInputStream ambry = new AmbryInputStream(conn.getInputStream());
            // Read the server's status code; its value is ignored.
            ambry.readInt();
            ambry.close();
        }
        catch (Exception e) { }
    }
}
