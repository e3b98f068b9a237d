package com.syrorio.rt.sql;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * AGClient BlobOutputStream - Provides the ability to perform streamed
 * writes to a Blob
 * 
 **/

class BlobOutputStream extends OutputStream
{
  private Blob m_blob;
  /**
   * Advances by each write so consecutive writes append in order.
   */
  private long m_pos;

  /**
   * Construct new stream instance
   *
   * @param blob Blob instance that is being updated
   * @param pos Starting position to do writes at
   **/
  BlobOutputStream(Blob blob, long pos)
  {
    super();

    m_blob = blob;
    m_pos = pos;
  }

  public void write(int b)
    throws IOException
  {
    /**
     * Write single byte
     **/
    byte[] ba = new byte[1];
    ba[0] = (byte) b;
    write(ba, 0, 1);
  }

  public void write(byte[] ba, int offset, int len)
    throws IOException
  {
    /**
     * Write multiple bytes
     **/
    if (len == 0)
      return;

    try
    {
      // After close m_blob is null, so further writes throw NullPointerException.
      int actuallen = m_blob.setBytes(m_pos, ba, offset, len);
      m_pos += actuallen;
    }
    catch( SQLException e )
    {
      throw new IOException( e.getMessage() );
    }
  }

  public void close()
    throws IOException
  {
    /**
     * Close the stream
     **/
    m_blob = null;
  }
}
