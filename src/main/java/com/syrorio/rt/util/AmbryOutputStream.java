package com.syrorio.rt.util;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * This class provides the method capability to format and stream values to
 * an ALA stream.
 */

public class AmbryOutputStream extends DataOutputStream {
  OutputStream m_outStream = null;

  /**
   * Initialize an instance of this class.
   */
  public static AmbryOutputStream initAmbryStream() {
    // Writes into an in-memory ByteBufferOutputStream, left unbuffered by the constructor.
    return new AmbryOutputStream(new ByteBufferOutputStream());
  }

  /**
   * initialize the stream operation instance.
   * 
   * @param p_stream
   *          client side ALA stream.
   */
  public AmbryOutputStream(OutputStream p_stream) {
    // ByteBufferOutputStream is accepted unwrapped as well, so initAmbryStream gets no extra
    // buffer layer.
    super((p_stream instanceof BufferedOutputStream
        || p_stream instanceof ByteBufferOutputStream) ? p_stream
        : new BufferedOutputStream(p_stream));
    // out is the possibly wrapped stream set by the superclass constructor.
    m_outStream = out;
  }

  /**
   * Write datatypes to stream.
   * 
   * @param p_datatypes
   *          the datatype specifier
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final void writeDatatypes(String p_datatypes) throws IOException {
    // Each char is written as its low byte only, and the reader reads the length as a signed
    // short, so the string must stay below 32768 chars and within 0 to 255 per char.
    writeShort(p_datatypes.length());
    writeBytes(p_datatypes);
  }

  /**
   * Write a value to the stream. This uses JDBC type definitions to determine
   * the type of the value.
   * 
   * @param p_type
   *          value datatype
   * @param p_value
   *          value to write
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final void write(int p_type, Object p_value) throws IOException {
    // Unmapped JDBC types keep 'X' and are written through the default case as toString text.
    char l_type = 'X';

    // This is used generally to convert from a JDBC type
    // to a AmbryStream datatype
    switch (p_type) {
    case Types.CHAR:
    case Types.VARCHAR:
      // Consider strings as longstrings
    case Types.LONGVARCHAR:
      l_type = 'S'; // long string.
      break;

    case Types.CLOB:
      l_type = 'Z';
      break;
    case Types.BINARY:
    case Types.VARBINARY:
    case Types.LONGVARBINARY:
      // Consider everything that is variable binary as
      // a arbitrarily long binary rather than a BLOB
      l_type = 'y'; // arbitrary binary.
      break;
    case Types.BLOB:
      l_type = 'z';
      break;

    case Types.DECIMAL:
    case Types.NUMERIC:
      l_type = 'N';
      break;
    case Types.REAL:
      l_type = 'f';
      break;
    case Types.DOUBLE:
    // JDBC FLOAT is double precision, so it maps with DOUBLE; REAL alone maps to float.
    case Types.FLOAT:
      l_type = 'd';
      break;
    case Types.BIT: // we will consider bit the same as boolean
      l_type = 'b';
      break;
    case Types.BIGINT:
      l_type = 'l';
      break;
    case Types.TINYINT:
      l_type = 'B';
      break;
    case Types.SMALLINT:
      l_type = 's';
      break;
    case Types.INTEGER:
      l_type = 'i';
      break;

    case Types.TIME:
      l_type = 't';
      break;
    case Types.DATE:
      l_type = 'D';
      break;
    case Types.TIMESTAMP:
      l_type = 'T';
      break;

    // Non-standard type code from AmbrySQLTypes; it must not collide with java.sql.Types values.
    case AmbrySQLTypes.UUID:
      l_type = 'U';
      break;

    default:
      l_type = 'X';
      break;
    }

    // Now write the object.
    write(l_type, p_value);

  }

  /**
   * Write a value to the stream. The datatype determines the type of the value.
   * 
   * @param p_type
   *          value datatype
   * @param p_value
   *          value to write
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final void write(char p_type, Object p_value) throws IOException {
    // This byte tells is if the value is null or not
    byte l_tag = (byte) p_type;

    // If the value is null then the high bit is set
    if (null == p_value) {
      // A null is one byte with the high bit set and no payload; type tags are ASCII so bit 7 is
      // otherwise free.
      writeByte((byte) (l_tag | 0x80));
      return;
    }

    switch (p_type) {
    // Check for numbers
    case 's': // short
      // Each case casts p_value, so an object not matching p_type throws ClassCastException before
      // anything is written.
      Short l_short = (Short) p_value;

      writeByte(l_tag);
      writeShort(l_short.shortValue());
      break;

    case 'i': // integer
      Integer l_integer = (Integer) p_value;

      writeByte(l_tag);
      writeInt(l_integer.intValue());
      break;

    case 'B':
      Byte l_byte = (Byte) p_value;

      writeByte(l_tag);
      writeByte(l_byte.byteValue());
      break;

    case 'l': // long
      Long l_long = (Long) p_value;

      writeByte(l_tag);
      writeLong(l_long.longValue());
      break;

    case 'f': // float
      Float l_float = (Float) p_value;

      writeByte(l_tag);
      writeFloat(l_float.floatValue());
      break;

    case 'd': // double
      Double l_double = (Double) p_value;

      writeByte(l_tag);
      writeDouble(l_double.doubleValue());
      break;

    case 'N': // BigDecimal

      // This should be used for all number types. The receiving side
      // can translate from big decimal to specific object types if needed
      String l_string = p_value.toString();

      writeByte(l_tag);
      writeLongString(l_string);
      break;

    case 'L': // long string
    case 'S': // string
      String l_str = (String) p_value;

      writeByte(l_tag);
      writeLongString(l_str);
      break;

    // Dates and times
    case 'D': // date
      Date l_date = (Date) p_value;

      writeByte(l_tag);
      // Deprecated accessors send years since 1900, a 0-based month and day of month; the time of
      // day is dropped. E.g. 5 March 2001 goes as 101, 2, 5.
      writeInt(l_date.getYear());
      writeInt(l_date.getMonth());
      writeInt(l_date.getDate());
      break;

    case 't': // time
      Time l_time = (Time) p_value;

      writeByte(l_tag);
      writeLong(l_time.getTime());
      break;

    case 'T': // timestamp
      Timestamp l_timestamp = (Timestamp) p_value;

      writeByte(l_tag);
      writeLong(l_timestamp.getTime());
      writeInt(l_timestamp.getNanos());
      break;

    // LOBs
    case 'Z': // clob
      Clob l_clob = (Clob) p_value;

      try {
        // Checked before the int cast, which would otherwise wrap a long length into a wrong
        // value.
        if (l_clob.length() > Integer.MAX_VALUE) {
          throw new IOException("Clob length (" + l_clob.length()
              + ") exceeds max (" + Integer.MAX_VALUE + ")");
        }

        // LOB positions start at 1; the whole CLOB is loaded into memory.
        l_string = l_clob.getSubString(1, (int) l_clob.length());
      } catch (SQLException e) {
        // Only the message of the SQLException is kept.
        throw new IOException(e.getMessage());
      }

      writeByte(l_tag);
      writeLongString(l_string);
      break;

    case 'z': // blob
      Blob l_blob = (Blob) p_value;

      int l_length;
      byte l_bytes[];

      try {
        if (l_blob.length() > Integer.MAX_VALUE) {
          throw new IOException("Blob length (" + l_blob.length()
              + ") exceeds max (" + Integer.MAX_VALUE + ")");
        }

        l_length = (int) l_blob.length();
        l_bytes = l_blob.getBytes(1, l_length);
      } catch (SQLException e) {
        throw new IOException(e.getMessage());
      }

      // The tag is written only after the LOB was read, so a failure writes nothing for this
      // value.
      writeByte(l_tag);
      // Framing is an int length then raw bytes, the same as 'y'; the reader uses one path for
      // both.
      writeInt(l_length);
      write(l_bytes, 0, l_length);
      break;

    case 'y': // Arbitrary byte array
      byte l_byteArray[] = (byte[]) p_value;

      int l_byteLen = l_byteArray.length;
      writeByte(l_tag);
      writeInt(l_byteLen);
      write(l_byteArray, 0, l_byteLen);
      break;

    case 'c': // Character
      Character l_char = (Character) p_value;

      writeByte(l_tag);
      writeChar(l_char.charValue());
      break;

    case 'b': // Boolean
      // Converted through AgConvert rather than cast.
      boolean l_boolean = AgConvert.toPrimitiveBoolean(p_value);

      writeByte(l_tag);
      writeBoolean(l_boolean);
      break;

    case 'U':
      UUID u = (UUID) p_value;

      // High half first, matching the reader.
      writeByte(l_tag);
      writeLong(u.highValue());
      writeLong(u.lowValue());

      break;

    default:
      // Any other type is written as its string form.
      l_str = p_value.toString();
      writeByte(l_tag);
      writeLongString(l_str);
      break;
    }
  }

  /**
   * A bare 'E' tag with no payload; the reader turns it into IOEndOfRowsException.
   */
  public final void writeEndOfRows() throws IOException {
    // 'E' by itself implies end of rows.
    writeByte('E');
  }

