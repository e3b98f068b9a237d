package com.syrorio.shr.util;

import java.io.IOException;
import java.io.InputStream;

/** Class AgUnsyncInputStream is a non-synchronized, buffered input stream.
 * This is *not* thread-safe!
 */
public class AgUnsyncInputStream extends InputStream
{
  /** The buffer. */
  public byte[] m_buf;
  /** The currently allocated number of bytes in m_buf. */
  public int m_count;
  /** The current position in m_buf. */
  public int m_pos;
  /** The mark position in m_buf. */
  public int m_markpos = -1;

  /**
   * The wrapped stream. Only fill, skip, available and large unmarked read_ calls touch it
   * directly.
   */
  protected InputStream m_in;

  /** Creates a new AgUnsyncInputStream given a InputStream. 
   * The buffer size is defaulted to 8k.
   * @param in the InputStream to read from. 
   */
  public AgUnsyncInputStream(InputStream in)
  {
    this(in, 8192);
  }

  /** Creates a new AgUnsyncInputStream with the given size.
   * @param in the InputStream to read from.
   * @param size the size of the buffer.
   */
  public AgUnsyncInputStream(InputStream in, int size)
  {
    m_in = in;
    m_buf = new byte[size];
  }

  /** 
   * fill - flush old data from the buffer and fill it up. 
   * 
   * Flush the old data except what is at or after the marked position.
   * Return the amount flushed. 
   */
  public int fill() throws IOException
  {
    // Invariant: 0 <= m_pos <= m_count <= m_buf.length, and m_markpos is -1 or a buffer index.
    // Returns how far marked data moved toward the start; this is 0 when nothing moved or the mark
    // was dropped.
    int oldMarkpos = m_markpos;

    // Callers only invoke fill once m_pos >= m_count. Any unread bytes between m_pos and m_count
    // would otherwise be skipped.
    m_pos = m_count;

    /* A non-existing mark */
    if (m_markpos < 0)
    {
      /* Just reset some pointers like usual */
      m_pos = 0;
    }
    /* The buffer is full, flush it out to make room */
    else if (m_pos >= m_buf.length)
    {
      /* There is a mark with some preceeding data */
      if (m_markpos > 0)
      {
        // Example: with an 8192-byte buffer and mark 8000, 192 bytes move to the front. Position
        // becomes 192, up to 8000 new bytes are read after them, and fill returns 8000.
        int keep = m_pos - m_markpos;
        System.arraycopy(m_buf, m_markpos, m_buf, 0, keep);
        m_pos = keep;
        m_markpos = 0;
      }
      /* There is a mark at the start of the buffer so we can't flush, and
       * there is no room to put more data...Reset the mark and reset pos. 
       */
      else
      {
        // The mark is at 0 in a full buffer, so nothing can be discarded. The mark is dropped, a
        // later reset throws, and fill returns 0.
        m_pos = 0;
        oldMarkpos = m_markpos = -1;
      }
    }
    else if (m_pos == m_markpos)
    {
      // The mark sits at the end of the data, so there is nothing to keep. Restart at 0 with the
      // mark at 0.
      m_markpos = 0;
      m_pos = 0;
    }

    int read = m_in.read(m_buf, m_pos, m_buf.length - m_pos);
    // An underlying read of 0 or -1 leaves m_count at m_pos, which read and read_ treat as end of
    // stream.
    m_count = (read <= 0) ? m_pos : m_pos + read;
    
    return oldMarkpos - m_markpos;
  }

  /** Marks the current position.
   */
  public void markAt(int pos)
  {
    // No bounds check against m_count; pos must be a valid buffer index.
    m_pos = m_markpos = pos;
  }

  /**
   * Moves the position and forgets any mark.
   */
  public void unmarkAt(int pos)
  {
    m_pos = pos;
    m_markpos = -1;
  }

  /** Read the next byte of data from the input stream. Returns -1 on EOF.
   * @throws IOException if an input error occurs.
   */
  public int read() throws IOException
  {
    if (m_pos >= m_count)
    {
      fill();

      if (m_pos >= m_count)
        return -1;
    }

    // Masking maps bytes 0x80-0xFF to 128-255, so -1 means only end of stream.
    return ((int) m_buf[m_pos++] & 0xff);
  }

  /** Read len bytes of data from the input stream.
   * @throws IOException if an input error occurs.
   */
  public int read(byte[] buf, int offset, int len) throws IOException
  {
    int n = 0;

    // Keeps reading until len bytes arrive or the stream ends, so a short count means end of
    // stream. Returns -1 only if nothing was read.
    do 
    {
      int nn = read_(buf, offset + n, len - n);

      if (nn < 0)
        return (n == 0) ? nn : n;   // EOF

      n += nn;
    }
    while (n < len);

    return n;
  }

  /** Read up to len available bytes of data from the input stream.
   * @throws IOException if an input error occurs.
   */
  public int read_(byte[] buf, int offset, int len) throws IOException
  {
    // See how much is available from the buffer
    int avail = m_count - m_pos;

    if (avail <= 0)
    {
      // If avail <= 0, and it is not marked
      //   AND the request is larger than the buffer (len >= buflen)
      //
      // just read for the original stream.
      if (m_markpos < 0 && len >= m_buf.length)
        return m_in.read(buf, offset, len);

      // Otherwise, re-fill the buffer
      fill();
      avail = m_count - m_pos;

      if (avail <= 0)
        return -1;
    }

    // Either read all available data from the buffer, or
    // the desired len, whichever is less
    int n = (avail < len) ? avail : len;

    // Serves at most what is buffered and does not refill within the same call.
    System.arraycopy(m_buf, m_pos, buf, offset, n);
    m_pos += n;

    return n;
  }

  /** Skip given number of bytes.
   * @throws IOException if an input error occurs.
   */
  public long skip(long n) throws IOException
  {
    // A negative count skips nothing.
    if (n < 0)
      return 0;

    // See how much we can skip through the buffer
    long avail = m_count - m_pos;

    if (avail >= n)
    {
      // Simple case, the entire skip can be done from the buffer
      m_pos += n;
      return n;
    }

    // The buffer is drained first; the remainder is skipped in the underlying stream without
    // passing through the buffer.
    m_pos += avail;

    // We skipped all that can be skipped from the buffer
    return avail + m_in.skip(n - avail);
  }

  /** Returns the number of available bytes in the underlying stream.
   * @throws IOException if an input error occurs.
   */
  public int available() throws IOException
  {
    // Return how much can be read from the buffer, plus what is available from the
    // underlying stream
    return m_count - m_pos + m_in.available();
  }

  /** Set a mark position in the buffer.
   * @param readlimit Max number of bytes that can be read before losing the mark.
   */
  public void mark(int readlimit)
  {
    // Only mark if the request is <= buffsize
    // else, it's not worth the cost, doesn't support marks if it can't fully buffer
    if (readlimit <= m_buf.length)
      m_markpos = m_pos;
    else
      m_markpos = -1;
  }

  /** Resets the mark position. */
  public void reset() throws IOException
  {
    // The mark is cleared by mark() with a readlimit larger than the buffer, by unmarkAt, or by
    // fill when a full buffer is marked at 0.
    if (m_markpos < 0)
      throw new IOException("No mark is set or the readlimit was larger than the buffer");

    m_pos = m_markpos;
  }

  /** Returns true. */
  public boolean markSupported()
  {
    return true;
  }

}
