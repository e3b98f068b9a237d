package com.syrorio.rt.util;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * ByteBufferInputStream - A input stream that is accessing a
 * byte 'Buffer'.  This is very much like ByteArrayInputStream 
 * however it supplies access to the backing byte buffer object,
 * so care must be used.  A reasonable usage of this would look
 * something like this...
 * <pre>
 * 	// create a ByteBufferOutputStream
 * 	ByteBufferOutputStream baos = new ByteBufferOutputStream();
 * 
 * 	// write data to be transfered to other side of pipe
 * 	baos.write( 200 );
 * 	
 * 	// create a pipe with the new available bytes.
 * 	ByteBufferInputStream bais = new ByteBufferInputStream( baos.getBuffer() );
 * 	// bais is the other end of the pipe and because the
 * 	// same bytebuffer is used by write and read methods
 * 	// that are acting as producer and consumer, care
 * 	// must be used to avoid simultaneous use.
 * 	...
 * 	bais.read();
 * 
 * </pre>
 * 
 */
public class ByteBufferInputStream extends InputStream {
	
	private AgByteBuffer m_byteBuffer;
	
	/**
	 * ByteBufferInputStream on a new empty buffer.
	 * 
	 */
	public ByteBufferInputStream() 
	{
		super();
		
		// A new empty buffer gives a stream that reads as at end at once.
		m_byteBuffer = new AgByteBuffer();
		
	}
	
	/**
	 * ByteBufferInputStream.  This is an input 'pipe'
	 * to get the bytes associated with the parameter byte
	 * buffer given input.  The read position of the buffer
	 * is reset to its start.
	 * 
	 * @param buffer AgByteBuffer input.
	 */
	public ByteBufferInputStream( AgByteBuffer buffer )
	{
		super();
		
		m_byteBuffer = buffer;
		// The read position is rewound, so a buffer just written can be read from its first byte.
		m_byteBuffer.resetPos();
	}
	
	/**
	 * ByteBufferInputStream reading the bytes of the given string.
	 * 
	 * @param s initial string.
	 */
	public ByteBufferInputStream( String s )
	{
		super();
		
		m_byteBuffer = new AgByteBuffer( s );
		m_byteBuffer.resetPos();
	}
	
	/**
	 * ByteBufferInputStream reading the given bytes.
    * 
    * @param s byte [] based buffer input
	 */
	public ByteBufferInputStream( byte [] s )
	{
		super();
		
		m_byteBuffer = new AgByteBuffer( s );
		m_byteBuffer.resetPos();
	}
	
	/**
	 * ByteBufferInputStream taking over the buffer of the given
	 * output stream, or a new empty buffer if it is null.
	 * 
	 * @param s ByteBufferOutputStream input stream.
	 */
	public ByteBufferInputStream( ByteBufferOutputStream s )
	{
		super();
		
		if ( null != s )
		{
			// The output stream loses its buffer here; writing to it afterwards has no buffer to
			// write to.
			m_byteBuffer = s.getBuffer();
			m_byteBuffer.resetPos();
		}
		else
		{
			m_byteBuffer = new AgByteBuffer();
		}
	}
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#read()
	 */
	public synchronized int read() 
	{
		return m_byteBuffer.read();
	}
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#read(byte[])
	 */
	public synchronized int read(byte[] buf) 
	{
		// A null array fails here on its length before anything is read.
		return m_byteBuffer.read( buf, 0, buf.length );
	}
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	public synchronized int read(byte[] buf, int pos, int len) 
	{
		return m_byteBuffer.read( buf, pos, len );
	}
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#skip(long)
	 */
	public synchronized long skip(long n) 
	{
		return m_byteBuffer.skip( n );
	}
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#available()
	 */
	public int available() 
	{
		// Not synchronized, so a concurrent read may change the result right after it is returned.
		return m_byteBuffer.available();
	}
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#reset()
	 */
	public synchronized void reset() 
	{
		// Unlike InputStream.reset(), this always goes back to the first byte; there is no mark.
		m_byteBuffer.resetPos();
	}
	
	/**
	 * Returns the number of bytes in the buffer.
	 */
	public int size() {
		return m_byteBuffer.size();
	}
	
   /**
    * Pull the 'backing buffer' out of here.  This is a
    * destructive operation, which means that this object
    * becomes without value on return from this method.
    * 
    * @return AgByteBuffer to be used in its place, the
    * responsibility of the caller.
    */
	public synchronized AgByteBuffer getBuffer()
	{
		AgByteBuffer t_buffer = m_byteBuffer;
		
		// Every later call other than toString() and setBuffer() meets a null buffer.
		m_byteBuffer = null;  // transfer to caller, so NULL here.
		
		return t_buffer;
	}
	
	/**
	 * Set a new byte buffer to use.  Simply return the old 
	 * byte buffer and exchange for the new, the caller is
	 * responsible for the old and care for the new given as
	 * parameter.
	 * 
	 * @return the old buffer
	 * @param newBuffer newBuffer new buffer in for next use ...
	 */
	public synchronized AgByteBuffer setBuffer( AgByteBuffer newBuffer )
	{
		AgByteBuffer t_buffer = m_byteBuffer;
		
		m_byteBuffer = newBuffer;
		
		// The old buffer may be null if it was already taken with getBuffer().
		return t_buffer;
	}

   /** 
    * Dumps the string from the enclosed byte buffer
    * using the given encoding.
    * 
    * @return bytes as a string with the given encoding
    * @throws java.io.UnsupportedEncodingException
    */
   public String toString( String encoding ) throws UnsupportedEncodingException
   {
      // Without a buffer this falls back to the default toString() and ignores the encoding.
      return ( null == m_byteBuffer ) ? toString() : m_byteBuffer.toString( encoding );
   }
   
	/**
	 * toString which dumps the content of the buffer.
	 * 
	 */
	public String toString() {
		return ( null == m_byteBuffer ) ? super.toString() : m_byteBuffer.toString();
	}
	
}
