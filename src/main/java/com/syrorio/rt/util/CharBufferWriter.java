package com.syrorio.rt.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Writes to a CharBuffer.
 * <P>User need not explicitly close or flush buffer.
 * @see CharBuffer
 */
public class CharBufferWriter
	extends Writer
{
	/**
	 * Null means detached: every write and writeTo then throws EOFException, while size returns 0
	 * and toString and toCharArray return null.
	 */
	private CharBuffer m_charBuffer;

	/**
	 * Constructs an empty CharBufferWriter.
	 */
	public CharBufferWriter()
	{
		m_charBuffer = new CharBuffer();
	}

	/**
	 * Constructs a CharBufferWriter on an existing CharBuffer.
	 * @param buf An existing CharBuffer (buf can be null)
	 */
	public CharBufferWriter(CharBuffer buf)
	{
		m_charBuffer = buf;
	}

	/**
	 * Constructs a CharBufferWriter on a CharBufferReader.
	 * <P>Gets the buffer from the input CharBufferReader and
	 * converts it into a writable CharBufferWriter</P>
	 * @param in An existing CharBufferReader.
	 */
	public CharBufferWriter(CharBufferReader in)
	{
		// The reader's buffer is taken over and shared, not copied; a null buffer gets a fresh
		// empty one so the writer starts usable.
		m_charBuffer = in.getBuffer();
		if (null == m_charBuffer)
		{
			m_charBuffer = new CharBuffer();
		}
	}

	/**
	 * Constructs a CharBufferWriter on an input Reader.
	 * <P>Reads all data from the given input Reader and
	 * places it into a CharBuffer for writing</P>
	 * @param in An existing Reader.
	 */
	public CharBufferWriter(Reader in)
		throws IOException
	{
		char[] buf = new char[4096];
		int len;

		m_charBuffer = new CharBuffer();

		// A read of 0 also ends the loop, not only -1 at end of stream. The Reader is left open
		// for the caller to close.
		while ((len = in.read(buf)) > 0)
			m_charBuffer.write(buf, 0, len);
	}

	/**
	 * Writes a single character to the buffer.
	 */
	public void write(int b)
		throws IOException
	{
		// A detached writer reports EOFException rather than NullPointerException, so callers see
		// an ordinary I/O failure.
		if (m_charBuffer == null)
			throw new EOFException();
		else
			m_charBuffer.write(b);
	}

	/**
	 * Writes a complete char array to the buffer.
	 */
	public void write(char[] b)
		throws IOException
	{
		// A null array fails here on b.length before reaching the buffer.
		if (m_charBuffer == null)
			throw new EOFException();
		else
			m_charBuffer.write(b, 0, b.length);
	}

	/**
	 * Writes a range of characters to the buffer.
	 */
	public void write(char[] b, int off, int len)
		throws IOException
	{
		if (m_charBuffer == null)
			throw new EOFException();
		else
			m_charBuffer.write(b, off, len);
	}

	/**
	 * Writes the entire buffer contents to an output Writer.
	 * @param out The target Writer object.
	 */
	public void writeTo(Writer out)
		throws IOException
	{
		if (m_charBuffer == null)
			throw new EOFException();
		else
			m_charBuffer.writeTo(out);
	}

	/**
	 * Converts the buffer's contents to a char array.
	 * @see CharBuffer#toCharArray()
	 */
	public char[] toCharArray()
	{
		return (m_charBuffer == null) ? null :
			   m_charBuffer.toCharArray();
	}

	/**
	 * Resets the buffer so you can use it again without throwing away the
	 * already allocated buffer.
	 */
	public void reset()
	{
		if (m_charBuffer == null)
			return;
		else
			m_charBuffer.reset();
	}

	/**
	 * Returns the number of valid characters used in the CharBuffer.
	 * @return	Returns 0 if no characters stored or,
	 *			the number of characters in the buffer.
	 */
	public int size()
	{
		return (m_charBuffer == null) ? 0 :
			   m_charBuffer.size();
	}

	/**
	 * Returns contents of the buffer as a string.
	 * @return	Returns a string representation of the buffer's contents.
	 *			null if no buffer defined.
	 */
	public String toString()
	{
		return (m_charBuffer == null) ? null :
			   m_charBuffer.toString();
	}

	/**
	 * Returns the CharBuffer associated with this class. After this method
	 * is called, the object becomes invalid because the buffer was
	 * clipped; therefore the method should be called only once and the
	 * CharBufferWriter object should be thrown away.
	 * @return Returns the CharBuffer, or null
	 *         if no buffer defined.
	 */
	public CharBuffer getBuffer()
	{
		// Detaches before returning, so the caller owns the buffer and later writes through this
		// object throw EOFException.
		CharBuffer buf = m_charBuffer;
			  m_charBuffer = null;
		return buf;
	}

	/**
	 * Attaches a new CharBuffer to this CharBufferWriter and
	 * returns the old one.
	 * @param newBuffer  Replaces the current buffer with a new one.
	 *		  Can be set to null.
	 * @return Returns the original CharBuffer, even if it
	 *         was null
	 */
	public CharBuffer setBuffer(CharBuffer newBuffer)
	{
		CharBuffer oldBuffer = m_charBuffer;
			  // Unlike getBuffer, this reattaches in one step; passing null detaches the writer
			  // just as close does.
			  m_charBuffer = newBuffer;
		return oldBuffer;
	}

	/**
	 * Not useful for CharBufferWriter but required for compatibility
	 * with base class.
	 * @see java.io.Writer
	 */
	public void flush()
		throws IOException
	{
	} // noop

	/**
	 * Closes the Writer and cleans up the CharBuffer
	 * associated with this class.
	 * @see java.io.Writer
	 */
	public void close()
		throws IOException
	{
		// Drops the reference only; the buffer itself is not reset, so anyone else holding it
		// still sees its contents.
		m_charBuffer = null;
	}
}
