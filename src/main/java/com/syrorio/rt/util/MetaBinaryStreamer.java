/*
 * Writes metadata objects as a compact binary stream: a text header and version, then for each
 * object a '{' byte, a flag byte, optional class and type names, its typed properties and a
 * closing '}', with a zero byte ending the stream. Callers must call init first, then
 * putStreamHeader, then object headers, properties and trailers in nesting order, and
 * putStreamTrailer last, which flushes. Each property value is first built in a reused byte buffer
 * so that its length can be written before it. Names go through a per-stream dictionary, and
 * integers through a variable-length encoding that readCompactInt decodes.
 */
package com.syrorio.rt.util;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Hashtable;

public class MetaBinaryStreamer extends MetaDataStreamer
{
    private DataOutputStream    m_out_user;
    /**
     * Writes only into the scratch buffer m_out_bytes; its contents are copied to m_out_user once
     * a property is complete.
     */
    private DataOutputStream    m_out_prop;
    private ByteBufferOutputStream m_out_bytes;
    /**
     * Maps each name already written to its numeric id, counting from 1; init replaces it, so ids
     * hold only within one stream.
     */
    private Hashtable           m_namehash;

    // Stream Header and version info
    static final String         STREAM_HDR_TXT = "/MetaBinary/\r\n";
    static final int            VERSION_1_0    = 100;
    static final int            VERSION_1_1    = 101;
    static final int            VERSION_1_2    = 102;
    static final int            VERSION_1_3    = 103;
    static final int            VERSION_1_4    = 104;

    // Streamer control bytes
    static final int            START_OBJECT_BYTE = '{';
    static final int            END_OBJECT_BYTE   = '}';
    static final int            END_STREAM_BYTE   = 0;

    // Property Type Markers
    static final int            PTYPE_MASK     = 0x3F;
    static final int            PTYPE_NULL     = 0;
    static final int            PTYPE_UNKNOWN  = 1;
    static final int            PTYPE_STRING   = 2;
    static final int            PTYPE_STRINGARRAY = 3;
    static final int            PTYPE_DOUBLE   = 4;
    static final int            PTYPE_INT      = 5;
    static final int            PTYPE_INTARRAY = 6;
    static final int            PTYPE_LONG     = 7;
    static final int            PTYPE_TRUE     = 9;
    static final int            PTYPE_FALSE    = 10;
    static final int            PTYPE_COLOR    = 11;
    static final int            PTYPE_BYTEARRAY = 12;
    static final int            PTYPE_LONGSTRING = 13;
    static final int            PTYPE_SERIALIZED_OBJECT = 14;

    // Property Length ie bytes after this byte, before the length byte
    static final int            PLENGTH_READSHORT = 0xFF;
    static final int            PLENGTH_READINT   = 0xFE;

    static final int            PLENGTH_MAXBYTE   = 0xF0;

    // Object header flags
    static final int            FLAG_HAS_CLASSNAME = 0x01;
    static final int            FLAG_HAS_TYPE      = 0x02;

    public static final String  MIME_TYPE = "text/x-silver-metadata";
    
    MetaBinaryStreamer()
    {
    }

    /**
     * Wraps the caller's stream in a buffer only when StreamHelper says it should, and starts a
     * new name dictionary, so a second init restarts id numbering.
     */
    @Override
    public void init ( OutputStream out, AgiMetaStreamFilter filter, int version)
    {
        super.init(out, filter, version);
        OutputStream out_override = null;

        if (StreamHelper.shouldBuffer(out))
            out_override = new BufferedOutputStream(out);
        else
            out_override = out;

        m_out_user = new DataOutputStream(out_override);
        m_out_bytes = new ByteBufferOutputStream();
        m_out_prop = new DataOutputStream(m_out_bytes);
        m_namehash = new Hashtable();
    }

    // The meaning of these 1.0 codes changed slightly in 1.1, so we will
    // need to convert them
    private static final String CONVERT_1_0_PTYPE   = "0?sSdiI";
    /**
     * Returns the code's position in CONVERT_1_0_PTYPE, which lines up with the PTYPE constants:
     * 'i' becomes 5 (PTYPE_INT) and 's' becomes 2 (PTYPE_STRING); codes not in the string come
     * back unchanged.
     */
    static int convertCodeFrom1_0 ( int code )
    {
        // Return the code unchanged if it does not translate
        int test = CONVERT_1_0_PTYPE.indexOf(code);
        return (test > 0) ? test : code;
    }

    public static String getMimeType ()
    {
        return MIME_TYPE;
    }
    
    public void putStreamHeader() throws IOException
    {
        m_out_user.writeBytes(STREAM_HDR_TXT);
        // The 0x1A byte follows the text header, and writeInt stamps the version as four
        // big-endian bytes.
        m_out_user.writeByte(0x1A);
        m_out_user.writeInt(VERSION_1_3);
    }

    public void putStreamTrailer() throws IOException
    {
        m_out_user.writeByte(END_STREAM_BYTE);
        m_out_user.flush();
    }
    
    public void putObjectTrailer() throws IOException
    {
        m_out_user.writeByte(END_OBJECT_BYTE);
    }
    
