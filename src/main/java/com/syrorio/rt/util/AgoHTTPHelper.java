package com.syrorio.rt.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * General HTTP server related helper methods. Focuses on GET requests.
 */
public class AgoHTTPHelper 
{
    /**
     * This set marks characters written as-is. The space is included only so escape can turn it
     * into '+'.
     */
    static BitSet dontNeedEncoding = new BitSet( 256 );
    static 
    {
        int i;
        for (i = 'a'; i <= 'z'; i++)
            dontNeedEncoding.set(i);

        for (i = 'A'; i <= 'Z'; i++)
            dontNeedEncoding.set(i);

        for (i = '0'; i <= '9'; i++)
            dontNeedEncoding.set(i);

        dontNeedEncoding.set(' '); // encoding a space to a + is done in the encode method

        dontNeedEncoding.set('-');
        dontNeedEncoding.set('_');
        dontNeedEncoding.set('.');
        dontNeedEncoding.set('*');
    }
    
    /**
     * The encoding to use when converting URLs to byte arrays.  This value is picked up
     * from the ini file with property <code>com.syrorio.srv.international.UrlEncoding</code>.
     */
    private static final String UrlEncoding = 
        AGC.getStringFromIni("com.syrorio.srv.international.UrlEncoding", "utf-8");

    private static String SAFE    = "$-+@.&";

    private static String EXTRA   = "!*\"'(),";
    
    private static String HEX_DIGITS = "0123456789ABCDEF";
    
    public static String escape(String param) 
    {
        if (param == null) return null;
        try
        {
            return escape(param, AgoHTTPHelper.UrlEncoding);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new AgoApplicationException(e, 
                new StringBuffer("The encoding ").append(AgoHTTPHelper.UrlEncoding).
                    append(" is unsupported on this system").toString());
        }
    }
    
    public static String escape(String param, String encoding) 
        throws UnsupportedEncodingException
    {
        encoding = StringMisc.getEncodingName(encoding);

        // The small buffer holds the encoded bytes of one character at a time and is reset after
        // each character.
        int bufSize = 16;

        ByteBufferOutputStream byteOut = new ByteBufferOutputStream(new AgByteBuffer(param.length()));

        ByteArrayOutputStream bout = new ByteArrayOutputStream(bufSize);
        OutputStreamWriter writer = new OutputStreamWriter(bout, encoding);

        for (int i = 0; i < param.length(); i++) 
        {
            char c = param.charAt(i);
            // BitSet.get takes an int index, so characters above 255 read as clear and are
            // percent-encoded.
            if (dontNeedEncoding.get(c)) 
            {
                if (c == ' ') c = '+';

                byteOut.write(c);
            } 
            else 
            {
                // convert to external encoding before hex conversion

                try 
                {
                    // Flushing after each character lets each character's bytes be read and reset
                    // on their own. A surrogate pair is split across two writes.
                    writer.write(c);
                    writer.flush();
                } 
                catch(IOException e) 
                {
                    // A character that cannot be encoded is dropped from the output rather than
                    // aborting.
                    bout.reset();
                    continue;
                }

                byte[] ba = bout.toByteArray();

                for (int j = 0; j < ba.length; j++) 
                {
                    byteOut.write('%');
                    // Character.forDigit gives lowercase hex, for example the UTF-8 bytes of é
                    // come out as %c3%a9. unescape upper-cases before its lookup, so either case
                    // decodes.
                    byteOut.write(Character.forDigit((ba[j] >> 4) & 0xf, 16));
                    byteOut.write(Character.forDigit(ba[j] & 0xf, 16));
                }
                bout.reset();
            }
        }

        return byteOut.toString();
    }

    public static String unescape(String param) 
    {
        try
        {
            return unescape(param, AgoHTTPHelper.UrlEncoding);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new AgoApplicationException(e, 
                new StringBuffer("The encoding ").append(AgoHTTPHelper.UrlEncoding).
                    append(" is unsupported on this system").toString());
        }
    }

    public static String unescape(String param, String encoding) 
        throws UnsupportedEncodingException
    {

        encoding = StringMisc.getEncodingName(encoding);

        // Decoding is done as bytes first and the String is built once at the end, so multi-byte
        // percent sequences decode correctly.
        AgByteBuffer abb = new AgByteBuffer(param.length());

        for (int i = 0; i < param.length(); i++) 
        {
            int num;
            char c = param.charAt(i);
            switch (c) 
            {
                case '+':
                    num = ' ';
                    abb.write(num);
                    break;
                case '%':
                    try 
                    {
                        char c2 = Character.toUpperCase(param.charAt(i + 1));
                        // Either digit missing from HEX_DIGITS gives -1, which makes num negative
                        // and leads to the rejection below. The two digits are upper-cased first,
                        // so %c3 and %C3 decode alike.
                        num = HEX_DIGITS.indexOf(c2) * 16 +
                            HEX_DIGITS.indexOf(Character.toUpperCase(param.charAt(i + 2)));
                    } 
                    catch (StringIndexOutOfBoundsException e) 
                    {
                        throw new IllegalArgumentException();
                    }

                    if (num < 0) 
                    {
                        // A bad escape is printed to stdout before the exception is thrown, and
                        // the exception itself carries no message.
                        System.out.println("num is " + num + " pos " + i + " chars are " + param.charAt(i + 1) + param.charAt(i + 2));
                        throw new IllegalArgumentException();
                    }
                    abb.write(num);
                    // The two hex digits just read are skipped.
                    i += 2;
                    break;
                default:
                    // Characters are written as single bytes, so non-ASCII characters above 255
                    // lose their high bits.
                    num = c;
                    abb.write(num);
                    break;
            }
        }

        byte[] temp = abb.getBuffer();

        return new String(temp, encoding);
    }

