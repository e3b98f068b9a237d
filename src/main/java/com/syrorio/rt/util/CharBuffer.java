package com.syrorio.rt.util;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * CharBuffer Class
 * 
 * The difference between CharBuffer and AgByteBuffer is that this class represents
 * a typical character array.
 * 
 */
public class CharBuffer {
	
	// end of buffer indication
	private final static int g_END_OF_BUFFER = -1;
	/**
	 * Default page size in characters for new chunks.
	 */
	private final static int g_ARRAY_DELTA = 4096;	// even number
	
	/**
	 * Total over the whole chain; size() and toCharArray() rely on it matching the sum of every
	 * chunk's in-use count.
	 */
	protected int m_inuse;						// number of characters held in all buffers
	
	protected CBuffer m_allBufs;				// all buffers, data
	protected CBuffer m_readBuf;				// current reading buffer
	protected CBuffer m_writeBuf;				// what is currently writing out to (in)
	
	protected int m_pageSz = g_ARRAY_DELTA;

	/**
	 * Default constructor.
	 */
	public CharBuffer() {
		this( g_ARRAY_DELTA );
	}
   
	/**
	 * Parameterized constructor where buffer page size is determined
	 * from given input.
	 */
	public CharBuffer( int size )
	{
		super();
		
		CBuffer t_buffer = new CBuffer( size );
		
		m_allBufs = t_buffer;
		m_writeBuf = t_buffer;
		m_readBuf = t_buffer;
		
		// A size of zero or less still builds the first chunk with that size, but later pages fall
		// back to the default.
		if ( size > 0 )
		{
			m_pageSz = size;
		}
	}
	
	/**
	 * Parameterized constructor where buffer is
	 * created with size of input character array.
	 * 
	 */
	public CharBuffer( char [] numberCharacters )
	{
		super();
		
		CBuffer t_buffer = new CBuffer( numberCharacters );
		
		m_allBufs = t_buffer;
		m_writeBuf = t_buffer;
		m_readBuf = t_buffer;
		
		// set number of chars in buffer
		m_inuse = numberCharacters.length;
	}
	   
	/**
	 * Parameterized constructor where buffer is
	 * created with characters in use.
	 * 
	 */
	public CharBuffer( char [] numberCharacters, int numberCharactersInUse )
	{
		super();
		
		CBuffer t_buffer = new CBuffer( numberCharacters );
		
		m_allBufs = t_buffer;
		m_writeBuf = t_buffer;
		m_readBuf = t_buffer;
		
		// Only the first count characters of the array are content; the rest is room for further
		// writes.
		m_readBuf.m_inuse = numberCharactersInUse;
		m_inuse = numberCharactersInUse;
	}
	
	/**
	 * Parameterized constructor where buffer is
	 * created with the characters of the given string.
	 * 
	 */
	public CharBuffer( String name )
	{
		// The first chunk is exactly as long as the string, so the first write after this opens a
		// new chunk.
		this( name.length() );

		// set number of chars in buffer
		m_writeBuf.m_inuse = name.length();
		m_inuse = name.length();
		name.getChars( 0, m_writeBuf.m_inuse, m_writeBuf.m_buf, 0 );
	}
	
	/**
	 * CharBuffer constructor.  In this case, a chain of buffers
	 * is created internally holding everything read from the
	 * given Reader, allowing for growth without copying.
	 * 
	 */
	public CharBuffer( Reader in, int pageSz ) throws IOException
	{
		this( pageSz );		// create me using specified page size
		
		for(;;)
		{
			// create new buffer if current one is full
			if ( m_writeBuf.m_inuse == m_writeBuf.m_buf.length )
			{
				CBuffer t_buffer = new CBuffer( m_pageSz );
				
				// add after last one and set current write buffer
				t_buffer.addAfter( m_writeBuf );
				
				m_writeBuf = t_buffer;					// new write buffer is new ...
			}

			// A Reader returns -1 at end of input; zero is counted as progress, so the loop only
			// ends on -1.
			int t_read = in.read( m_writeBuf.m_buf, m_writeBuf.m_inuse, m_writeBuf.m_buf.length-m_writeBuf.m_inuse );
			
			if ( t_read > g_END_OF_BUFFER )
			{
				// adjust inuse
				m_writeBuf.m_inuse += t_read;
				m_inuse += t_read;
			}
			else
			{
				break;		// end of buffer stop read for loop
			}
		}
	}

