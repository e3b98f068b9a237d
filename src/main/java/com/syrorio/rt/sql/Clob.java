package com.syrorio.rt.sql;

import com.syrorio.rt.util.AgConvert;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.SQLException;

/**
 * AGClient Clob - Implementation of java.sql.Clob
 * 
 **/

public class Clob implements java.sql.Clob
{
  /**
   * Indices here are 0-based; callers pass 1-based positions.
   */
  private String m_data;
  private SQLException m_lastsqlerror;

  /**
   * Construct a new Clob object
   *
   * @param data String 
   **/
  public Clob(String data)
  {
    super();

    m_data = data;
  }

  /**
   * Construct a new Clob object. If the data is too large or cannot be
   * read, the error is kept and rethrown by later calls.
   *
   * @param data Clob 
   **/
  public Clob(java.sql.Clob data)
  {
    super();

    try
    {
      long len = data.length();
      if (len <= Integer.MAX_VALUE)
      {
        m_data = data.getSubString(1, (int)len);
      }
      else
      {
        m_lastsqlerror = new SQLException("Clob value length (" + len + ") is " +
             "greater then maximum length allowed (" + Integer.MAX_VALUE + ")");
      }
    }
    catch( SQLException e )
    {
      // Keeps the cause so later calls rethrow it instead of reading null data.
      m_lastsqlerror = e;
    }
  }

  /**
   * Gets the number of characters in the CLOB value designated by this Clob
   * object.
   *
   * @return length of the CLOB in characters
   * @exception java.sql.SQLException if there is an error accessing the length
   * of the CLOB
   */
  public long length()
    throws SQLException
  {
    if( null != m_lastsqlerror )
    {
      throw new SQLException( m_lastsqlerror.getMessage() );
    }

    return m_data.length();
  }

  /**
   * Writes the given Java String to the CLOB value that this Clob object
   * designates at the position pos.
   *
   * @param pos
   *          the position at which to start writing to the CLOB value
   * that this Clob object represents
   * @param str
   *          the string to be written to the CLOB value that this Clob
   * designates
   * @return the number of characters written
   */
  public int setString(long pos, String str)
  {
    // A null str throws NullPointerException here.
    return setString(pos, str, 0, str.length());
  }

  /**
   *
   * Writes len characters of str, starting at character offset, to the CLOB
   * value that this Clob represents, starting at the position pos. Any
   * characters after the written string are dropped.
   *
   * @param pos
   *          the position at which to start writing to the CLOB value that
   * this Clob object represents
   * @param str
   *          the string to be written to the CLOB value that this Clob
   * designates
   * @param offset
   *          the offset into str to start reading the characters to be written
   * @param len
   *          the number of characters to be written
   * @return the number of characters written
   */
  public int setString(long pos, String str, int offset, int len)
  {
    String substr = str.substring(offset, offset + len);

    // Position 1 replaces the whole value.
    if (1 == pos)
      m_data = substr;
    else
      m_data = m_data.substring(0, (int)(pos - 1)) + substr;

    return len;
  }

  /**
   *
   * Retrieves a stream to be used to write ASCII characters to the CLOB value
   * that this Clob represents, starting at position pos.
   *
   * Each byte in the stream represents a single character in the Clob.
   *
   * @param pos
   *          the position at which to start writing to the CLOB value that
   * this Clob object represents
   * @return a java.io.OutputStream to which ASCII encoded characters can be
   * written
   */
  public OutputStream setAsciiStream(long pos)
  {
    return new ClobOutputStream(this, pos);
  }

  /**
   *
   * Retrieves a stream to be used to write a stream of characters to the CLOB
   * value that this Clob represents, starting at position pos.
   *
   * @param pos
   *          the position at which to start writing to the CLOB value that
   * this Clob object represents
   * @return a java.io.Writer to which characters can be written
   */
  public Writer setCharacterStream(long pos)
  {
    return new ClobWriter(this, pos);
  }

  /**
   * Truncates that CLOB value that this Clob object designates to have a
   * the length specified.
   *
   * @param length
   *          the length, in characters, to truncate the CLOB
   */
  public void truncate(long length)
  {
    if (length >= m_data.length())
    {
      return;
    }

    m_data = m_data.substring(0, (int)length);
  }