    public void putObjectHeader( String className, String typeName)
        throws IOException
    {
        int flags        = 0;
        
        m_out_user.writeByte(START_OBJECT_BYTE);
        // The type flag is set only for a non-empty name, and the class flag is left clear for the
        // plain AgMetaData class, so that class costs no bytes.
        if ((null != typeName) && (typeName.length() > 0))
            flags           |= FLAG_HAS_TYPE;
        if ((null != className) 
            && (!className.equals("com.syrorio.rt.util.AgMetaData")))
            flags           |= FLAG_HAS_CLASSNAME;
        m_out_user.writeByte(flags);

        if (0 != (flags & FLAG_HAS_CLASSNAME)) {
            writeNameHash(className);
        }

        if (0 != (flags & FLAG_HAS_TYPE)) {
            // A leading '/' is stripped before the name is written, and the change is reported on
            // standard output.
            if (typeName.charAt(0) != '/')
                writeNameHash(typeName);
            else {
                System.out.println("Fixed Obsolete Type Name: " + typeName);
                writeNameHash(typeName.substring(1));
            }
        }
    }
    
    public void putProperty( String name, Object value)
        throws IOException
    {
        // Payload byte count, read from m_out_bytes after the switch; the buffer is reset first
        // because every call reuses it, and leftover bytes would be counted here.
        int          length;
        int          ptype;

        //Assemble the property contents into the prop buffer
        m_out_bytes.reset();
        // Starting from UNKNOWN means a value matched by none of the tests below is written as its
        // toString text.
        ptype      = PTYPE_UNKNOWN;

        // The tests run in order, so String, the array types and Color are claimed before the
        // Serializable test, which would also accept them; Float widens to DOUBLE, and Short and
        // Byte widen to INT.
        if (null == value) {
            ptype          = PTYPE_NULL;
        } else if (value instanceof String) {
            ptype          = PTYPE_LONGSTRING; // Use for ALL strings
        } else if (value instanceof int[]) {
            ptype          = PTYPE_INTARRAY;
        } else if (value instanceof String[]) {
            ptype          = PTYPE_STRINGARRAY;
        } else if (value instanceof Double || value instanceof Float) {
            ptype          = PTYPE_DOUBLE;
        } else if (value instanceof Long) {
            ptype          = PTYPE_LONG;   
        } else if ( value instanceof Integer || value instanceof Short
                    || value instanceof Byte) {
            ptype          = PTYPE_INT;
        } else if ( value instanceof Boolean ) {
            ptype          = ((Boolean) value).booleanValue() ? 
                              PTYPE_TRUE : PTYPE_FALSE;
        } else if ( value instanceof Color ) {
            ptype          = PTYPE_COLOR;
        } else if ( value instanceof byte[] ) {
            ptype          = PTYPE_BYTEARRAY;
        } else if ( value instanceof Serializable ) {
            ptype          = PTYPE_SERIALIZED_OBJECT;
        }
        
        switch (ptype)
        {
        case PTYPE_NULL:
            break;
        // Booleans carry their value in the type code itself, so, like NULL, they have an empty
        // payload and a length of 0.
        case PTYPE_TRUE:
        case PTYPE_FALSE:
            break;
        case PTYPE_INT:
            writeCompactInt(m_out_prop, ((Number) value).intValue() );
            break;
        case PTYPE_INTARRAY:
            // Written as a compact count followed by each element in compact form; for example,
            // {1, 300} becomes 02 01 FA 32.
            int[] int_array        = (int[]) value;
            writeCompactInt(m_out_prop, int_array.length);
            for (int j=0; j<int_array.length; j++)
                writeCompactInt(m_out_prop, int_array[j]);
            break;
        case PTYPE_DOUBLE:
            m_out_prop.writeDouble(((Number) value).doubleValue());
            break;
        case PTYPE_LONG:
            m_out_prop.writeLong(((Long) value).longValue());
            break;
        case PTYPE_UNKNOWN:
            // writeUTF throws UTFDataFormatException when the encoded text exceeds 65535 bytes;
            // String values use writeLongString instead.
            m_out_prop.writeUTF(value.toString());
            break;
        case PTYPE_LONGSTRING:
            StringMisc.writeLongString((String) value, m_out_prop);
            break;
        case PTYPE_COLOR:
            // Stored as the packed ARGB int; an opaque colour has alpha 0xFF, which makes the int
            // negative and below the short range, so it takes the 0xFD four-byte form.
            writeCompactInt(m_out_prop, ((Color) value).getRGB());
            break;
        case PTYPE_BYTEARRAY:
            byte[] byte_array      = (byte[]) value;
            writeCompactInt(m_out_prop, byte_array.length);
            m_out_prop.write(byte_array, 0, byte_array.length);
            break;
        case PTYPE_STRINGARRAY:
            String[] array         = (String[]) value;
            writeCompactInt(m_out_prop, array.length);
            for (int j=0; j<array.length; j++)
                m_out_prop.writeUTF(array[j]);
            break;
        case PTYPE_SERIALIZED_OBJECT:
            byte[] ser_array      = AgMetaData.serializeObject( (Serializable) value );
            writeCompactInt(m_out_prop, ser_array.length);
            m_out_prop.write(ser_array, 0, ser_array.length);
            break;
        default:
            break;
        }

        // Each record on the user stream is laid out as type byte, name id, compact payload
        // length, then payload bytes.
        m_out_user.writeByte(ptype);

        //Flush property buffer to output stream
        length             = m_out_bytes.size();
        writeNameHash(name);

        writeCompactInt(m_out_user, length);
        if (length > 0)
            m_out_bytes.writeTo(m_out_user);

    }

