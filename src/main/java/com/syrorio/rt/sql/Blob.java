package com.syrorio.rt.sql;

import com.syrorio.rt.util.Misc;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * AGClient Blob implementation
 **/

public class Blob implements java.sql.Blob
{
  /**
   * Kept separately from the array length; truncate is the only shown method that updates it.
   */
  private long m_length;
  private byte[] m_data;
  /**
   * When set, every reading method rethrows its message, so a failed copy never serves partial
   * data.
   */
  private SQLException m_lastsqlerror;

  /**
   * Construct new blob
   *
   * @param  data Blob contents
   **/
  public Blob(byte[] data)
  {
    super();

    m_length = data.length;
    // The array is held, not copied, so later setBytes calls change the caller's array too.
    m_data = data;
  }

  /**
   * Construct new blob. If the data is too long or cannot be read, the
   * error is kept and rethrown by later calls.
   *
   * @param  data Blob implementation
   **/
  public Blob(java.sql.Blob data)
  {
    super();

    try
    {
      long len = data.length();
      // Java arrays are int-indexed, so larger values are recorded as an error instead of copied.
      if (len <= Integer.MAX_VALUE)
      {
	m_length = len;
	// JDBC positions start at 1, so the whole value is read from position 1.
	m_data = data.getBytes(1L, (int) len);
      }
      else
	m_lastsqlerror = new SQLException("Blob value length (" + len + ") is " +
             "greater then maximum length allowed (" + Integer.MAX_VALUE + ")");
    }
    catch( SQLException e )
    {
      m_lastsqlerror = e;
    }
  }

  public void finalize()
  {
  }

  /**
   * Returns the length of the BLOB value designated by this Blob
   * object.
   *
   * @return The length, in bytes, of the BLOB value
   *         designated by this Blob object.
   *
   **/
  public long length() throws SQLException
  {
    if( null != m_lastsqlerror )
    {
      throw new SQLException( m_lastsqlerror.getMessage() );
    }

    return m_length;
  }

  /**
   * Returns a copy of the designated portion of the BLOB value
   * designated by this Blob object as an array of byte values.<br>
   * @param pos the <= Integer.MAX_VALUE ordinal position of the first
   * byte in the BLOB value to be extracted; the first byte is at
   * position 1.<br>
   * @param length is the number of consecutive bytes to be copied; the
   * value for length must be 0 or greater.<br>
   * @return a byte array containing up to length consecutive bytes from
   * the BLOB value designated by this Blob object, starting with the
   * byte at position pos.<br>
   * @exception java.sql.SQLException If pos + length > Integer.MAX_VALUE
   * or pos + length exceeds the end of the lob.
   **/
  public byte[] getBytes(long pos, int length) throws SQLException
  {
    if( null != m_lastsqlerror )
    {
      throw new SQLException( m_lastsqlerror.getMessage() );
    }

    // For example pos 1 and length 4 give adjpos 0 and read bytes 0 to 3.
    long adjpos = pos - 1; // arrays are 0 based

    if (( adjpos + length ) > Integer.MAX_VALUE)
    {
      throw new SQLException("Blob Position + length (" + (adjpos + length) +
         ") requested exceeds max (" + Integer.MAX_VALUE + ")");
    }
    else if (( adjpos + length ) > m_length )
    {
      throw new SQLException("Blob Position + length (" + (adjpos + length) +
         ") requested exceeds end (" + Integer.MAX_VALUE + ")");
    }

    byte[] data = new byte[length];
    System.arraycopy(m_data, (int) adjpos, data, 0, length); 

    return data;
  }

  /**
   * This really should not be called since we have a copy of the lob.  However 
   * we do allow it and return the bytes wrapped in a BlobInputStream.
   *
   * @return an input stream with the same data that normally would be returned
   * if calling <code>java.sql.ResultSet.getBinaryStream()</code> or 
   * <code>java.sql.CallableStatement.getBinaryStream()</code>.
   * @exception IndexOutOfBoundsException If length > Integer.MAX_VALUE
   */
  public InputStream getBinaryStream()
      throws SQLException, IndexOutOfBoundsException
  {
    if( null != m_lastsqlerror )
    {
      throw new SQLException( m_lastsqlerror.getMessage() );
    }

    // Unreachable in practice, as m_length never exceeds Integer.MAX_VALUE after construction.
    if (length() > Integer.MAX_VALUE)
    {
      throw new IndexOutOfBoundsException();
    }

    return new BlobInputStream(getBytes(1, (int)length()));
  }

  /**
   * Determines the byte position at which the specified byte
   * pattern begins within the BLOB value that this Blob object
   * represents.<br>
   * @param pattern the byte pattern for which to search.<br>
   * @param start the position at which to begin searching; the
   * first position is 1.<br>
   * @return the position at which the pattern appears, else -1.<br>
   **/
  public long position(byte[] pattern, long start) throws SQLException
  {
    if( null != m_lastsqlerror )
    {
      throw new SQLException( m_lastsqlerror.getMessage() );
    }

    long result = -1;

    long len = length();
    if ((len >= start) && (pattern.length > 0))
    {
      // Number of bytes from start to the end, e.g. length 10 and start 3 give 8.
      long search = len - (start - 1);
      if (search <= Integer.MAX_VALUE)
      {
        result = Misc.position(getBytes(start, (int) (search)), pattern);
        if (result > 0)
          result += (start - 1);
      }
    }

    return result;
  }

