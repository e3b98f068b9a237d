package com.syrorio.rt.util;

import java.io.InputStream;

/**
 * Wrapper for a string value. The data source in this case is a String object;
 * each character yields two bytes, high byte first.
 */
public class UnicodeStringBufferInputStream extends InputStream
{

    /**
       Creates a <code>UnicodeStringBufferInputStream</code>
       so that it uses <code>s</code> as its
       buffer.
       The string is not copied.
       The initial value of <code>pos</code>
       is <code>0</code> and the initial value
       of  <code>count</code> is twice the length of
       <code>s</code>.

       @param   s   the input string.
    */
  public UnicodeStringBufferInputStream(String s)
  {
    m_buffer  = s;
    m_pos     = 0;
    // Two bytes per char, so count is in bytes while the string is indexed in chars (byte pos /
    // 2).
    m_count   = s.length() * 2;
  }


   /**
    * Reads the next byte of data from this input stream. The value 
    * byte is returned as an <code>int</code> in the range 
    * <code>0</code> to <code>255</code>. If no byte is available 
    * because the end of the stream has been reached, the value 
    * <code>-1</code> is returned. This method cannot block.
    *
    * @return     the next byte     of data, or <code>-1</code> if the end
    *             of the stream is reached.
    */
  public synchronized int read()
  {
    int retval = -1;
    if (m_pos < m_count)
    {
      char cur = m_buffer.charAt(m_pos / 2);
      // Even byte positions give the high byte and odd ones the low byte (big-endian UTF-16).
      // Example: 'A' (0x0041) yields 0x00 then 0x41.
      if ((m_pos & 0x01) == 0)
        retval = (cur >> 8) & 0xFF;
      else
        retval = cur & 0xFF;
      ++m_pos;
      
    }
    return retval;
  }


   /**
    * Reads up to <code>len</code> bytes of data into an array of bytes
    * from this input stream.
    *
    * @param   b     the buffer into which the data is read.
    * @param   off   the start offset of the data.
    * @param   len   the maximum number of bytes read.
    * @return  the total number of bytes read into the buffer, or
    *          <code>-1</code> if there is no more data because the end of
    *          the stream has been reached.
    */
  public synchronized int read(byte b[], int off, int len)
  {
    if (m_pos >= m_count)
      return -1;

    // Clamps the request to the bytes remaining, so len never reads past the end of the string.
    if (m_pos + len > m_count)
      len = m_count -m_pos;

    // A non-positive len returns 0 without touching the position; reaching end of stream is
    // reported as -1 above.
    if (len <= 0)
      return 0;

    int i;
    for (i = m_pos; i < (m_pos+len); ++i)
    {
      char cur = m_buffer.charAt(i / 2);
      if ((i & 0x01) == 0)
        b[off++] = (byte) ((cur >> 8) & 0xFF);
      else
        b[off++] = (byte) (cur & 0xFF);
    }

    // The loop ends at m_pos + len, so the position advances by exactly len bytes.
    m_pos = i;

    return len;
  }


  /**
   * Skips <code>n</code> bytes of input from this input stream. Fewer 
   * bytes might be skipped if the end of the input stream is reached. 
   *
   * @param      n   the number of bytes to be skipped.
   * @return     the actual number of bytes skipped.
   */
  public synchronized long skip(long n)
  {
    if (n < 0)
      return 0;

    // Clamps the skip to the bytes remaining; negative requests skip nothing.
    if (n > m_count - m_pos)
      n = m_count - m_pos;

    m_pos += n;

    return n;
  }


   /**
    * Returns the number of bytes that can be read from this input 
    * stream without blocking. The value returned is 
    * <code>count&nbsp;- pos</code>, which is the number of bytes 
    * remaining to be read from the input buffer.
    *
    * @return     the number of bytes that can be read from the input stream
    *             without blocking.
    */
  public synchronized int available()
  {
    return m_count - m_pos;
  }


   /**
    * Resets the input stream to begin reading from the first character 
    * of this input stream's underlying buffer.
    */
  public synchronized void reset()
  {
    // Rewinds to the start regardless of any mark, since this stream has no mark support.
    m_pos = 0;
  }


  protected String  m_buffer; // string of data
  protected int     m_pos;    // byte position of the next byte to be read
  protected int     m_count;  // number of bytes in the stream

}
