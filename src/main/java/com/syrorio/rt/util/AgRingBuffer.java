package com.syrorio.rt.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;

/*
* AgRingBuffer -- a ring buffer that writes to files. The file names are in
* the form &lt;startPrefix&gt;.N.out in the start directory, where N is
* a number.
*
<PRE>
* AgRingBuffer rb =
*     new AgRingBuffer( 100,
*                       3,
*                       "c:\\temp",
*                       "test"
*                     );
*
* PrintStream ps = System.out;
* System.setOut(rb);
*
* for (int i=0; i<1000000; i++)
* {
*    System.out.println("This is a message to test the ring buffer. " + i);
* }
*
* rb.close();
* System.setOut(ps);
*
* </PRE>
*
* @param i_maxFileSize is the maximum file size for files. This number is in
* MB.
* @param i_maxFileCount is the maximum number of files in the ring. A
* negative value means a single file; 0 means files are never reused.
* @param i_startDir is the starting directory.
* @param i_startPrefix is the starting prefix.
* @throws FileNotFoundException If the directory is not a writable directory.
*
*/
public class AgRingBuffer extends PrintStream
{
    /**
    * The maximum file size.
    */
    private int m_maxFileSize = 0;

    /**
    * The maximum file count. If this value is 0, files are never reused.
    */
    private int m_maxFileCount = 0;

    /**
    * The current PrintStream writing to.
    */
    private PrintStream m_ps = null;

    /**
    * The number of bytes remaining in the current file.
    */
    private int m_bytesRemaining = 0;

    /**
    * A File pointer for the directory of where to place all the files.
    */
    private File m_outputDir = null;

    /**
    * A variable for storing the current file index which will go from 0 to
    * (m_maxFileCount - 1).
    */
    private int m_index = 0;

    /**
    * When using this class, make sure the file name prototype is unique,
    * otherwise, there's a chance that multiple files are writing to the
    * same output name.
    */
    private String m_proto = "agtrace";

    /**
    * Not used.
    */
    private ArrayList m_fileList = null;

    /**
     * Let the writers know so they stop calling us
     */
    private boolean m_isClosed = false;

    public AgRingBuffer( int i_maxFileSize,
                       int i_maxFileCount,
                       String i_startDir,
                       String i_startPrefix
                     )
        throws FileNotFoundException
    {
        // The superclass only gets a null stream; every override sends its output to m_ps instead.
        super(new PvNullOutputStream());

        if (i_maxFileSize < 1)
            i_maxFileSize = 1;

        // The size in MB becomes bytes: 1 gives 1048576. Values above 2047 overflow int.
        m_maxFileSize = i_maxFileSize * 1048576;
        // Negative counts become 1, so index 0 is reopened on each roll. With 0 the index is never
        // wrapped and the file names keep growing.
        m_maxFileCount = (i_maxFileCount < 0) ? 1 : i_maxFileCount;
        // Starts at -1 so the first getNextFile call opens index 0.
        m_index = -1;
        m_proto = i_startPrefix;

        m_outputDir = new File(i_startDir);
        if (!m_outputDir.isDirectory() || !m_outputDir.canWrite())
        {
            throw new FileNotFoundException("The directory <" +
                                            i_startDir + "> is invalid.");
        }

        // Opens the first file now; if that fails, m_isClosed is set and every write is dropped.
        getNextFile();
    } // end constructor

    /**
    * close underlying PrintStream.
    */
    public void close()
    {
        synchronized(this)
        {
            m_isClosed = true;
            if (m_ps != null)
            {
                m_ps.close();
                m_ps = null;
            }
        }
    } // end close

    /**
    * Flush underlying PrintStream.
    */
    public void flush()
    {
        synchronized(this)
        {
            if (m_ps != null)
                m_ps.flush();
        }
    } // end flush

    /**
    * Write a single byte.
    * @param i_value The byte to be written.
    */
    public void write (int i_value)
    {
        synchronized(this)
        {
            if (m_isClosed || m_ps == null)
                return;

            // Single-byte writes roll over only when exactly zero bytes remain. A negative balance
            // left by a large array write is never equal to zero, so single-byte writes never roll
            // again after that.
            if (m_bytesRemaining == 0)
                getNextFile();

            if (m_ps != null)
            {
                m_ps.write(i_value);
                m_bytesRemaining--;
            }
        }
    } // end write

    /**
    * Write an array of bytes to the stream.
    * @param i_buffer The array.
    */
    public void write(byte[] i_buffer)
    {
        if (i_buffer != null)
            write(i_buffer, 0, i_buffer.length);
    } // end write

    /**
    * Write one partial byte array to the stream.
    * @param i_buffer The array.
    * @param i_offset The starting offset.
    * @param i_length The length of the byte array to be written.
    */
    public void write(byte[] i_buffer, int i_offset, int i_length)
    {
        if (i_buffer != null)
        {
            synchronized(this)
            {
                if (m_isClosed || m_ps == null)
                    return;

                /*
                * Roll to the next file when this write doesn't fit.
                */
                if (m_bytesRemaining < i_length)
                    getNextFile();

                if (m_ps != null)
                {
                    m_ps.write(i_buffer, i_offset, i_length);
                    m_bytesRemaining -= i_length;
                }
            }
        }
    } // end write

    /**
    * Will figure out and set the following member variables:
    * 1. m_index.
    * 2. m_ps -- PrintStream.
    * 3. m_bytesRemaining
    */
    private synchronized void getNextFile()
    {
        if (m_ps != null)
        {
            // Closing first ensures the same name can be truncated and reopened when the ring
            // wraps.
            m_ps.close();
            m_ps = null;
        }

        m_index++;
        if (m_maxFileCount > 0 && m_index == m_maxFileCount)
            m_index = 0;

        // Rolling off to the next file.
        String outputName = m_proto + "." + m_index + ".out";
        File file = new File ( m_outputDir, outputName );

        try
        {
            // FileOutputStream truncates any existing file with this name, so reused ring slots
            // start empty.
            m_ps = new PrintStream(new FileOutputStream(file));
        }
        catch (IOException ex)
        {
            // On failure the buffer shuts down for good and later writes are dropped.
            m_isClosed = true;
            try { System.out.println("Failed to open file <"+outputName+">, ex=<"+ex.getMessage()+">"); } catch (Throwable t) {}
            return;
        }

        /*
        * Assume that the file is new.
        */
        m_bytesRemaining = m_maxFileSize;
        if (m_ps != null)
        {
            Date now = new Date();
            String msg = "File <" + outputName + "> created at " + now.toString();
            m_ps.println(msg);
            // Counts header characters rather than encoded bytes; the difference is small for this
            // ASCII-only text.
            m_bytesRemaining -= msg.length();
        }
    }
} // end of class
