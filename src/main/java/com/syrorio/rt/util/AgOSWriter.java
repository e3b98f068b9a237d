/*
 * Writes characters to an output stream, converting them with a native codepage routine when the
 * platform is Windows, the native library is loaded and the encoding is mapped. Otherwise it uses
 * the inherited OutputStreamWriter path. setup picks the mode once per writer. In native mode,
 * chars collect in an 8K buffer and flushContent converts them into a byte buffer and writes the
 * bytes to the stream. This happens when the buffer fills, on flush and on close.
 */
package com.syrorio.rt.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;

/**
   Writer implementation that takes advantage of native character conversion.
*/

public class AgOSWriter extends OutputStreamWriter
{
    /**
     * Maps encoding names to codepages that natCodepageValid accepts; setupCodepage fills it once
     * and all writers share it.
     */
    static HashMap m_encoding = new HashMap();
    static boolean m_codepageChecked = false;

    /**
     * Returns the byte count written to multi, or a negative value when multi is too small.
     */
    static native int   natConvertUnicode(int codepage, char []unicode, int nchar, byte[] multi);
    static native boolean natCodepageValid(int codepage);

    private static void addOneCodepageMapping(String enc, int codePage)
    {
        // An encoding left out here keeps its writers at CP_NOTSUPPORTED, on the JDK path.
        if (true == natCodepageValid(codePage))
             m_encoding.put(enc, new Integer(codePage));

    }
    /**
     * The lock and flag build the map once even if several writers start together; setup checks
     * the flag first only to skip the lock.
     */
    private static synchronized void setupCodepage()
    {

        if (true == m_codepageChecked)
            return;

        addOneCodepageMapping("UTF8",     65001);
        addOneCodepageMapping("JIS",      50220);
        addOneCodepageMapping("SJIS",       932);
        addOneCodepageMapping("EUC_JP",   51932);
        addOneCodepageMapping("Cp1252",    1252);
        addOneCodepageMapping("8859_1",    1252);
        addOneCodepageMapping("8859_2",   28592);
        addOneCodepageMapping("8859_3",   28593);
        addOneCodepageMapping("8859_5",   28595);
        addOneCodepageMapping("8859_6",   28596);
        addOneCodepageMapping("8859_7",   28597);
        addOneCodepageMapping("8859_8",   28598);
        addOneCodepageMapping("Cp1254",    1254);
        addOneCodepageMapping("8859_9",    1254);
        addOneCodepageMapping("EUC_CN",     936);
        addOneCodepageMapping("Big5",       950);
        addOneCodepageMapping("Cp950",      950);
        addOneCodepageMapping("Cp874",      874);
        addOneCodepageMapping("Cp949",      949);
        m_codepageChecked = true;
    }

    protected static final int    CP_NOTSUPPORTED = -1;
    protected static final int    BUFFER_SIZE = 8*1024;

    protected OutputStream        m_out = null;
    protected int                 m_codepage = CP_NOTSUPPORTED;
    protected char []             m_charBuffer = null;
    protected int                 m_nUsed = 0;
    protected byte []             m_byteBuffer = null;

    /**
     * Loads the native library only if UUID has not already loaded it. On failure only a warning
     * is printed, and writers fall back to the JDK conversion.
     */
    static
    {
        if (UUID.g_dllLoaded == false)
        {
             String dllname = null;
             try
             {
                  dllname = "aguuid_jni";
                  System.loadLibrary(dllname);
                  UUID.g_dllLoaded = true;
             }
             catch (UnsatisfiedLinkError e)
             {
                  // Writers still work after this warning, because UUID.g_dllLoaded stays false
                  // and setup leaves native conversion off.
                  System.out.println("\n*** Warning: " + dllname + " not found.\n");
             }
        }

    }
    private void setup(OutputStream out, String enc)
    {
        m_out = out;
        // enable native conversion only for windows platform with the native library loaded.
        if (true == AGC.isOS_AnyWindows && true == UUID.g_dllLoaded)
        {
            if (false == m_codepageChecked)
                setupCodepage();
            // The key is the name exactly as given, so "UTF8" enables native conversion but
            // "UTF-8" does not.
            Integer encoding = (Integer)m_encoding.get(enc);
            if (null != encoding)
            {
                m_codepage= encoding.intValue();
                m_charBuffer = new char[BUFFER_SIZE];
                m_nUsed = 0;
                m_byteBuffer = new byte[BUFFER_SIZE];
            }
        }
    }

    public AgOSWriter(OutputStream out, String enc)
        throws UnsupportedEncodingException
    {
        super(out, enc);
        setup(out, enc);

    }

    public AgOSWriter(OutputStream out)
    {
        super(out);
        // getEncoding returns the superclass's historical encoding name, the naming the map keys
        // use.
        setup(out, getEncoding());
    }

