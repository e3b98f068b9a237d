package com.syrorio.rt.sql;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

/**
 * AGClient ClobReader
 * 
 **/

class ClobReader extends Reader
{

  private Clob m_clob;
  private long m_offset;
  /**
   * Captured once; if the clob changes while reading, this bound is stale.
   */
  private long m_len;

  /**
   * Construct new reader instance
   *
   * @param clob Clob instance that is being read
   **/
  public ClobReader( Clob clob )
  {
    super();

    m_clob = clob;
    m_offset = 0;
    try
    {
      m_len = m_clob.length();
    }
    catch( SQLException e )
    {
      m_len = 0;
    }
  }

  /**
   * Reads some number of characters from the clob and stores them into
   * the buffer array.
   *
   * @param cbuf the buffer into which the data is read
   * @param off is the start offset in the destination array cbuf
   * @param len is the maximum number of characters read
   * @return the total number of characters read into the buffer, or -1
   * if there is no more data because the end of the stream has
   * been reached.
   *
   * @exception IOException
   */
  public int read( char[] cbuf, int off, int len )
    throws IOException
  {
    int n = -1;
    try
    {
      if( m_clob != null )
      {
        if( m_offset < m_len )
        {
          // never ask for more than what is left
          int count = (int) Math.min( len, m_len - m_offset );
          // getSubString is 1-based, hence the offset plus one.
          String subStr = m_clob.getSubString( m_offset + 1, count );
          m_offset += count;
          n = subStr.length();
          subStr.getChars( 0, subStr.length(), cbuf, off );
        }
      }
    }
    catch( SQLException e )
    {
      throw new IOException( e.getMessage(), e );
    }

    return n;
  }

  /**
   * Closes this reader and disallows any further reads.
   *
   * @exception IOException
   */
  public void close()
    throws IOException
  {
    m_clob = null;
  }
}