	/**
	 * CharBuffer constructor.  Simply, call the parameterized
	 * constructor with default page setting.  See note on 
	 * parameterized constructor.
	 * 
	 */
	public CharBuffer( Reader in ) throws IOException
	{
		this( in, g_ARRAY_DELTA );
	}

	/**
	 * Method to reset cursor positions within multiple buffer environment.
	 */
	public void resetPos() 
	{
		// Every chunk's position is cleared, not only the first, so seeking and read counts start
		// from the beginning.
		m_readBuf = m_allBufs;		// set current buffer to first one
		
		CBuffer t_buffer = m_allBufs;		// start with first buffer in chain
		
		while ( t_buffer != null )
		{
			t_buffer.resetPos();
			t_buffer = t_buffer.m_next;  // next on chain
		}
		
	}

	/**
	 * Method to return the current character buffer as an array
	 * of characters.  The characters returned are the content
	 * of all character buffers on the character buffer chain
	 * inuse amount.
	 */
	public char[] toCharArray()
	{
		int t_charCount = size();
		
		// new chunky character array
		char [] t_buf = new char[t_charCount];
		
		int t_posCurr = 0;
		
		CBuffer t_buffer = m_allBufs;   // start with first
		
		while ( null != t_buffer )
		{
			// Each chunk adds only its in-use part; the total length comes from m_inuse, which
			// must agree with these counts.
			System.arraycopy( t_buffer.m_buf, 0, t_buf, t_posCurr, t_buffer.m_inuse );	// get only inuse chars

			t_posCurr += t_buffer.m_inuse;
			
			t_buffer = t_buffer.m_next;
		}
		
		return t_buf;
	}

	/**
	 * Method to return the whole content of all character
	 * buffers on the chain as a string.
    */
   public String toString()
	{
		return new String( toCharArray() );
	}

	/**
	 * Returns the number of characters left to read.
	 */
	public int available()
	{
		int t_available = 0;
		
		CBuffer t_buffer = m_readBuf;   // start with current read ....
		
		// get rid of what has been read
		while ( t_buffer != null )
		{
			// Chunks before the current read chunk are skipped, since their characters are already
			// consumed.
			t_available += t_buffer.m_inuse - t_buffer.m_pos;
			
			t_buffer = t_buffer.m_next;  // next on chain
		}
		
		return t_available;
	}

	/**
	 * Method to return the size of the buffer - the number of characters.
	 */
	public int size()
	{
		return m_inuse;
	}

	/**
	 * Method to reset the buffer.  A complete reset is performed.
	 */
	public void reset()
	{
		CBuffer t_firstBuf = m_allBufs;
		
		// start from very begining like when first constructed
		// set First buffer to indicate that no buffers are in use
		// then set read and write buffer pointers to first.
		
		t_firstBuf.reset();
		
		m_writeBuf = t_firstBuf;
		m_readBuf = t_firstBuf;
		
		m_inuse = 0;   // no more content
	}
	
	// returns TRUE if the entire buffer only has ISO-8859-1 characters (excluding 0x80-0x9f)
	private boolean isISO_8859_1()
	{
		boolean isISO_8859_1 = true;
			
		CBuffer t_buffer = m_allBufs;   // start with first
			
		while ( null != t_buffer )
		{
			if ( !t_buffer.isISO_8859_1() )
			{
				isISO_8859_1 = false;
				break;
			}
				
			t_buffer = t_buffer.m_next;
		}
			
		return isISO_8859_1;
	}

	public String getEncoding()
	{
		// The result names only these two cases; any character outside the range gives unicode.
		if ( isISO_8859_1() )
			return "iso-8859-1";
		else
			return "unicode";
	}
	
	protected synchronized char[] getBuffer()
	{
		return toCharArray();
	}

	/**
	 * Reads one character, or returns -1 at the end of the buffer.
	 */
	public int read()
	{
		int b;
		
		for(;;)
		{
			// first check if current buffer can be queried for chars ...
			if ( m_readBuf.m_pos < m_readBuf.m_inuse )
			{
				b = m_readBuf.m_buf[m_readBuf.m_pos++];
				break;
			}
			
			if ( m_readBuf.m_next == null )
			{
				b = g_END_OF_BUFFER;		// bottom of chain
				break;
			}
			
			// continue read as much as possible
			m_readBuf = m_readBuf.m_next;
			// Moving to the next chunk starts it from its beginning, whatever its old position.
			m_readBuf.m_pos = 0;		// new buffer reset position
		}

		return b;
	}
	
