package com.syrorio.rt.sql;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * AGClient ClobOutputStream - Provides the ability to create an OutputStream
 * that will write to a Clob object.
 * 
 **/

class ClobOutputStream extends OutputStream
{

  private Clob m_clob;
  private long m_pos;
  private long m_len;

  /**
   * Construct new stream instance
   *
   * @param clob Clob instance that is being updated
   * @param pos Starting position to do writes at
   **/
  public ClobOutputStream( Clob clob, long pos )
  {
    super();

    m_clob = clob;
    m_pos = pos;
    try
    {
      // Length is captured here and advanced as this stream extends the clob.
      m_len = m_clob.length();
    }
    catch( SQLException e )
    {
      m_len = 0;
    }
  }

  public void write( int b )
    throws IOException
  {
    // Only the array write is supported; single-byte writes always fail.
    throw new IOException( "Operation not supported" );
  }

  public void write( byte[] ba, int offset, int len )
    throws IOException
  {
    if( ( ba == null ) )
    {
      throw new NullPointerException();
    }
    else if( offset < 0 || len < 0 ||
            ( offset + len > ba.length ) )
    {
      throw new IndexOutOfBoundsException();
    }

    if( len == 0 )
    {
      return;
    }

    if( m_clob != null )
    {
      // Writes starting beyond the position just after the end are silently dropped.
      if( m_pos > m_len + 1 )
      {
        /* Do nothing, ignore it */
      }
      else
      {
        byte[] temp = new byte[len];

        System.arraycopy( ba, offset, temp, 0, len );
        // Bytes decode with the platform default charset, not strictly as ASCII.
        String substr = new String( temp );

        // Each write truncates the clob after the written text.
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
}