  /**
   * Returns a copy of the designated portion of the CLOB value
   * designated by this Clob object as a Java String<br>
   * @param pos the 1-based offset to the first character of the
   * partial value to be extracted.<br>
   * @param length is the number of consecutive characters to be
   * copied.<br>
   * @return a Java String containing up to length consecutive
   * characters from the CLOB value designated by this Clob
   * object, starting with the character at position pos.<br>
   * @exception java.sql.SQLException
   **/
  public String getSubString(long pos, int length)
    throws SQLException
  {
    if( null != m_lastsqlerror )
    {
      throw new SQLException( m_lastsqlerror.getMessage() );
    }

    long adjpos = pos - 1; // strings are 0 based

    if ((adjpos + length) > Integer.MAX_VALUE)
    {
      throw new SQLException("Clob Position + length (" + (adjpos + length) +
         ") requested exceeds max (" + Integer.MAX_VALUE + ")");
    }
    else if (( adjpos + length ) > length() )
    {
      // The message reports Integer.MAX_VALUE, not the actual length.
      throw new SQLException("Clob Position + length (" + (adjpos + length) +
         ") requested exceeds end (" + Integer.MAX_VALUE + ")");
    }

    // Returns exactly length characters; the checks above ensure they exist.
    return m_data.substring((int)adjpos, (int)adjpos + length);
  }

  /**
   * ********************************************************************
   * Converts this Clob to a string with AgConvert.
   * ********************************************************************
   */
  public String toString()
  {
    return AgConvert.toString(this);
  }

  /**
   *
   * Retrieves a stream to be used to read characters from the CLOB value
   * that this Clob represents.
   *
   * @return a java.io.Reader that can read characters from the CLOB
   * @throws java.sql.SQLException
   */
  public Reader getCharacterStream()
    throws SQLException
  {
    return new ClobReader(this);
  }

  /**
   *
   * Returns the CLOB value that this Clob object designates as an
   * ASCII stream.
   *
   * @return an InputStream containing the ASCII bytes
   * @throws java.sql.SQLException
   */
  public InputStream getAsciiStream()
    throws SQLException
  {
    return new ClobInputStream(getCharacterStream());
  }

  /**
   * Determines the character position at which the specified String
   * pattern begins within the CLOB value that this Clob object
   * represents.<br>
   * @param pattern is the substring for which to search.<br>
   * @param start is the position at which to begin searching;
   * the first position is 1.<br>
   * @return the position at which the pattern appears, else -1.<br>
   * @exception java.sql.SQLException<br>
   **/
  public long position(String pattern, long start)
    throws SQLException
  {
    if( null != m_lastsqlerror )
    {
      throw new SQLException( m_lastsqlerror.getMessage() );
    }

    // For example start 1 gives index 0.
    long adjpos = start - 1; // strings are 0 based

    if (adjpos > Integer.MAX_VALUE)
    {
      throw new SQLException("Clob starting Position (" + adjpos +
         ") requested exceeds max (" + Integer.MAX_VALUE + ")");
    }

    int index = m_data.indexOf(pattern, (int)adjpos);
    return index < 0 ? -1 : index + 1;
  }

  /**
   * Determines the character position at which the specified Clob
   * pattern begins within the CLOB value that this Clob object
   * represents.<br>
   * @param pattern is the Clob object designating the substring for
   * which to search.<br>
   * @param start is the position at which to begin searching;
   * the first position is 1.<br>
   * @return the position at which the pattern appears, else -1.<br>
   * @exception java.sql.SQLException<br>
   **/
  public long position(java.sql.Clob pattern, long start)
    throws SQLException
  {
    if( null != m_lastsqlerror )
    {
      throw new SQLException( m_lastsqlerror.getMessage() );
    }

    long result = -1;

    // Always true, since this length never exceeds Integer.MAX_VALUE.
    if (pattern.length() <= Integer.MAX_VALUE)
    {
      result = position(pattern.getSubString(1, (int) pattern.length()), start);
    }

    return result;
  }

  /**
   * Releases the data; later reads throw.
   */
  public void free()
  {
    m_data = "";
    m_lastsqlerror = new SQLException("Clob has been freed");
  }

  /**
   * The given part of the value as a Reader; positions start at 1.
   */
  public Reader getCharacterStream(long pos, long length) throws SQLException
  {
    return new StringReader(getSubString(pos, (int) length));
  }
}
