package com.syrorio.rt.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A growable byte buffer kept as a linked list of pages, with separate read and write positions so
 * data can be read back while more is appended.
 */
public class AgByteBuffer
{
  private static final int g_ARRAY_DELTA = 4096;
  private static final int g_END_OF_BUFFER = -1;

  /**
   * Total bytes written across all pages; size() and skip() rely on it and not on the page list.
   */
  protected int   m_inuse;    // total # of all bytes in all buffers
  protected Buffer  m_allBufs;  // pointer to first buffer
  protected Buffer  m_readBuf;  // pointer to last buffer read
  protected Buffer  m_writeBuf; // buffer that is currently being appended to
  protected int   m_pageSz = g_ARRAY_DELTA;

  public AgByteBuffer()
  {
    this(g_ARRAY_DELTA);
  }

  public AgByteBuffer(int pagesz)
  {
    // Create the first buffer
    m_allBufs   = new Buffer(pagesz);
    m_writeBuf  = m_allBufs;
    m_readBuf   = m_allBufs;

    if (pagesz > 0)
    {
      m_pageSz    = pagesz;
    }
  }

  public AgByteBuffer(byte[] buf)
  {
    // Create the first buffer
    m_allBufs   = new Buffer(buf);
    m_writeBuf  = m_allBufs;
    m_readBuf   = m_allBufs;

    m_inuse     = buf.length;
  }

  public AgByteBuffer(String str)
  {
    // Uses the platform default charset, as does toString().
    this(str.getBytes());
  }

  public AgByteBuffer(InputStream in, int pagesz)
    throws IOException
  {
    this(pagesz);

    int n;
    while (true)
    {
      if (m_writeBuf.m_inuse == m_writeBuf.m_buf.length)
      {
        // Create a new buffer
        Buffer buf = new Buffer(m_pageSz);
        buf.addAfter(m_writeBuf);
        m_writeBuf = buf;
      }

      n = in.read(m_writeBuf.m_buf,
                  m_writeBuf.m_inuse,
                  m_writeBuf.m_buf.length - m_writeBuf.m_inuse);

      // A read of zero is not treated as the end; only -1 stops filling.
      if (n <= g_END_OF_BUFFER)
      {
        // Ran out of data
        return;
      }

      m_writeBuf.m_inuse += n;
      m_inuse            += n;
    }
  }

  public AgByteBuffer(InputStream in)
    throws IOException
  {
    this(in, 4096);
  }

  public void resetPos()
  {
    // reset read position to beginning
    m_readBuf = m_allBufs;
    Buffer node = m_allBufs;
    while(node != null)
    {
      node.resetPos();
      node = node.m_next;
    }
  }

  public byte[] toByteArray()
  {
    byte[] byteArr = new byte[size()];
    int index = 0;
    
    // Copy each buffer into the array
    Buffer node = m_allBufs;
    while(node != null)
    {
      System.arraycopy(node.m_buf, 0, byteArr, index, node.m_inuse);
      index += node.m_inuse;
      node   = node.m_next;
    }
    return byteArr;
  }

  public String toString()
  {
    return new String(toByteArray());
  }
  
  public String toString(String strEncoding)
    throws UnsupportedEncodingException
  {
    return new String(toByteArray(), StringMisc.getEncodingName(strEncoding));
  }

  public int available()
  {
    int cb = 0;

    // Compute total # bytes available to read starting with
    // current read point
    Buffer buf = m_readBuf;
    while (buf != null)
    {
      cb += buf.m_inuse - buf.m_pos;
      buf = buf.m_next;
    }

    return cb;
  }

  public int size()
  {
    return m_inuse;
  }

  public void reset()
  {
    Buffer buf = m_allBufs;
    buf.reset();
    m_writeBuf = buf;
    m_readBuf  = buf;

    m_inuse    = 0;
  }

  protected synchronized byte[] getBuffer()
  {
  	return toByteArray();
  }

  public int read()
  {
    // Advance to next buffer if there's no more data in current buffer
    while (m_readBuf.m_pos >= m_readBuf.m_inuse)
    {
      if (m_readBuf.m_next == null)
      {
        // Returns -1 only when the last page is used up; empty pages in between are skipped.
        return g_END_OF_BUFFER;
      }
      else
      {
        // Set read buffer to next buffer
        m_readBuf = m_readBuf.m_next;
        m_readBuf.m_pos = 0;
      }
    }

    // Return only positive extension of byte
    return m_readBuf.m_buf[m_readBuf.m_pos++] & 0x00FF;
  }

