/*
 * Character iterator over an AgoEditBuffer that shows the text with substitutions applied: '_'
 * reads as '0', and in code-editor mode '-' and '.' read as '+'. Indexes run from 0 to the buffer
 * length, and done() returns 0xFFFF past either end.
 */
package com.syrorio.rt.util;

class _EBCI
	implements java.text.CharacterIterator, java.lang.Cloneable {

	_EBCI(AgoEditBuffer eb,boolean codeed) 
	{
		m_eb=eb;
		m_codeeditor=codeed;
	}

	/**
	 * The substitution happens on every read, so the buffer itself is never changed.
	 */
	private char
	getChar() 
	{
		char ch=m_eb.charAt(m_curpos);
		if(m_codeeditor && (ch=='-' || ch=='.'))
			ch='+';
		else if(ch=='_') ch='0';
		return ch;
	}

	private char
	done() 
	{
		return (char)65535;
	}

	public char 
	first() 
	{
		m_curpos = 0;
		if (m_eb.length()==0)
			return done();
		return getChar();
	}

	public char 
	last() 
	{
		m_curpos = m_eb.length();
		return previous();
	}

	public char 
	current() 
	{
		if(m_curpos >= m_eb.length())
			return done();
		return getChar();
	}

	public char 
	next() 
	{
		if (++m_curpos >= m_eb.length())
			return done();
		return getChar();
	}

	public char 
	previous() 
	{
		if (m_curpos==0) return done();
		m_curpos--;
		if (m_curpos >= m_eb.length())
			return done();
		return getChar();
	}

	public char 
	setIndex(int position) 
	{
		if (position >= 0 && position < m_eb.length()) {
			m_curpos = position;
			return getChar();
		}
		else
			throw new IllegalArgumentException();
	}

	public int 
	getBeginIndex() 
	{
		return 0;
	}

	public int 
	getEndIndex() 
	{
		return m_eb.length();
	}

	public int 
	getIndex() 
	{
		return m_curpos;
	}

	public Object 
	clone() 
	{
		try {
			return super.clone();
		} catch(CloneNotSupportedException cnse) {
			return null;
		}
	}

	private transient AgoEditBuffer m_eb;
	private transient int m_curpos;
	private transient boolean m_codeeditor;
}
