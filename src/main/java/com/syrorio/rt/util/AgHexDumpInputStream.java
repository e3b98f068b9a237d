package com.syrorio.rt.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
* pragma: codeStandard Ago Standard 1
**/


public  class   AgHexDumpInputStream extends FilterInputStream {

	public  AgHexDumpInputStream    (InputStream i, PrintStream out)        {
		super(i);
		m_stream = i;
		m_out    = out;
		}

	public  AgHexDumpInputStream    (InputStream i)        {
		super(i);
		m_stream = i;
		}

	public  int     read            ()
                                                             throws IOException
				// Reads the next byte of data from the input stream.
				{
				int     i       =       m_stream.read();

				if (i >= 0)
					{
					byte[] onebyte = new byte[1];
					onebyte[0]      =       (byte)i;
					// Every single byte read prints on its own line.
					AgHexDump.show(onebyte, m_out, 16);
					}

				return i;
				}


	public  int     read            (byte b[], int off, int len)
                                                             throws IOException
				// Reads up to len bytes of data from the input stream into an array of bytes.
				{
				int     i =  m_stream.read(b, off, len);

				// End of stream (-1) and zero-length reads print nothing.
				if      (i > 0)
                                        {
					byte[]  onebyte = new byte[i];
					System.arraycopy(b, off, onebyte, 0, i);
					AgHexDump.show(onebyte, m_out, 16);
					}
				return i;
				}

        /**
         * Defaults to System.out when the one-argument constructor is used.
         */
        PrintStream             m_out    =       System.out;
        InputStream             m_stream;

	}