	/**
	 * Reads up to cntToRead characters from the current read position
	 * into buf at offset; returns the count read, or -1 if none.
	 */
	public int read( char [] buf, int offset, int cntToRead )
	{
		int totalRead = 0;
		
		for(;;)
		{
			// first check if current buffer can be queried for chars ...
			if ( m_readBuf.m_pos < m_readBuf.m_inuse )
			{
				// min(rq-left in this buffer, buffer rq)
				int cnt = Math.min( m_readBuf.m_inuse-m_readBuf.m_pos, cntToRead );
				// When cntToRead is 0 or less nothing is copied, and the method returns -1 even
				// though the buffer is not at its end.
				System.arraycopy( m_readBuf.m_buf, m_readBuf.m_pos, buf, offset, cnt );
				m_readBuf.m_pos += cnt;				// increment position
				offset += cnt;						// adjust offset
				totalRead += cnt;					// adjust total
				cntToRead -= cnt;					// adjust to read amount
			}

			if ( cntToRead == 0 || m_readBuf.m_next == null )
				// too bad there is not next so no more available chars
				//
				// or no more reading to do ...
				break;		// end scan here because no more available chars
			
			// continue read as much as possible
			m_readBuf = m_readBuf.m_next;
			m_readBuf.m_pos = 0;		// new buffer reset position
		}
		
		// Returns -1 rather than 0 when nothing was read, matching Reader's end-of-stream signal.
		return ( totalRead > 0 ) ? totalRead : g_END_OF_BUFFER;
	}

	/**
	 * Move the read cursor forward by numToSkip, limited to the end
	 * of the buffer.
	 * 
	 * @param numToSkip
	 * @return
	 * 	number of characters actually skipped
	 */
	public long skip(long numToSkip)
	{
		int len = size();
		int curPos = getPosition();
		// Skipping is capped at the end; for example, size 10 at position 7 asked to skip 5 skips
		// 3.
		if( curPos + numToSkip > len )
		{
			numToSkip = len - curPos;
		}
		
		if(numToSkip <= 0)
		{
			return 0;
		}
		
		seek((int)(curPos + numToSkip) - 1);
		read();
		
		return numToSkip;
	}
	
	/**
	 * Move the read cursor to desiredPosition
	 * 
	 * @param desiredPosition
	 * @return
	 * 	true = success (requested position/chars available)
	 * 	false = failure
	 */
	public final boolean seek(int desiredPosition)
	{
		if ( desiredPosition < 0 )
			return false;      // sanity check ...
		
		int currentPosition;
		if( ( currentPosition = getPosition() ) == desiredPosition )
		{
			// When the cursor sits exactly at the end of its chunk, the position still has to be
			// resolved below.
			if(desiredPosition < m_readBuf.m_offset + m_readBuf.m_inuse)
				return true; // No work to be done.
		}
		
		currentPosition = getPosition();
		
		// If somewhere inside the current buffer...
		if( desiredPosition >= m_readBuf.m_offset && desiredPosition < m_readBuf.m_offset + m_readBuf.m_inuse )
		{
			m_readBuf.m_pos = desiredPosition-m_readBuf.m_offset;
			return true;
		}
		
		// Not in this buffer, so search from here forward or from the start.
		CBuffer t = ((desiredPosition >= m_readBuf.m_offset)? m_readBuf:m_allBufs);
		while(t != null)
		{
			if( desiredPosition < t.m_offset + t.m_inuse )
			{
				m_readBuf = t;
				m_readBuf.m_pos = desiredPosition-t.m_offset;
				for( CBuffer n = t.m_next; n != null; n = n.m_next ) n.m_pos = 0;
				return true;
			}
			t = t.m_next;
		}
		
		// Seeking to exactly the size fails, since no chunk holds that position.
		return false; // position beyond the end of the buffer
		
	}

	/**
	 * Get the current read position
	 * 
	 * @return
	 * 	int = current position
	 */
	public final int getPosition()
	{
		// The position counts across the whole chain because each chunk's offset holds its
		// starting index.
		return m_readBuf.m_offset + m_readBuf.m_pos;
	}

