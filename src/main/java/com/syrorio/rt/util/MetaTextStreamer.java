/*
 * Writes a tree of metadata objects and their named properties as indented, line-based text to an
 * output stream. init must run first, because it wraps the stream in a PrintStream that every put
 * method writes through. Callers bracket the output with putStreamHeader and putStreamTrailer, and
 * pair each putObjectHeader with a putObjectTrailer; the shared indent level rises and falls with
 * each pair. putProperty picks a text form from the value's runtime type, and strings go through
 * getQuoteStyle to choose between bare, double-quoted, "<<" block and unicode-escaped "<<U" block
 * output.
 */
package com.syrorio.rt.util;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;

/**
 * a MetaDataStreamer that writes metadata as text
 */
public class MetaTextStreamer extends MetaDataStreamer {
    static final String VERSION_1_HEADER = "// MetaDataStreamer output\r\n";
    static final String VERSION_2_HEADER = "// AgMetaText 2.0\r\n";
    /**
     * putStreamHeader writes this header line.
     */
    static final String VERSION_3_HEADER = "// AgMetaText Version C\r\n";

    private PrintStream m_out;
    private boolean m_putBlankLine;
    /**
     * Scratch buffer used by uniEscape; it is reset with every call.
     */
    private AgoEditBuffer m_buffer = new AgoEditBuffer(128);

    // quote styles.  Keeping in order for taking maxes
    private static final int QS_NONE = 0;
    /**
     * Higher values mean stronger quoting, so getQuoteStyle can raise the style by comparing with
     * less-than.
     */
    private static final int QS_NORMAL = 1;
    private static final int QS_EXTENDED = 2;
    private static final int QS_UNIESCAPED = 3;

    // these lists are inorder of ascending quoting style
    private static final String NORMAL_LIST = " :'[]\t";

    private static final String EXTENDED_LIST = "\"\\\n";

    /**
     * When true, indent writes nothing, so every line starts at column zero.
     */
    private boolean m_compact;
    private int m_indentLevel;
    private static final String INDENT_STR = "    ";

    // PUBLIC METHODS
    //*******************************************************
    MetaTextStreamer(boolean compact) {
        m_compact = compact;
    }
    public void init(OutputStream out, AgiMetaStreamFilter mdf, int formatOptions) {
        super.init(out, mdf, formatOptions);
        // Wraps the stream only if it is not already a PrintStream.
        m_out = (out instanceof PrintStream)
            ? (PrintStream)out : new PrintStream(out);
    }

    public static String getMimeType() {
        return "text/plain";
    }
    public void putStreamHeader() {
        m_out.print( VERSION_3_HEADER );
    }
    public void putStreamTrailer() {
        m_out.print("// AgMetaText End\r\n");
        m_out.flush();
    }
    public void putObjectTrailer() {
        // The level is lowered before indenting, so "endobj" lines up with the header that opened
        // the object.
        m_indentLevel--;
        indent();
        m_out.println("endobj");
    }
    public void putObjectHeader(String name, String type) {
        // Puts a blank line before every object header except the first one in the stream.
        if (!m_putBlankLine) {
            m_putBlankLine = true;
        } else {
            m_out.println();
        }
        indent();
        if (null != type && type.length() > 0) {
            if ( type.charAt( 0 ) != '/' ) {
                m_out.print(type);
            } else {
                System.out.println( "Fixed Obsolete Type Name: " + type );
                // A type that starts with '/' is written without that first character, for example
                // "/Foo" becomes "Foo".
                m_out.print(type.substring(1));
            }
        } else {
             m_out.print("obj");
        }
        // The name is left out when it is null or equals the AgMetaData class name.
        if ( null != name && ! name.equals( "com.syrorio.rt.util.AgMetaData" ) ) {
            m_out.print( ": " + name );
        }
            m_out.println();
        m_indentLevel++;
    }

    //----------------------------------------------------------------------
    //Do my best to put the property no matter what kind in the most generic way
    public void putProperty(String name, Object property) throws IOException {
        if (property == null)
            return; // a null value is no property; AgMetaData.setValue stores none
        indent();
        // Each property is written as "/name", a tab, then the value in the form chosen below.
        m_out.print("/" + name);
        m_out.print('\t');
        // Big "if" to diferentiate the kind of property thats about to be putted.
        if (property instanceof String) {
            putString(property.toString());
        } else if (property instanceof int[]) {
            int[] intArray = (int[]) property;
            m_out.print("[ ");
            for (int i=0; i<intArray.length; i++) {
                m_out.print(intArray[i] + " " );
            }
            m_out.println("]");
        } else if (property instanceof byte[]) {
            byte[] byteArray = (byte[]) property;
            m_out.print("[ <B> ");
            for (int i=0; i<byteArray.length; i++) {
                // Bytes are signed, so values above 127 show as negatives, for example 0xFF prints
                // as -1.
                m_out.print(byteArray[i] + " " );
            }
            m_out.println("]");
        } else if (property instanceof String[]) {
            putStringArray((String[]) property);
        } else if ((property instanceof Double) || (property instanceof Float)) {
            // make sure the value reads back as a floating point number
            // and not as an integer
            String flo = property.toString();
            // Adds ".0" to any text that lacks a decimal point, for example "NaN" becomes "NaN.0".
            if (flo.indexOf('.') < 0) {
                flo = flo + ".0";
            }
            m_out.println(flo);
        } else if (property instanceof Long) {
            // A Long such as 5 is written as "5L" so it can be told apart from an int.
            m_out.println(property.toString() + "L");
        } else if (property instanceof Color) {
            Color color = (Color)property;
            // Only red, green and blue are written; alpha is not.
            m_out.println("[ <C> " + color.getRed() + " " +
                                     color.getGreen() + " " +
                                     color.getBlue() + " ]");
        } else if ((property instanceof Number) || (property instanceof Boolean)) {
            m_out.println(property.toString());
        } else {
            if (property != null) {
                // treat everything else as serializable objects
                if (property instanceof Serializable) {
                    // The object is serialized and its bytes are written as a signed list tagged
                    // "<O>".
                    byte[] serData = AgMetaData.serializeObject((Serializable)property);
                    m_out.print("[ <O> ");
                    for (int i=0; i<serData.length; i++) {
                         m_out.print(serData[i] + " " );
                    }
                    m_out.println("]");
                } else {
                    // Not serializable.  Use the string.
                    putString(property.toString());
                }
            }
        }
    }

