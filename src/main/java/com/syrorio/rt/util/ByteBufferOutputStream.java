package com.syrorio.rt.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * ByteBufferOutputStream - A class implementing an
 * output data stream containing a byte buffer.
 * 
 */
public class ByteBufferOutputStream extends OutputStream {

	private AgByteBuffer m_byteBuffer;
	
	/**
	 * Constructor for ByteBufferOutputStream.
	 */
	public ByteBufferOutputStream() 
	{
		super();
		m_byteBuffer = new AgByteBuffer();
	}

	/**
	 * Constructor for ByteBufferOutputStream.
	 */
	public ByteBufferOutputStream( AgByteBuffer buffer ) 
	{
		super();
		m_byteBuffer = buffer;
	}
	
	/**
	 * Constructor for ByteBufferOutputStream.
	 */
	public ByteBufferOutputStream( ByteBufferInputStream is ) 
	{
		super();
		// create a ByteBufferOutputSteam form a ByteBufferInputStream
		m_byteBuffer = is.getBuffer();
		
		if ( null == m_byteBuffer )
			// create a new buffer because the intake has no buffer.
			m_byteBuffer = new AgByteBuffer();
	}

	/**
	 * Constructor for ByteBufferOutputStream, filled with
	 * everything read from the given stream.
	 * 
	 */
	public ByteBufferOutputStream( InputStream is ) throws IOException 
	{
		super();
		// Reads go through a fixed 4096-byte array and are copied into the buffer, so the input
		// size is not limited by this array.
		byte [] buf = new byte[4096];
		int len;
		
		m_byteBuffer = new AgByteBuffer();
		
		// A read returning 0 also ends the loop, as does -1 at end of stream; the stream is not
		// closed here.
		while ( ( len = is.read( buf ) ) > 0 )
		{
			m_byteBuffer.write( buf, 0, len );
		}
	}

	/**
	 * Writes the specified byte to this ByteBufferOutputStream. 
	 */
	public void write(int ch)
	{
		m_byteBuffer.write( ch );
	}
	
	/**
	 * Writes the specified byte array to this ByteBufferOutputStream.
	 */
	public void write(byte[] buf)
	{
		m_byteBuffer.write( buf, 0, buf.length );
	}

	/**
	 * Writes len bytes from the specified byte array starting 
	 * at offset off to this ByteBufferOutputStream. 
	 */
	public void write(byte[] buf, int pos, int sz)
	{
		m_byteBuffer.write( buf, pos, sz );
	}

	/**
	 * Writes the contents of this ByteBufferOutputStream to the 
	 * specified output stream argument.
	 */
	public void writeTo(OutputStream out) throws IOException
	{
		m_byteBuffer.writeTo( out );
	}

	/**
	 * Creates a newly allocated byte array.
	 */
	public byte[] toByteArray()
	{
		return m_byteBuffer.toByteArray();
	}
	
	/*
	 * Resets the byte count of this ByteBufferOutputStream
	 * to be zero.
	 */
	public void reset()
	{
		// Only the content is cleared; the buffer object stays with this stream.
		m_byteBuffer.reset();
	}
	
	/*
	 * Returns the number of bytes in this ByteBufferOutputStream.
	 */
	public int size() {
		return m_byteBuffer.size();
	}
	
	/*
	 * Returns the content of this ByteBufferOutputStream as a string.
	 */
	public String toString()
	{		
		return m_byteBuffer.toString();
	}

   /**
    * Returns the content of this ByteBufferOutputStream as a string,
    * given a desired encoding.
    * 
    * @throws java.io.UnsupportedEncodingException
    */
   public String toString( String encoding ) throws UnsupportedEncodingException
   {
      return m_byteBuffer.toString( encoding );
   }
   
   /**
    * Pull the backing buffer out of here; this object
    * holds no buffer afterwards.
    * 
    * @return AgByteBuffer object
    */
   public AgByteBuffer getBuffer()
   {
      AgByteBuffer t_byteBuffer = m_byteBuffer;
      // After this call every write and query of this stream meets a null buffer until setBuffer()
      // is called.
      m_byteBuffer = null;
      return t_byteBuffer;
   }

   /**
    * Exchange buffers, return the old one and set the new.
    * 
    * @return AgByteBuffer old buffer that was replaced with new given 
    * @param newBuffer new buffer to be set to be used
    */
   public AgByteBuffer setBuffer( AgByteBuffer newBuffer )
   {
      AgByteBuffer oldBuf = m_byteBuffer;
      
      m_byteBuffer = newBuffer;
      
      return oldBuf;
   }
}
