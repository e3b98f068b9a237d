package com.syrorio.rt.util;

import java.io.IOException;
import java.io.Reader;

/**
 * CharBufferReader - A reader that is accessing a
 * character 'Buffer'.  This is very much like CharArrayReader 
 * however it supplies access to the backing buffer object,
 * so care must be used.  A reasonable usage of this would
 * look something like this...
 * <pre>
 * 	// create a CharBufferWriter
 * 	CharBufferWriter cbw = new CharBufferWriter();
 * 
 * 	// write data to be transfered to other side of pipe
 * 	cbw.write( 200 );
 * 	
 * 	// create a pipe with the new available characters.
 * 	CharBufferReader cbr = new CharBufferReader( cbw );
 * 	// cbr is the other end of the pipe and because the
 * 	// same buffer is used by write and read methods
 * 	// that are acting as producer and consumer, care
 * 	// must be used to avoid simultaneous use.
 * 	...
 * 	cbr.read();
 * 
 * </pre>
 * 
 */
public class CharBufferReader extends Reader {
	
	private CharBuffer m_charBuffer;
	
	/**
	 * CharBufferReader constructor.
	 */
	public CharBufferReader()
	{
		super();
		
		m_charBuffer = new CharBuffer();
		
	}
	
	/**
	 * CharBufferReader ctor, given a character buffer input.
	 * 
	 * @param buffer CharBuffer
	 */
	public CharBufferReader( CharBuffer buffer )
	{
		super();
		
		m_charBuffer = buffer;
		// The reader shares the given buffer and rewinds it, which changes its read position for
		// every other holder.
		m_charBuffer.resetPos();
	}
	
	/**
	 * CharBufferReader string constructor.  
	 * 
	 * @param s initial string.
	 */
	public CharBufferReader( String s )
	{
		super();
		
		m_charBuffer = new CharBuffer( s );
		m_charBuffer.resetPos();
	}
	
	/**
	 * CharBufferReader character array constructor.  
	 * 
	 * @param s char [] based buffer input
	 */
	public CharBufferReader( char [] s )
	{
		super();
		
		m_charBuffer = new CharBuffer( s );
		m_charBuffer.resetPos();
	}
	
	/**
	 * CharBufferReader writer converter constructor.
	 * Takes over the buffer of the given writer.
	 * 
	 * @param out writer
	 */
	public CharBufferReader( CharBufferWriter out )
	{
		super();
		
		if ( null != out )
		{
			// create a CharBufferReader from a CharBufferWriter
			m_charBuffer = out.getBuffer();
			m_charBuffer.resetPos();
		}
		else
		{
			// create a new empty buffer.
			m_charBuffer = new CharBuffer();
		}
	}
	
	/** (non-Javadoc)
	 * @see java.io.Reader#read()
	 */
	public synchronized int read() 
	{
		// With no buffer, after getBuffer() or close(), reads act as end of stream instead of
		// failing.
		return ( m_charBuffer == null )  ? -1 : m_charBuffer.read();
	}
	
	/** (non-Javadoc)
	 * @see java.io.Reader#read(char[])
	 */
	public synchronized int read( char [] buf ) 
	{
		return ( m_charBuffer == null )  ? -1 : m_charBuffer.read( buf, 0, buf.length );
	}
	
	/** (non-Javadoc)
	 * @see java.io.Reader#read(char[], int, int)
	 */
	public synchronized int read( char [] buf, int pos, int len ) 
	{
		return ( m_charBuffer == null )  ? -1 : m_charBuffer.read( buf, pos, len );
	}
	
	/** (non-Javadoc)
	 * @see java.io.Reader#skip(long)
	 */
	public synchronized long skip( long n ) 
	{
		return ( m_charBuffer == null )  ? 0 : m_charBuffer.skip( n );
	}
	
	/**
	 * Returns the number of characters left to read.
	 */
	public int available() 
	{
		// Not synchronized; the count may be out of date once returned.
		return ( m_charBuffer == null )  ? 0 : m_charBuffer.available();
	}
	
	/** (non-Javadoc)
	 * @see java.io.Reader#reset()
	 */
	public synchronized void reset() 
	{
		if ( m_charBuffer == null )
			return;
		
		// Always back to the start; no mark is kept.
		m_charBuffer.resetPos();
	}
	
	/**
	 * Returns the number of characters in the buffer.
	 */
	public int size() {
		return ( m_charBuffer == null )  ? 0 : m_charBuffer.size();
	}
	
	/**
    * Pull the 'backing buffer' character buffer out of here. 
	 * This is a destructive operation, which means that 
    * this object becomes without value on return from this method.
	 * 
	 * @return CharBuffer to be used in its place, the
	 * responsibility of the caller.
	 */
	public synchronized CharBuffer getBuffer()
	{
		CharBuffer t_buffer = m_charBuffer;
		
		// After this the reader acts as empty and at end of stream until setBuffer() gives it a
		// new buffer.
		m_charBuffer = null;  // transfer to caller, so NULL here.
		
		return t_buffer;
	}
	
	/**
	 * Set a new character buffer to use.  Simply return the old 
	 * buffer and exchange for the new, the caller is
	 * responsible for the old and care for the new given as
	 * parameter.
	 * 
	 * @return CharBuffer
	 * @param newBuffer new buffer in for next use ...
	 */
	public synchronized CharBuffer setBuffer( CharBuffer newBuffer )
	{
		CharBuffer t_buffer = m_charBuffer;
		
		m_charBuffer = newBuffer;
		
		return t_buffer;
	}

	/** (non-Javadoc)
	 * @see java.io.Reader#close()
	 */
	public void close() throws IOException 
	{
		// Close only drops the reference; the buffer's content stays for any other holder.
		m_charBuffer = null;
	}
}
