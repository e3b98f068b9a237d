package com.syrorio.rt.util;

/** 
 * @exclude 
 * CBuffer - One character array chunk of a chain of buffers.
 * 
 * The difference between Buffer and CBuffer is that this
 * class only deals with character arrays instead of byte
 * arrays.
 * 
 * @see Buffer
 */
final class CBuffer
{
	// buffer chain
	CBuffer m_next;
	char [] m_buf;
	// number of chars in
	// the buffer that are
	// in use
	int m_inuse;
	// the current position
	// to read from in the
	// buffer - m_pos based
	// on -this- CBuffer
	int m_pos;
	// offset is position of this buffer
	// within the whole chain
	// (just an optimization)
	int m_offset;
	
	CBuffer( int charsize )
	{
		m_buf = new char[charsize];
		m_inuse = 0;
		m_pos = 0;
		m_offset = 0;
		m_next = null;
	}
	
	CBuffer( char [] buf )
	{
		m_buf = buf;
		// The array is shared, not copied, and all of it counts as content.
		m_inuse = buf.length;
		m_pos = 0;
		m_offset = 0;
		m_next = null;
	}

	void addAfter( CBuffer b )
	{
		b.m_next = this;
		// Same rule as Buffer.addAfter: the offset holds only while the previous buffer stays
		// unchanged in size.
		m_offset = b.m_offset + b.m_inuse;		// this is only valid if "this" becomes the last buffer in the chain...
	}
	
	void resetPos() 
	{
		m_pos = 0;
	}
	
	void reset() 
	{
		m_inuse = 0;
		m_pos = 0;
		m_offset = 0;
		m_next = null;
	}
	
	boolean isISO_8859_1()
	{
		boolean isISO_8859_1 = true;
		
		for( int i = 0 ; i < m_inuse ; i++ )
		{
			char c = m_buf[ i ];
			
			// Characters above 0xff and the range 0x80 to 0x9f both fail; for example 0x85 fails
			// while 0xe9 passes.
			if ( c > 0xff || 0x80 <= c && c <= 0x9f )
			{
				isISO_8859_1 = false;
				break;
			}
		}
		
		return isISO_8859_1;
	}
}