    /**
     * The first use of a name writes a 0x00 marker, its new id and the UTF name; later uses write
     * only the id. Ids start at 1, so the marker never collides with an id: the first name gives
     * 00 01 followed by its UTF bytes, and repeating it gives just 01.
     */
    private void writeNameHash( String name )
        throws IOException
    {
        Integer hash;

        hash               = (Integer) m_namehash.get(name);
        if (null == hash) {
            //Create a new hash value based on current size
            hash           = Misc.getInteger(m_namehash.size() + 1);
            m_namehash.put(name, hash);
            //Output a zero byte to indicate the string follows
            m_out_user.writeByte(0x00);
            writeCompactInt(m_out_user, hash);
            m_out_user.writeUTF(name);
        } else {
            writeCompactInt(m_out_user, hash);
        }
    } 

    /**
     * Lead bytes from 0xFA upward mark multi-byte forms, so bare single-byte values must stay
     * below 0xFA, except 0xFF, which is not a prefix.
     */
    private static final int    PREFIX_SHORT = 0xFE;
    private static final int    PREFIX_INT   = 0xFD;
    private static final int    PREFIX_LONG  = 0xFC;
    private static final int    PREFIX_NEG   = 0xFB;
    private static final int    PREFIX_250   = 0xFA;
    private static final int    PREFIX_FIRST = 0xFA;
    /**
     * Largest value the 0xFA form can reach: 250 + 255 = 505.
     */
    private static final int    PREFIX_250_MAX = 0x1F9; 
    
    /**
     * Chooses the shortest form: 0 to 249 and 255 take one byte; -256 to -1 take 0xFB plus
     * value+256; 250 to 505 take 0xFA plus value-250; other values in short range take 0xFE plus
     * two bytes, and the rest take 0xFD plus four. For example, -1 gives FB FF, 300 gives FA 32
     * and 1000 gives FE 03 E8.
     */
    private void writeCompactInt( DataOutputStream out, int value )
        throws IOException
    {
        // Values below -256 skip the byte forms, since value+256 would not fit in an unsigned
        // byte.
        if (value < (256*-1))
            ; // below -256, so fall through to short or int
        else {
            if (value < 0) {
                out.writeByte(PREFIX_NEG);
                out.writeByte(value + 256);
                return;
            }
            // 255 can be sent bare because 0xFF is not a prefix, while 250 to 254 would be read as
            // prefixes and must use the 0xFA form.
            if ((value < PREFIX_FIRST) || (value == 255)) {
                // Use Single Byte Values, up to first prefix and single value
                out.writeByte(value);
                return;
            }
            if (value <= PREFIX_250_MAX) {
                out.writeByte(PREFIX_250);
                out.writeByte(value - 250);
                return;
            }
        }
        if ((value < Short.MIN_VALUE) || (value > Short.MAX_VALUE)) {
            out.writeByte(PREFIX_INT);
            out.writeInt(value);
        }
        else {
            out.writeByte(PREFIX_SHORT);
            out.writeShort(value);
        }
    }

    static int readCompactInt( DataInputStream in )
        throws IOException
    {
        // The first byte is read unsigned, and any byte that is not a prefix is the value itself;
        // readShort and readInt sign-extend, so negative values come back intact.
        int val = in.readByte() & 0xFF;

        if (val == PREFIX_SHORT)
            val = in.readShort();
        else if (val == PREFIX_INT)
            val = in.readInt();
        else if (val == PREFIX_NEG)
            val = (-256) + (in.readByte() & 0xFF);
        else if (val == PREFIX_250)
            val = 250 + (in.readByte() & 0xFF);

        return val;
    }

    /**
     * Indexed by type code; slot 8 holds LONGARRAY, which has no PTYPE constant here, and this
     * keeps TRUE at 9 through OBJECT at 14 in line with the codes.
     */
    private static final String[] sa_typename = new String[] {
        "NULL", "UNKNOWN", "STRING", "STRINGARRAY",
        "DOUBLE", "INT", "INTARRAY", "LONG", "LONGARRAY",
        "TRUE", "FALSE", "COLOR", "BYTEARRAY", "LONGSTRING", "OBJECT"
    };
    
    /**
     * Codes outside the table produce a diagnostic string rather than an exception.
     */
    static String getTypeName( int code )
    {
        return  (code >= 0) && (code < sa_typename.length) ? sa_typename[code] :
            "** Invalid Code: " + code;
    }

}
// MetaBinaryStreamer