    //*******************************************************************

    // PACKAGE METHODS
    //*******************************************************
    void putString(String st) {
        putString(st, getQuoteStyle(st));
    }

    void putString(String str, int quoteStyle) {

        if (quoteStyle == QS_NONE) {
            m_out.println(str);
            return;
        } else if (quoteStyle == QS_NORMAL) {
            m_out.print('"');
            m_out.print(str);
            m_out.println('"');
            return;
        } else if (quoteStyle == QS_EXTENDED) {
            // Block lines are printed without indentation, and only the closing ">>" is indented.
            m_out.println("<<");
            putMultiLineString(str);
            indent();
            m_out.println(">>");
            return;
        } else if (quoteStyle == QS_UNIESCAPED) {
            m_out.println("<<U");
            putMultiLineString(uniEscape(str));
            indent();
            m_out.println(">>");
            return;
        }
    }

    private final String uniEscape(String str) {
        m_buffer.reset(str);
        m_buffer.uniEscape("\\", true);
        return m_buffer.toString();
    }

    // Try to quotes as little as possible
    // return none if no special chars
    // return normal if any normal && no extended chars
    // return extended
    int getQuoteStyle(String str) {
        int len = str.length();
        int style = QS_NONE;

        if ( len == 0 ) // quote empty strings
            return QS_NORMAL;

        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);

            // The mask is nonzero for any character above 0x7F, and that alone forces the
            // unicode-escaped block.
            if ((ch & 0xff80) > 0)
                return QS_UNIESCAPED;

            // Once a newline, double quote or backslash has been seen, the style is already above
            // normal, so the normal check below no longer changes it.
            if ( style < QS_EXTENDED
                    && EXTENDED_LIST.indexOf( ch ) >= 0 )
                style = QS_EXTENDED;

            if ( style < QS_NORMAL
                    && NORMAL_LIST.indexOf( ch ) >= 0 )
                style = QS_NORMAL;
        }
        // look for pieces of tokenizer confusion
        if (style < QS_NORMAL) {
            // Catches text that has no special characters but would be read back as a number, a
            // "<<" block or a boolean, for example "12" or "True", and quotes it.
            char ch = str.charAt( 0 );
            if ( ch <= '9' && ch >= '0' // parser would get numbers and obj names wrong
                    || ch == '-'
                    || ch == '+'
                    || ch == '.'
                    || str.startsWith( "<<" ) // extended
                    || str.equalsIgnoreCase( "true" ) // true, false, FALSE, etc
                    || str.equalsIgnoreCase( "false" ) ) {

                style = QS_NORMAL;
            }
        }

        return style;
    }

    void putMultiLineString(String str) {
        int start = 0;
        int endl;
        String subStr;

        for ( ; ; ) {
            // Splits on '\n' only, so text ending in a newline writes a final empty line.
            endl = str.indexOf('\n', start);
            if (endl == -1)
                subStr = str.substring(start);
            else
                subStr = str.substring(start, endl);

            String temp = subStr.trim();
            //---------------------------------------------------------------
            // Lines that would read as ">>" or "><" get an extra '>',
            // which the parser removes again.
            //
            if (temp.length() > 1 && temp.charAt(0) == '>'
                && (temp.startsWith( ">>" ) || temp.startsWith( "><" ) ) ) {

                // Puts the extra '>' before the first '>', keeping leading whitespace, for example
                // "  >>x" becomes "  >>>x".
                int grtpos = subStr.indexOf('>');
                subStr = subStr.substring(0,grtpos) + '>' +
                    subStr.substring(grtpos);
            }
            //---------------------------------------------------------------
            m_out.println(subStr);
            if (endl == -1)
                break;
            start = endl + 1;
        }
    }

    void putStringArray(String[] str) {
        int len = str.length;
        // An empty array writes "<<A" followed directly by ">>".
        m_out.println("<<A");
        m_indentLevel++;
        String tobind;
        for (int i = 0; i < len; ) {
            tobind = str[i++];
            // Every element is unicode-escaped whatever its content, unlike putString, which
            // checks each string's quote style first.
            tobind = uniEscape(tobind);
            putMultiLineString( tobind );
            // The "><" separator goes only between elements and never after the last one.
            if (i == str.length)
                break;
            m_out.println("><");
        }
        m_indentLevel--;
        indent();
        m_out.println(">>");
    }

    private void indent() {
        if ( m_compact )
            return;
        for ( int i = 0; i < m_indentLevel; i++ )
            m_out.print( INDENT_STR );
    }

//end of MetaTextStreamer {..}
}