  /**
   * Determines the byte position at which the specified Blob
   * pattern begins within the BLOB value that this Blob object
   * represents.<br>
   * @param pattern the Blob object designating the BLOB value for which to
   * search.<br>
   * @param start the position in the BLOB value at which to begin searching;
   * the first position in the BLOB value is 1.<br>
   * @return the position at which the pattern appears, else -1.<br>
   **/
  public long position(java.sql.Blob pattern, long start)
    throws SQLException
  {
    if( null != m_lastsqlerror )
    {
      throw new SQLException( m_lastsqlerror.getMessage() );
    }

    long result = -1;

    if ((pattern.length() <= Integer.MAX_VALUE))
      result = position(pattern.getBytes(1, (int) pattern.length()), start);

    return result;
  }

  /**
   * Writes the given array of bytes to the BLOB value that this Blob object
   * represents, starting at position pos, and returns the number of bytes
   * written. The array of bytes will overwrite the existing bytes in the Blob
   * object starting at the position pos.
   *
   * @param pos
   *          the position in the BLOB object at which to start writing
   * @param bytes
   *          the array of bytes to be written to the BLOB value that this Blob
   *          object represents
   * @return the number of bytes written
   * @throws SQLException
   *           if pos is greater than Integer.MAX_VALUE
   */
  public int setBytes(long pos, byte[] bytes)
    throws SQLException
  {
    return setBytes(pos, bytes, 0, bytes.length);
  }

  /**
   * Writes all or part of the given array of bytes to the BLOB value that this
   * Blob object represents and returns the number of bytes written. Writing
   * starts at position pos in the BLOB value; len bytes from the given byte
   * array are written. The array of bytes will overwrite the existing bytes in
   * the Blob object starting at the position pos.
   *
   * @param pos
   *          the position in the BLOB object at which to start writing
   * @param bytes
   *          the array of bytes to be written to the BLOB value that this Blob
   *          object represents
   * @param offset
   *          the offset into the array bytes at which to start reading the
   *          bytes to be set
   * @param len
   *          the number of bytes to be written to the BLOB value from the array
   *          of bytes bytes
   * @return the number of bytes written
   * @exception SQLException
   *              if pos is greater than Integer.MAX_VALUE
   * @exception NullPointerException
   *              if the argument from the array bytes is null
   * @exception IndexOutOfBoundsException
   *              if the starting offset in the array bytes is out of bounds or
   *              if the starting offset in the array bytes plus the requested
   *              length is out of bounds
   */
  public int setBytes(long pos, byte[] bytes, int offset, int len)
    throws SQLException
  {
    if (bytes == null)
    {
      throw new NullPointerException();
    }
    else if (pos > Integer.MAX_VALUE)
    {
      throw new SQLException("Blob Position (" + pos +
          ") requested exceeds max (" + Integer.MAX_VALUE + ")");
    }
    else if (offset < 0 || len < 0 || (offset + len > bytes.length))
    {
      throw new IndexOutOfBoundsException();
    }

    // Writes overwrite in place; the array never grows, so writing past the end throws from
    // arraycopy.
    System.arraycopy(bytes, offset, m_data, (int)pos-1, len);

    return len;
  }

  /**
   * Retrieves a stream to be used to write to the BLOB value that this Blob
   * object represents, starting at position pos. Use the JDBC 2.0
   * PreparedStatement setBinaryStream method to update a BLOB value by setting
   * values in a ResultSet object.
   *
   * @param pos
   *          the position to start writing at (first byte is position 1).
   * @return a java.io.OutputStream object to which data can be written
   * @exception SQLException
   *              if there is an error accessing the BLOB
   */
  public OutputStream setBinaryStream(long pos)
    throws SQLException
  {
    if( null != m_lastsqlerror )
    {
      throw new SQLException( m_lastsqlerror.getMessage() );
    }

    return new BlobOutputStream(this, pos);
  }

  /**
   * Truncates the BLOB value that this Blob object represents to be len bytes
   * in length. If len is not less than the current length, nothing changes.
   *
   * @param len
   *          the length, in bytes, to which the BLOB value that this Blob object
   *          represents should be truncated
   */
  public void truncate(long len)
  {
    // Growing is not supported, so a larger len leaves the data unchanged.
    if (len >= m_data.length)
    {
      return;
    }

    byte[] temp = new byte[(int)len];
    System.arraycopy(m_data, 0, temp, 0, (int)len);

    m_data = temp;
    m_length = len;
  }

  /**
   * Releases the data; later reads throw.
   */
  public void free()
  {
    m_data = new byte[0];
    m_length = 0;
    m_lastsqlerror = new SQLException("Blob has been freed");
  }

  /**
   * The given part of the value as a stream; positions start at 1.
   */
  public InputStream getBinaryStream(long pos, long length) throws SQLException
  {
    return new BlobInputStream(getBytes(pos, (int) length));
  }
}
