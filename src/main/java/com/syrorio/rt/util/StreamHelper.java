/*
 * Reads files, URLs and streams into byte arrays or strings, copies streams and readers in
 * 4096-unit chunks, and reports whether a stream already buffers. The byte-to-text methods fall
 * back to the platform encoding that the class captures once when it loads. Only the File and URL
 * readers close what they open; every method taking a caller's stream or reader leaves it open and
 * unflushed.
 */
package com.syrorio.rt.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;

/** Stream utility methods.
  */
public class StreamHelper
{
    /**
     * Computed once at class load; later changes to the platform default do not affect
     * getString(InputStream).
     */
    private static final String g_defaultEncoding = 
        // The default encoding as reported by an OutputStreamWriter.
        new OutputStreamWriter(System.out).getEncoding();
			
    /** Reads the whole file into a byte array.
      */
    public static byte[] readFully(File file) throws IOException
    {
        byte data[] = null;
        InputStream stream = null;
        try
        {
            // The array is sized from the length at this moment; the loop below fills at most that
            // many bytes.
            int length = (int)file.length();
            data = new byte[length];
            stream = new BufferedInputStream(new FileInputStream(file));
            int readSoFar = 0;
            int inThisRead = 0;
            // When readSoFar reaches length the read asks for zero bytes and returns 0, ending the
            // loop; an empty file gives a zero-length array without reading anything.
            while ((inThisRead = stream.read(data, readSoFar, length - readSoFar)) > 0)
                readSoFar += inThisRead;
        }
        finally
        {
            // Closes even when the read throws, since the stream exists only inside this method.
            if (stream != null)
                stream.close();
        }
        return data;
    }
	
	/** Grabs everything from the URL.  A convenience method.
	  */
	public static byte[] readFully(URL url) throws Exception
	{
		byte data[] = null;
        InputStream stream = null;
        try
        {
            stream = new BufferedInputStream(AgoURLHelper.openStream(url));
            // Wrapped in a buffered stream opened here, so this method owns it and closes it in
            // the finally block.
            data = readFully(stream);
        }
        finally
        {
            if (stream != null)
                stream.close();
        }
        return data;
	}
	
    public static byte[] readFully(InputStream stream) throws IOException
    {
        // Leaves the caller's stream open.
        return (new AgByteBuffer(stream)).toByteArray();
    }
    
    public static InputStream getInputStream(String content)
    {
        return new ByteBufferInputStream(content);
    }

    public static void copyOut(InputStream stream, OutputStream out) throws IOException
    {
        byte buffer[] = new byte[4096];
        int read;
        // Stops on 0 or -1; neither stream is closed or flushed, so the caller must flush out.
        while ((read = stream.read(buffer)) > 0)
            out.write(buffer, 0, read);
    }

    public static void copyOut(Reader reader, Writer writer) throws IOException
    {
        char buffer[] = new char[4096];
        int read;
        while ((read = reader.read(buffer)) > 0)
            writer.write(buffer, 0, read);
    }
	
	public static String getString(InputStream stream) throws IOException
	{
		// Uses the encoding captured at class load, not one taken from the stream.
		return getString(stream, g_defaultEncoding);
	}
    
    public static String getString(InputStream stream, String encoding) 
        throws IOException
    {
		// Ahh, but we can afford to be faster!
		if (stream instanceof ByteBufferInputStream)
			return ((ByteBufferInputStream)stream).toString(encoding);

		// Do this the long and slow way.
    	String string = null;
    	byte buffer[] = new byte[4096];
    	ByteBufferOutputStream out = new ByteBufferOutputStream();
    	int read;
    	while ((read = stream.read(buffer)) > 0)
    	    out.write(buffer, 0, read);
    	// Returns null, not an empty string, when the stream yields no bytes; the Reader overload
    	// below returns "" instead.
    	if (out.size() > 0)
    	    string = new String(out.toByteArray(), 
                                StringMisc.getEncodingName(encoding));
        return string;
    }
    
    public static String getString(Reader reader) throws IOException
    {
    	StringWriter writer = new StringWriter();
		copyOut(reader, writer);
    	return writer.toString();
    }
    
    /** Utility to determine if buffered operation is necessary.
      */
    public static boolean shouldBuffer(InputStream stream)
    {
        // False for stream types that already buffer or hold their data in memory, where wrapping
        // would add another copy layer.
        return !(stream instanceof BufferedInputStream) &&
               !(stream instanceof ByteBufferInputStream) &&
               !(stream instanceof StringBufferInputStream);    
    }
    
    public static boolean shouldBuffer(OutputStream stream)
    {
        return !(stream instanceof BufferedOutputStream) &&
               !(stream instanceof ByteBufferOutputStream);
    }
}
