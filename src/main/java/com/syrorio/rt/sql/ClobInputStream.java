package com.syrorio.rt.sql;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * AGClient ClobInputStream - Converts the characters of a
 * Clob reader into an InputStream.
 * 
 **/

class ClobInputStream extends InputStream
{
  /**
   * Never assigned; all reads go through m_reader.
   */
  private Clob m_clob;
  private Reader m_reader;

  /**
   * Construct a new ClobInputStream object
   *
   * @param reader Reader over the Clob data
   **/
  public ClobInputStream( Reader reader )
  {
    /**
     * Construct instance
     **/
    super();

    m_reader = reader;
  }

  public int read()
    throws IOException
  {
    /**
     * Return next byte as an int; else -1 if EOF
     **/
    int result = m_reader.read();
    if( result < 0 )
    {
      return -1;
    }
    // Keeps only the low byte of each character, so characters above 255 lose their high bits.
    return result & 0xFF;
  }

  /**
   * Null the underlying members
   * 
   * @exception IOException
   */
  public void close()
    throws IOException
  {
    // After close any read throws NullPointerException.
    m_reader = null;
  }

  /**
   *
   * Marks the current position if the underlying reader supports it.
   *
   * @param readAheadLimit limit of characters that may be read while
   * keeping the mark
   */
  synchronized public void mark( int readAheadLimit )
  {
    try
    {
      if( markSupported() )
      {
        m_reader.mark( readAheadLimit );
      }
    }
    catch( IOException e )
    {
      /* do nothing */
    }
  }

  /**
   * Resets the stream.
   *
   * @exception IOException
   */
  synchronized public void reset()
    throws IOException
  {
    m_reader.reset();
  }

  /**
   *
   * Tell whether this stream supports the mark() operation.
   *
   * @return whether the underlying reader supports marks
   */
  public boolean markSupported()
  {
    return m_reader.markSupported();
  }
}