  public int read(byte abuf[], int off, int len)
  {
    int totalbytes = 0;
    int n = 0;

    while (true)
    {
      if (m_readBuf.m_pos < m_readBuf.m_inuse)
      {
        // copy as much as len requires or remaining buf contains
        n = Math.min(m_readBuf.m_inuse - m_readBuf.m_pos, len);
        System.arraycopy(m_readBuf.m_buf, m_readBuf.m_pos, abuf, off, n);
        m_readBuf.m_pos += n;
        off += n;
        totalbytes += n;
        len -= n;
      }

      // Returns -1 rather than 0 when nothing was read, including when len is 0 at the start.
      if (len == 0 || m_readBuf.m_next == null)
      {
        int retval = totalbytes > 0 ? totalbytes : g_END_OF_BUFFER;
        return retval;
      }

      // Move to next buffer
      m_readBuf = m_readBuf.m_next;
      m_readBuf.m_pos = 0;
    }
  }

  public long skip(long skip)
  {
    int size = size();
    int pos = getPosition();

    // The skip is limited to the bytes between the read position and size(), so it never goes past
    // the written data.
    if(pos + skip > size)
    {
      skip = size - pos;
    }

    if(skip <= 0)
    {
      return 0;
    }

    // ignore return by seek() since it can only be false if beyond buffer
    seek((int)(pos + skip) - 1);
    read();

    return skip;
  }

  public final boolean seek(int pos)
  {
    if (pos < 0)
    {
      return false;
    }

    // optimize general case
    int lastPos = 0;
    if ((lastPos = getPosition()) == pos
        && pos < (m_readBuf.m_offset + m_readBuf.m_inuse))
    {
        return true;
    }

    lastPos = getPosition();

    Buffer buf = null;

    // check the current buffer first
    if (pos >= m_readBuf.m_offset &&
        pos < m_readBuf.m_offset + m_readBuf.m_inuse)
    {
      m_readBuf.m_pos = pos - m_readBuf.m_offset;
      return true;
    }

    // otherwise, localize search to buffer containing current pos and buffers
    // thereafter to scan further ahead
    buf = (pos >= m_readBuf.m_offset)
          ? m_readBuf
          : m_allBufs;

    // scan through the remaining buffers if nec. and move to pos
    while(buf != null)
    {
      // if new position is within this buffer, set read position within this
      // buffer
      if (pos < buf.m_offset + buf.m_inuse)
      {
        m_readBuf = buf;
        m_readBuf.m_pos = pos - buf.m_offset;
        for (Buffer n = buf.m_next; n != null; n = n.m_next) n.m_pos = 0;
        return true;
      }
      
      buf = buf.m_next;
    }

    // if seek pos was beyond buffer, then report invalid pos
    return false;
  }

  public final int getPosition()
  {
    return m_readBuf.m_offset + m_readBuf.m_pos;
  }

  public void write(int val)
  {
    // Pages are added only when full, so all pages except the last stay fully used.
    if (m_writeBuf.m_inuse >= m_writeBuf.m_buf.length)
    {
      // Create a new buffer
      Buffer buf = new Buffer(m_pageSz);
      buf.addAfter(m_writeBuf);
      m_writeBuf = buf;
    }

    m_writeBuf.m_buf[m_writeBuf.m_inuse++] = (byte)val;
    m_inuse++;
  }

  public void write(byte abuf[], int off, int len)
  {
    // Copy as much as will fit into current buffer
    int n = Math.min(m_writeBuf.m_buf.length - m_writeBuf.m_inuse, len);
    if (n > 0)
    {
      System.arraycopy(abuf, off, m_writeBuf.m_buf, m_writeBuf.m_inuse, n);
      off += n;
      m_writeBuf.m_inuse += n;
      m_inuse            += n;
      len -= n;
    }

    // If there is more data to write, set up a new buffer
    if (len > 0)
    {
      // Create a new buffer to hold remaining data.
      int n2 = len > m_pageSz ? len : m_pageSz;
      Buffer buf = new Buffer(n2);
      System.arraycopy(abuf, off, buf.m_buf, 0, len);
      buf.m_inuse = len;
      buf.addAfter(m_writeBuf);

      m_writeBuf = buf;
      m_inuse   += len;
    }
  }

  public void writeTo(OutputStream out)
    throws IOException
  {
    // Write out each buffer to the stream
    Buffer buf = m_allBufs;
    while (buf != null)
    {
      out.write(buf.m_buf, 0, buf.m_inuse);
      buf = buf.m_next;
    }
  }
}