  /**
   * A bare 'e' tag followed by the error fields; the reader throws it as an exception after
   * reading them.
   */
  public final void writeServerException(char p_uniquifier, String p_name,
      int p_type, int p_code, String p_msg) throws IOException {
    // 'e' by itself implies serverexception
    writeByte('e');
    writeError(p_uniquifier, p_name, p_type, p_code, p_msg);
  }

  /**
   * Write error code
   * 
   * @param p_uniquifier
   *          error uniquifier
   * @param p_name
   *          error name
   * @param p_type
   *          error type
   * @param p_code
   *          error code
   * @param p_msg
   *          error message
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final void writeError(char p_uniquifier, String p_name, int p_type,
      int p_code, String p_msg) throws IOException {

    // NOTE:This code needs to be consistent with
    // AmbryInputStream.readObject
    writeChar(p_uniquifier);
    writeLongString(p_name);
    writeInt(p_type);
    writeInt(p_code);
    writeLongString(p_msg);
  }

  /**
   * Write a bigdecimal to the stream.
   * 
   * @param p_value
   *          value to write
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final void write(BigDecimal p_value) throws IOException {
    // Write as a string.
    writeLongString(p_value.toString());
  }

  /**
   * Write a date to the stream.
   * 
   * @param p_value
   *          value to write
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final void write(Date p_value) throws IOException {
    // Untagged epoch milliseconds, read back by AmbryInputStream.readDate; differs from the tagged
    // 'D' form.
    writeLong(p_value.getTime());
  }

  /**
   * Write a time to the stream.
   * 
   * @param p_value
   *          value to write
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final void write(Time p_value) throws IOException {
    writeLong(p_value.getTime());
  }

  /**
   * Write a timestamp to the stream.
   * 
   * @param p_value
   *          value to write
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final void write(Timestamp p_value) throws IOException {
    // Milliseconds then nanoseconds; the reader's setNanos restores the full fraction, e.g.
    // .123456789 goes as a time ending in 123 ms plus 123456789.
    writeLong(p_value.getTime());
    writeInt(p_value.getNanos());
  }

  /**
   * Write a boolean to the stream.
   * 
   * @param p_value
   *          value to write
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final void write(boolean p_value) throws IOException {
    writeBoolean(p_value);
  }

  /**
   * Write a character to the stream.
   * 
   * @param p_value
   *          value to write
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final void write(char p_value) throws IOException {
    // Two bytes, one big-endian UTF-16 unit.
    writeChar(p_value);
  }

  /**
   * Write a byte to the stream.
   * 
   * @param p_value
   *          value to write
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final void write(byte p_value) throws IOException {
    writeByte(p_value);
  }

  /**
   * Write an array of bytes to the stream.
   * 
   * @param p_value
   *          value to write
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final void write(byte[] p_value) throws IOException {
    // A null array throws NullPointerException.
    write(p_value, 0, p_value.length);
  }

  /**
   * Write a string to the stream.
   * 
   * @param p_value
   *          value to write
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final void write(String p_value) throws IOException {
    // Written with the long-string format rather than writeUTF.
    writeLongString(p_value);
  }

  /**
   * Write a double to the stream.
   * 
   * @param p_value
   *          value to write
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final void write(double p_value) throws IOException {
    writeDouble(p_value);
  }

  /**
   * Write a float to the stream.
   * 
   * @param p_value
   *          value to write
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final void write(float p_value) throws IOException {
    writeFloat(p_value);
  }

  /**
   * Write a int to the stream.
   * 
   * @param p_value
   *          value to write
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final void write(int p_value) throws IOException {
    // Unlike DataOutputStream.write(int), which writes one byte, this writes all four bytes of the
    // int.
    writeInt(p_value);
  }

  /**
   * Write a long to the stream.
   * 
   * @param p_value
   *          value to write
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final void write(long p_value) throws IOException {
    writeLong(p_value);
  }

  /**
   * Write a short to the stream.
   * 
   * @param p_value
   *          value to write
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final void write(short p_value) throws IOException {
    writeShort(p_value);
  }

  /**
   * Write a string followed with a new line ('\n') as a single long string.
   * 
   * @param p_value
   *          the string to write.
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final void writeLine(String p_value) throws IOException {
    // The new line is appended to the string and written as a long string.

    writeLongString(p_value + '\n');
  }

  /**
   * Write a string which can be arbitrarily long to a stream.
   * 
   * @param p_value
   *          the string to write.
   * @exception java.io.IOException
   *              thrown when an I/O error occurs.
   */
  public final void writeLongString(String p_value) throws IOException {
    StringMisc.writeLongString(p_value, this);
  }
}
