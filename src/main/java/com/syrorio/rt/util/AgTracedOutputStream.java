/*
 * Writes through to the wrapped stream, then gives the same bytes to an optional formatter, so the
 * formatter sees data only after the write succeeds.
 */
package com.syrorio.rt.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AgTracedOutputStream extends FilterOutputStream
{
    public AgTracedOutputStream(OutputStream out, AgByteFormatter formatter)
    {
	super(out);
	m_wrapped = out;
	m_formatter = formatter;
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
	m_wrapped.write(b, off, len);
	if (null != m_formatter)
	    m_formatter.format(b, off, len);
    }

    public void write(int b) throws IOException
    {
	m_wrapped.write(b);
	byte[] buffer = new byte[1];
	// Only the low 8 bits of b are kept, matching what write(int) sends.
	buffer[0] = (byte)b;
	if (null != m_formatter)
	    m_formatter.format(buffer, 0, 1);
    }

    private OutputStream m_wrapped = null;
    private AgByteFormatter m_formatter = null;
}