    /**
     * Converts the first len buffered chars and writes the bytes to m_out; resetting m_nUsed is
     * left to the caller.
     */
    private void flushContent(int len)
        throws IOException
    {
        if (0 == len)
            return;
        // should catch the not enough buffer exception by jni.
        int nConverted = -1;
        while (nConverted < 0)
        {
            nConverted = natConvertUnicode(m_codepage, m_charBuffer, len, m_byteBuffer);
            // Each failed attempt grows the byte buffer by BUFFER_SIZE and retries, e.g. from 8192
            // to 16384 bytes. The larger buffer is kept for later calls.
            if (nConverted < 0) // not enough buffer
            {
                // expand the buffer.
                m_byteBuffer = new byte[BUFFER_SIZE + m_byteBuffer.length];
            }
        }
        m_out.write(m_byteBuffer, 0, nConverted);

    }

    public void write(char[] cbuf, int off, int len)
        throws IOException
    {
        if (CP_NOTSUPPORTED != m_codepage)
        {
            byte[] bArray = null;
            int  copied = 0;
            // Converts a full buffer whenever pending plus incoming chars reach BUFFER_SIZE.
            // Example: with 8000 pending and len 500, 192 chars are copied and 8192 converted, and
            // the remaining 308 start a fresh buffer.
            while ((len + m_nUsed) >=  BUFFER_SIZE)
            {
                copied = BUFFER_SIZE - m_nUsed;
                System.arraycopy(cbuf, off, m_charBuffer, m_nUsed, copied);

                flushContent(BUFFER_SIZE);

                len = len - copied;
                off = off + copied;

                m_nUsed = 0;
            }
            // The loop leaves len below BUFFER_SIZE - m_nUsed, so the remainder fits and waits for
            // a later write or flush.
            System.arraycopy(cbuf, off, m_charBuffer, m_nUsed, len);
            m_nUsed += len;
        }
        else
        {
            super.write(cbuf, off, len);
        }

    }
    public void flush()
        throws IOException
    {
        if (CP_NOTSUPPORTED != m_codepage)
        {
            // flush all data in the char buffer.
            if (m_nUsed > 0 )
            {
                flushContent(m_nUsed);
                m_nUsed = 0;
            }
        }
        else
        {
            super.flush();
        }
    }

    public void write(int c)
        throws IOException
    {
        // The int is narrowed to a char, keeping its low 16 bits.
        if (CP_NOTSUPPORTED != m_codepage)
            write(new char[] {(char)c}, 0, 1);
        else
            super.write(c);
    }

    public void write(String str, int off, int len)
        throws IOException
    {
        if (CP_NOTSUPPORTED != m_codepage)
            write(str.substring(off, off + len).toCharArray(), 0, len);
        else
            super.write(str, off, len);
    }

    public void close()
        throws IOException
    {
        // Pending native chars must be written before super.close closes the stream.
        if (CP_NOTSUPPORTED != m_codepage)
            flush();
        super.close();
    }

    public java.io.Writer append(CharSequence csq)
        throws IOException
    {
        // String.valueOf turns a null sequence into the text "null".
        write(String.valueOf(csq));
        return this;
    }
    /**
     * Times a plain OutputStreamWriter and then AgOSWriter, both with the default encoding. Each
     * writes iter copies of a size-char array into memory and reports the average milliseconds per
     * write.
     */
    public static void main(String[] args) 
    {
        int size;
        int iter;

        if (args.length != 2)
            System.out.println("usage: test string_length iter");

        size = Integer.parseInt(args[0]);
        iter= Integer.parseInt(args[1]);

        char[] cArray = new char[size];
        for (int i=0; i < size; i++)
            cArray[i]  = 'a';
        cArray[0] = 'b';
        int i = 0;
        try
        {
           ByteArrayOutputStream fout = new ByteArrayOutputStream(size*iter);
           OutputStreamWriter  wTest = new OutputStreamWriter(fout);
           System.out.println("Encoding: " + wTest.getEncoding());
           Date t1 = new Date();
           for(i=0;i < iter; i++)
           {
               wTest.write(cArray, 0, size);
           }
           wTest.flush();
           Date t2 = new Date();
           // Integer division gives whole milliseconds per write, e.g. 250 ms over 100 iterations
           // prints 2.
           long elapsed = (t2.getTime() - t1.getTime())/iter;
           System.out.println("Writer... test takes: "+ elapsed+" ms.");

           // The in-memory stream is emptied so the second run starts from the same state.
           fout.reset();
           AgOSWriter nTest = new AgOSWriter(fout);
           t1 = new Date();
           for(i=0;i < iter; i++)
           {
               nTest.write(cArray, 0, size);
           }
           nTest.flush();
           t2 = new Date();
           elapsed = (t2.getTime() - t1.getTime())/iter;
           System.out.println("native method test takes: "+ elapsed+" ms.");


        }
        catch(Throwable e)
        {
            System.out.print(e);
        }

    }
}