	/**
	 * Appends one character.
	 */
	public void write( int b )
	{
		if ( m_writeBuf.m_inuse >= m_writeBuf.m_buf.length )
		{
			// buffer is full add new and use that one
			CBuffer t_buffer = new CBuffer( m_pageSz );
			
			t_buffer.addAfter( m_writeBuf );
			
			m_writeBuf = t_buffer;
		}
		
		// copy into pointed to buffer
		m_writeBuf.m_buf[m_writeBuf.m_inuse++] = (char) b;
		m_inuse++;
	}
	
	/**
	 * Appends cntToWrite characters from buf starting at offset.
	 */
	public void write( char [] buf, int offset, int cntToWrite )
	{
		// if there is room in the current write buffer copy all there is
		int cnt = Math.min( m_writeBuf.m_buf.length - m_writeBuf.m_inuse, cntToWrite );
		
		if ( cnt > 0 )
		{
			// partial copy
			System.arraycopy( buf, offset, m_writeBuf.m_buf, m_writeBuf.m_inuse, cnt );

			// advance to space for expected buffer
			offset += cnt;
			
			// adjust write buffer in use parameter
			m_writeBuf.m_inuse += cnt;
			
			m_inuse += cnt;

			// adjust count to satisfy
			cntToWrite -= cnt;
		}
		
		// create a new and larger page for the rest of the data
		if ( cntToWrite > 0 )
		{
			// supply a buffer that is at least this page size.
			int sz = ( cntToWrite > m_pageSz ) ? cntToWrite : m_pageSz;
			
			CBuffer t_buffer = new CBuffer( sz );

			System.arraycopy( buf, offset, t_buffer.m_buf, 0, cntToWrite );
			
			t_buffer.m_inuse = cntToWrite;
			
			// Linking happens after filling, but the offset uses only the previous chunk, so the
			// order does not change it.
			t_buffer.addAfter( m_writeBuf );
			
			m_writeBuf = t_buffer;

			m_inuse += cntToWrite;
		}
	}

	/**
	 * 
	 * writeTo -- write the whole buffer content to the destination writer
	 * 
	 * @param out java.io.Writer the previously opened writer to write the internal buffer to ...
	 * 
	 * @throws java.io.IOException on general exceptions/errors
	 * 
	 */
	public void writeTo( Writer out ) throws IOException 
	{
		// start with first buffer on chain
		CBuffer t_buffer = m_allBufs;
		
		// keep looping until the end of chain...
		while ( null != t_buffer )
		{
			// write out all that is in use of current buffer
			out.write( t_buffer.m_buf, 0, t_buffer.m_inuse );		// write only whats been written in the buffers of the chain...
	
			// on to the next buffer ...
			t_buffer = t_buffer.m_next;
		}
	}
	
	/**
	 * Writes up to cntToWrite characters from the current read position
	 * to out; returns the count written, or -1 if none.
	 */
	public int writeTo( Writer out, int cntToWrite ) throws IOException 
	{
		int totalWritten = 0;
		
		for(;;)
		{
			// first check if current buffer can be queried for chars ...
			if ( m_readBuf.m_pos < m_readBuf.m_inuse )
			{
				// min(rq-left in this buffer, buffer rq)
				int cnt = Math.min( m_readBuf.m_inuse-m_readBuf.m_pos, cntToWrite );
				// The read position advances, so this works as a consuming read into the writer.
				out.write( m_readBuf.m_buf, m_readBuf.m_pos, cnt );
				m_readBuf.m_pos += cnt;				// increment position
				totalWritten += cnt;				// adjust total
				cntToWrite -= cnt;					// adjust to read amount
			}

			if ( cntToWrite == 0 || m_readBuf.m_next == null )
				// too bad there is not next so no more available chars
				//
				// or no more reading to do ...
				break;		// end scan here because no more available chars
			
			// continue read as much as possible
			m_readBuf = m_readBuf.m_next;
			m_readBuf.m_pos = 0;		// new buffer reset position
		}
		
		// Returns -1 when nothing was written, including when cntToWrite is 0.
		return ( totalWritten > 0 ) ? totalWritten : g_END_OF_BUFFER;
	}
}
