package com.syrorio.rt.util;

import com.syrorio.rt.sql.Blob;
import com.syrorio.rt.sql.Clob;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * This class provides the method capability to read values from an ALA
 * stream.
 */

public class AmbryInputStream extends DataInputStream {
  /**
   * initialize the stream operation instance.
   * 
   * @param p_stream
   *          client side ALA stream.
   */
  public AmbryInputStream(InputStream p_stream) {
    // An already buffered stream is used as is to avoid double buffering.
    super((p_stream instanceof BufferedInputStream) ? p_stream
        : new BufferedInputStream(p_stream));
  }

  /**
   * Read datatypes from stream.
   * 
   * @return the datatype specifier
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final String readDatatypes() throws IOException {
    // The length is a signed short, so a value above 32767 arrives negative and readByteArray
    // rejects it.
    short l_size = readShort();
    byte l_buffer[] = readByteArray(l_size);
    // This String constructor turns each byte into a char with a zero high byte, the inverse of
    // writeBytes on the output side.
    return new String(l_buffer, 0);
  }

  /**
   * Read a BigDecimal from stream
   * 
   * @return the decimal.
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final BigDecimal readBigDecimal() throws IOException {
    return new BigDecimal(readLongString());
  }

  /**
   * Read a date from stream
   * 
   * @return the date.
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final Date readDate() throws IOException {
    // This untagged form carries epoch milliseconds, unlike the year/month/day fields of a tagged
    // 'D' value.
    return new Date(readLong());
  }

  /**
   * Read a time from stream
   * 
   * @return the time.
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final Time readTime() throws IOException {
    return new Time(readLong());
  }

  /**
   * Read a timestamp from stream
   * 
   * @return the timestamp.
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final Timestamp readTimestamp() throws IOException {
    long l_msecs = readLong();
    int l_nanos = readInt();

    Timestamp l_timestamp = new Timestamp(l_msecs);
    l_timestamp.setNanos(l_nanos);
    return l_timestamp;
  }

  /**
   * Read a ALA link id from stream. Right now it is just a string.
   * 
   * @return the link id.
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final String readLink() throws IOException {
    return readLongString();
  }

  /**
   * Read a string from stream
   * 
   * @return the string.
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final String readString() throws IOException {
    return readLongString();
  }

  /**
   * Read a clob from stream
   * 
   * @return the clob.
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final Clob readClob() throws IOException {
    String l_string = readLongString();
    return new Clob(l_string);
  }

  /**
   * Read a blob from stream
   * 
   * @return the blob.
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final Blob readBlob() throws IOException {
    byte l_bytes[] = readByteArray(readInt());
    return new Blob(l_bytes);
  }

  /**
   * Read a number of bytes from the stream, growing the buffer only as the
   * data actually arrives.
   * 
   * @param p_length
   *          number of bytes to read
   * @return the bytes read
   * @exception java.io.IOException
   *              thrown when an I/O error occurs or the length is invalid.
   */
  private byte[] readByteArray(int p_length) throws IOException {
    if (p_length < 0) {
      throw new IOException("Invalid length: " + p_length);
    }
    // The buffer is capped at 8192 bytes so a large declared length allocates nothing up front;
    // e.g. 20000 bytes are read as 8192 + 8192 + 3616.
    byte l_buf[] = new byte[Math.min(p_length, 8192)];
    // Lengths up to 8192, including 0, are read straight into an exact-size array.
    if (l_buf.length == p_length) {
      readFully(l_buf);
      return l_buf;
    }
    ByteArrayOutputStream l_out = new ByteArrayOutputStream(l_buf.length);
    int l_remaining = p_length;
    while (l_remaining > 0) {
      int l_count = Math.min(l_remaining, l_buf.length);
      readFully(l_buf, 0, l_count);
      l_out.write(l_buf, 0, l_count);
      l_remaining -= l_count;
    }
    return l_out.toByteArray();
  }

  /**
   * Read an object from the stream. The objects datatype is determined from
   * the datatype tag read from the stream.
   * 
   * @param i_type
   *          datatype specifier (not used).
   * @return the object
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public Object readObject(char i_type) throws IOException {
    // i_type is ignored; the tag on the stream decides the type.
    Object o_value;

    // This byte tells is if the value is null or not
    byte l_tag = readByte();

    // If the high bit set the value is null
    if (-128 == (byte) (l_tag & 0x80)) {
      return null;
    }

    l_tag &= 0x7F;

    switch ((char) l_tag) {
    case 'b':
      o_value = new Boolean(readBoolean());
      break;
    case 's':
      o_value = new Short(readShort());
      break;
    case 'i':
      o_value = new Integer(readInt());
      break;
    case 'l':
      o_value = new Long(readLong());
      break;
    case 'f':
      o_value = new Float(readFloat());
      break;
    case 'd':
      o_value = new Double(readDouble());
      break;
    case 'N': // a number of some kind
      // We will use BigDecimal all time
      // These are read as strings so the client code can do whatever
      // conversions it needs based on the column type
      o_value = new BigDecimal(readLongString());
      break;
    case 'S':
    case 'L':
      // Read the string.
      o_value = readLongString();
      break;
    case 'D':
      int l_year = readInt();
      int l_month = readInt();
      int l_day = readInt();
      // The deprecated constructor takes years since 1900 and a 0-based month, as written by
      // AmbryOutputStream; e.g. 5 March 2001 arrives as 101, 2, 5.
      o_value = new Date(l_year, l_month, l_day);
      break;
    case 't':
      long l_msecs = readLong();
      o_value = new Time(l_msecs);
      break;
    case 'T':
      l_msecs = readLong();
      int l_nanos = readInt();

      // setNanos replaces the sub-second part, so full nanosecond precision survives over the
      // millisecond value.
      Timestamp l_timestamp = new Timestamp(l_msecs);
      l_timestamp.setNanos(l_nanos);
      o_value = l_timestamp;
      break;
    case 'Z':
      o_value = readClob();
      break;
    case 'z':
      o_value = readBlob();
      break;
    case 'y':
      byte l_bytes[] = readByteArray(readInt());
      o_value = l_bytes;
      break;
    case 'c':
      o_value = new Character(readChar());
      break;
    case 'B':
      o_value = new Byte(readByte());
      break;
    case 'U':
      long l_hi = readLong();
      long l_low = readLong();
      o_value = new UUID(l_hi, l_low);
      break;
    case 'e': // ServerException
      // NOTE:This code needs to be consistent with
      // AmbryOutputStream.writeServerException

      char l_uniquifier = readChar();
      String l_name = readLongString();
      int l_type = readInt();
      int l_code = readInt();
      String l_msg = readLongString();

      // Error code for too many rows fetched
      if (l_code == CommandCodes.TOO_MANY_ROWS) {
        throw new IOTooManyRowsException(l_msg);
      } else {
        throw new IOServerException(l_uniquifier, l_name, l_type, l_code, l_msg);
      }
    case 'E':
      // End of rows is reported by exception, so readers must catch it to stop.
      throw new IOEndOfRowsException();
    default:
      // Any other tag is read as a string
      o_value = readLongString();
      break;
    }
    return o_value;

  }

  /**
   * Read a string which can be arbitrarily long from a stream
   * 
   * @return the string
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final String readLongString() throws IOException {
    return StringMisc.readLongString(this);
  }

  /**
   * Print a datapoint. This is used only for debugging.
   * 
   * @param p_value
   *          value to display
   */
  public static void dp(String p_value) {
    System.out.println(p_value);
  }
}
