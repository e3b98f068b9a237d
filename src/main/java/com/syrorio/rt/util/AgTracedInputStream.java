/*
 * Wraps an input stream and, after each read, passes the bytes actually returned to an optional
 * formatter.
 */
package com.syrorio.rt.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AgTracedInputStream extends FilterInputStream
{
    public AgTracedInputStream(InputStream in, AgByteFormatter formatter)
    {
	super(in);
	m_wrapped = in;
	m_formatter = formatter;
    }

    public int read() throws IOException
    {
	int rval = m_wrapped.read();
	// End of stream (-1) is not formatted.
	if (rval >= 0 && null != m_formatter){
	    byte[] b = new byte[1];
	    b[0] = (byte)rval;
	    m_formatter.format(b, 0, 1);
	}
	return rval;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
	int rval = m_wrapped.read(b, off, len);
	// Only the rval bytes that were filled are formatted, not the whole requested len.
	if (rval > 0 && null != m_formatter){
	    m_formatter.format(b, off, rval);
	}
	return rval;
    }

    private InputStream m_wrapped = null;
    private AgByteFormatter m_formatter = null;
}
