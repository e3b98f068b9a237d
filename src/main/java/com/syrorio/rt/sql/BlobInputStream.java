package com.syrorio.rt.sql;

import java.io.IOException;
import java.io.InputStream;

/**
 * AGClient BlobInputStream - Exposes a byte array as a stream
 **/

class BlobInputStream extends InputStream
{
  /**
   * The array is shared with the caller, not copied.
   */
  private byte[] m_data;
  private int m_position;

  BlobInputStream(byte[] data)
  {
    super();

    m_data = data;
    m_position = 0;
  }

  public int read()
    throws IOException
  {
    /**
     * Return next byte as an int; else -1 if EOF
     **/
    int result = -1;

    if (m_position < m_data.length)
      result = m_data[m_position++] & 0xff;

    return result;
  }

  public int read(byte[] ba, int offset, int len)
    throws IOException
  {
    /**
     * Copy next len bytes to given array starting at offset; Return -1 if EOF
     **/
    int avail = available();

    // At the end this returns -1 even when len is 0.
    if (avail <= 0)
      return -1;

    // Copies at most what remains, e.g. 3 left and len 10 copies 3.
    int available = len;
    if (len > avail)
      available = avail;

    System.arraycopy(m_data, m_position, ba, offset, available);
    m_position += available;

    return available;
  }

  public int available()
    throws IOException
  {
    /**
     * Return number of bytes available to be read
     **/
    return m_data.length - m_position;
  }

  public boolean markSupported()
  {
    /**
     * Mark is not supported
     **/
    return false;
  }
}
