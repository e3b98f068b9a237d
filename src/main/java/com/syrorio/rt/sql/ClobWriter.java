package com.syrorio.rt.sql;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;

/**
 * AGClient ClobWriter - Provides the ability to create a Writer
 * that will write to a Clob object.  The location of each write is 
 * moved forward based on the number of chars actually written.
 *
 **/

class ClobWriter extends Writer
{

  private Clob m_clob;
  private long m_pos;
  /**
   * Captured at construction; raised by writes that extend the clob.
   */
  private long m_len;

  /**
   *
   * Construct a new ClobWriter object.
   *
   * @param clob Clob instance that is being updated
   * @param pos Starting position to do writes at
   *
   **/
  public ClobWriter( Clob clob, long pos )
  {
    super();

    m_clob = clob;
    m_pos = pos;
    try
    {
      m_len = m_clob.length();
    }
    catch( SQLException e )
    {
      m_len = 0;
    }
  }

  public void write( char[] cbuf, int off, int len )
    throws IOException
  {
    // Built before the null check, so a bad range throws even after close.
    String substr = new String( cbuf, off, len );

    if( m_clob != null )
    {
      // Writes may start anywhere up to just past the known length, so appends are allowed.
      if( m_pos <= m_len + 1 )
      {
        int actuallen = m_clob.setString( m_pos, substr );
        m_pos += actuallen;
        m_len = Math.max( m_len, m_pos - 1 );
      }
    }
  }

  /**
   * Closes this stream and disallows any further writes.
   *
   * @exception IOException
   */
  public void close()
    throws IOException
  {
    /**
     * Forget about the clob
     **/
    m_clob = null;
  }

  /**
   * Does nothing; writes go straight to the clob.
   *
   * @exception IOException
   */
  public void flush()
    throws IOException
  {
  }
}