    public static String encodeHashtable(Hashtable table) 
    {
        // generate a returnable query string that can reproduce the Hashtable passed in

        if (table == null)
            return "";

        // Hashtable order is not defined, so the order of the pairs varies. A null key or value
        // would throw at toString.
        String queryString = null;
        String keyString;
        String valueString;

        // generate a query string from all the properties in the hashtable
        for (Enumeration e = table.keys(); e.hasMoreElements(); ) 
        {
            Object key = e.nextElement();
            Object value = table.get(key);
            // toString any objects on input

            keyString = key.toString();
            valueString = value.toString();

            String pairString = encode(keyString) + "=" + encode(valueString);
            if (queryString == null)
                queryString = pairString;
            else
                queryString += "+" + pairString;
        }
        // an empty table yields an empty query string
        if (queryString == null)
            return "";
        // add an extra plus to start the object on the loading side
        // make sure to only have one plus on the loading side
        queryString += "+";
        return queryString;
    }

    public static Hashtable decodeHashtable(String query) throws AgoException 
    {
        // parse the hashtable out of the query string we got

        if (query == null)
            return null;

        // check for an empty string (the normal case since we use encodeHashtable)
        if (query.trim().length() == 0)
            return null;

        Hashtable table = new Hashtable();

        String thisPair;
        int plusPosition;
        int equalsPosition;

        // pull out all the pairs and assign them to properties in our table
        while ((plusPosition = query.indexOf('+')) != -1) 
        {
            // get the pairString up to the plus sign
            thisPair = query.substring(0, plusPosition);
            // Any text after the final '+' is ignored.
            query = query.substring(plusPosition + 1);

            if ((equalsPosition = thisPair.indexOf('=')) == -1) 
            {
                // This should never happen!
                throw new AgoException(UtilStrings.getIC(), UtilStrings.ERR_BAD_HASHTABLE);
            }

            // Splitting on the first '=' works because encode escapes '=' and '+' inside keys and
            // values.
            table.put(decode(thisPair.substring(0, equalsPosition)), decode(thisPair.substring(equalsPosition + 1)));
        }
        return table;
    }

    private static String encode(String string) 
    {
        // encodes any plus signs or backslashes or equals in a properties key or value
        // Note: this will need to be updated to be international
        for (int i = 0; i < string.length(); i++) 
        {
            // The value '\0' means the character needs no escaping. The codes 0 to 4 stand for the
            // backslash, '+', '=', space and tab.
            char newChar = '\0';
            char thisChar = string.charAt(i);
            switch (thisChar) 
            {
                case '+':
                    newChar = '1';
                    break;
                case '=':
                    newChar = '2';
                    break;
                case ' ':
                    newChar = '3';
                    break;
                case '\t':
                    newChar = '4';
                    break;
                case '\\':
                    newChar = '0';
                    break;
            }
            if (newChar != '\0') 
            {
                string = string.substring(0, i) + "\\" + newChar + string.substring(i + 1);
                // The extra step moves past the inserted code character, so the backslash just
                // added is not escaped again.
                i++;
            }
        }
        // all set! Return the thing!
        return string;
    }

    private static String decode(String string) 
    {
        // decodes any plus signs or backslashes encoded

        for (int i = 0; i < string.length(); i++) 
        {
            // look for slashes
            if (string.charAt(i) == '\\') 
            {
                // A backslash at the very end throws StringIndexOutOfBoundsException. An unknown
                // code letter is kept as it is, with the backslash dropped.
                char newChar = string.charAt(i + 1);
                switch (newChar) 
                {
                    case '0':
                        newChar = '\\';
                        break;
                    case '1':
                        newChar = '+';
                        break;
                    case '2':
                        newChar = '=';
                        break;
                    case '3':
                        newChar = ' ';
                        break;
                    case '4':
                        newChar = '\t';
                        break;
                }

                string = string.substring(0, i) + newChar + string.substring(i + 2);
            }
        }
        // all set! Return the thing!
        return string;
    }
}
