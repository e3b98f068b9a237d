package com.syrorio.rt.util;

/** 
 * @exclude 
 * Buffer - One byte array chunk of a chain of buffers.
 *
 */
final class Buffer {

	// buffer chain
	Buffer m_next;
	byte[] m_buf;
	// number of bytes in
	// the buffer that are
	// in use
	int m_inuse;
	// the current position
	// to read from in the
	// buffer - m_pos based
	// on -this- Buffer
	int m_pos;
	// offset is position of this buffer
	// within the whole chain
	// (just an optimization)
	int m_offset;
	
	Buffer(int bytesize) {
		m_buf = new byte[bytesize];
		m_inuse = 0;
		m_pos = 0;
		m_offset = 0;
		m_next = null;
	}
	
	/**
	 * The array is used directly, not copied, and counts as fully in use.
	 */
	Buffer(byte[] buf) {
		m_buf = buf;
		m_inuse = buf.length;
		m_pos = 0;
		m_offset = 0;
		m_next = null;
	}

	void addAfter(Buffer b) {
		b.m_next = this;
		// Offset is the chain position of the first byte here; it is right only while the previous
		// buffer takes no more bytes.
		m_offset = b.m_offset+b.m_inuse;		// this is only valid if "this" becomes the last buffer in the chain...
	}
	
	void resetPos() {
		m_pos = 0;
	}
	
	void reset() {
		m_inuse = 0;
		m_pos = 0;
		m_offset = 0;
		m_next = null;
	}
	
}
