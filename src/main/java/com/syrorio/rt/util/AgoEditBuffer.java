/*
 * Holds editable text in a gap buffer: a char array whose unused slots form one movable gap, so
 * edits near the last edit point move few characters. Most edits call munge, and single-character
 * and reader inserts call preMunge directly; preMunge checks bounds, moves the gap to the edit
 * position with openAt, lets deleted characters fall into the gap, grows the array if the gap is
 * too small and claims gap slots for the new text. Readers either map logical indexes around the
 * gap or first call squish, which moves the gap to the logical end so the text sits contiguously
 * from m_data[0]. Searching, escaping, Unicode escaping and %-argument substitution are built on
 * these steps.
 */
package com.syrorio.rt.util;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.CharacterIterator;

/**A general string munging buffer class for buffer editing
<p>
Covers much of what StringBuffer does, plus searching, replacing,
escaping and argument translation, on top of a gap buffer.

*/
public class AgoEditBuffer
{
    /**
     * Logical index i is stored at m_data[i] when i is below m_gapstart, and at m_data[i +
     * (m_gapend - m_gapstart)] otherwise.
     */
    private char[]  m_data;      		// buffer data
    private int		m_count;		    // count of characters:logical buffer length
    private int		m_gapstart;         // start of gap:first free location
    private int		m_gapend;      		// one beyond end of gap
    private int 	m_increment;		// size increment

    /**
     * Position sentinel that preMunge turns into m_count, meaning the current end; appends using
     * it skip the bounds checks.
     */
    private static final int OFFSET_APPEND = -1;
    
	private static final int DEFAULT_SIZE_INCREMENT = 512;
	/**
	 * Length of a Unicode escape: a backslash, 'u' and four hex digits.
	 */
	private static final int UNIESC_LEN = 6;

    public AgoEditBuffer() 
    {
       this( DEFAULT_SIZE_INCREMENT );
    }

    public AgoEditBuffer(String s) 
    {
        this(s.length());
        insert(0, s);
    }

    public AgoEditBuffer(int increment) 
    {
    	if( increment <= 0 )
    		m_increment = DEFAULT_SIZE_INCREMENT;
    	else
    		m_increment = increment;
    		
        // The initial array length is the increment, so the whole array starts as the gap.
        m_gapend = increment;
        m_data = new char[m_gapend ];
        m_count = 0;
        m_gapstart = 0;
    }

	private int getRoundedSize( int size )
	{
		// Rounds up to the next multiple of the increment strictly above size; with increment 512,
		// size 522 gives 512 * (1 + 1) = 1024, and size 512 also gives 1024.
		return m_increment * (1 + size / m_increment );
	}
	
    // String interface ----------------------------------------------------------------

	public int length()
	{
		return m_count;
	}
	
	public String toString()
	{
		// The text is copied straight out of m_data, so the gap must first be moved behind the
		// last character.
		squish();
		return new String( m_data, 0, m_count );
	}

	public String toString( int start, int len )
	{
		// After squish, start and len are used as raw array offsets with no check beyond what the
		// String constructor performs.
		squish();
		return new String( m_data, start, len );
	}
	
	public CharacterIterator getCharacterIterator( boolean bAsSQL92 )
	{
		return new _EBCI( this, bAsSQL92 );
	}

    public char charAt(int idx) 
    {
        if( (idx < 0) || (idx >= m_count) ) 
            throw new StringIndexOutOfBoundsException(idx);
        
        // Indexes at or past the gap start are shifted by the gap length to skip the unused slots.
        if( idx < m_gapstart ) 
           return m_data[idx];
		else 
			return m_data[idx +(m_gapend - m_gapstart)];
    }

    public void setCharAt(int idx, char ch) 
    {
        if((idx < 0) || (idx >= m_count) )
            throw new StringIndexOutOfBoundsException(idx);

        if(idx < m_gapstart) 
            m_data[idx] = ch;
		else 
			m_data[idx + (m_gapend - m_gapstart)] = ch;

    }

	// *** Quiet version of charAt()
    private char charAtQ(int idx) 
    {
        // Performs no bounds check; callers keep idx below m_count.
        if(idx < m_gapstart) 
            return m_data[idx];
		else 
			return m_data[idx +(m_gapend - m_gapstart)];
    }

	
    /**
     * Copies count characters starting at logical srcIdx without a bounds check: first the part
     * before the gap, then the rest from after the gap. With gap 4..10, srcIdx 2 and count 5, two
     * characters come from m_data[2..4) and three from m_data[10..13).
     */
    public void getChars(char ary[], int dstIdx, int srcIdx, int count) 
    {
        if(srcIdx < m_gapstart) 
        {
            int gc = Math.min(count, m_gapstart - srcIdx);
            System.arraycopy(m_data, srcIdx, ary, dstIdx, gc);
            dstIdx += gc;
            count -= gc;
        }
        if(count > 0) 
        {
            // skip the part of the post-gap data that lies before srcIdx
            System.arraycopy(m_data, m_gapend + Math.max(0, srcIdx - m_gapstart), ary, dstIdx, count);
        }
    }

	public char[] getChars( int start, int count )
    {
       // Returns null, not an empty array, when count is zero; munge with a zero length never
       // reads the array, so copying from another buffer still works.
       if( 0 == count )
		    return null;
		    
       if( (start < 0) || (start+count > m_count) )
           throw new StringIndexOutOfBoundsException(start);
           
    	char[] ary = new char[count];
        getChars(ary, 0, start, count);
        
       return ary;
    }

    public String substring( int start ) 
    {
        return substring(start, m_count);
    }

	public String substring( int start, int end )
	{
    	// Moving the gap to end makes logical indexes 0..end match array indexes, so the
    	// characters can be read directly.
    	openAt(end, 0);
        return new String(m_data, start, end-start);
	}
	
	public AgoEditBuffer reset( String str )
	{
		return munge(0,m_count, str);
	}

    /*
     * Truncates the buffer, or pads it with null characters, to the given length.
     */
    
    public void setLength( int count )
    {
    	if( count < 0 )
			return;

		// Truncation just lowers m_count; padding appends one null character at a time after
		// ensureCapacity has made room.
		squish();

		if( count <= m_count )
			m_count = count;
		else	// count > m_count, grow buffer and null extra data
		{
			ensureCapacity(count);
			while( m_count < count )
				append( '\0' );
		}
    }

    // String manipulation/buffer mutation interface ---------------------------------
    public AgoEditBuffer insert(int idx, String s) 
    {
		return munge( idx, 0, s );
    }
    
    public AgoEditBuffer insert( int idx, boolean b ) 
    {
		return munge( idx, 0, String.valueOf(b) );
	}

	public AgoEditBuffer insert( int idx, char c ) 
    {
		// preMunge claims one gap slot at idx and returns where to write it.
		idx = preMunge( idx, 1, 0 );
		m_data[idx] = c;
		return this;
	}

	public AgoEditBuffer insert( int idx, int i ) 
    {
		return munge( idx, 0, String.valueOf(i) );
	}

	public AgoEditBuffer insert( int idx, long l )
    {
		return munge( idx, 0, String.valueOf(l) );
	}

	public AgoEditBuffer insert( int idx, float f ) 
    {
		return munge( idx, 0, String.valueOf(f) );
	}

	public AgoEditBuffer insert( int idx, double d )
	{
		return munge( idx, 0, String.valueOf(d) );
	}

    public AgoEditBuffer append(String s) 
    {
        return munge( OFFSET_APPEND, 0, s );
    }

    public AgoEditBuffer append(boolean b) 
    {
		return munge( OFFSET_APPEND, 0, String.valueOf(b) );
	}

	public AgoEditBuffer append( char c )
    {
		int idx = preMunge( OFFSET_APPEND, 1, 0 );
		m_data[idx] = c;
		return this;
	}

	public AgoEditBuffer append(int i) 
    {
		return munge( OFFSET_APPEND, 0, String.valueOf(i) );
	}

	public AgoEditBuffer append( long l ) 
    {
		return munge( OFFSET_APPEND, 0, String.valueOf(l) );
	}

	public AgoEditBuffer append( float f )
    {
        return munge( OFFSET_APPEND, 0, String.valueOf(f) );
	}

	public AgoEditBuffer append( double d )
	{
		return munge( OFFSET_APPEND, 0, String.valueOf(d) );
	}

	public AgoEditBuffer appendln( String s )
    {
		munge( OFFSET_APPEND, 0, s );
		return munge( OFFSET_APPEND, 0, "\n" );
	} 
	
	public AgoEditBuffer appendln()
    {
		return munge( OFFSET_APPEND, 0, "\n" );
	}

	public AgoEditBuffer delete( int start, int count )
	{
		return munge( start, count, null );
	}

    public void writeChars(Writer writer) throws IOException
	{
		writeChars( writer,	0, m_count );
	}

    public void writeChars(Writer writer, int start, int num) throws IOException
	{
		// Moves the gap to start + num so the requested range is contiguous and bounds-checked
		// before it is written.
		preMunge( start +num, 0,0 );
		writer.write( m_data, start, num );
	}

    public int insertFromReader(Reader reader, int start) throws IOException
	{
		final int size = 512;
		int bytesRead = 0;
		int n;
		
		// Stops when a chunk reads nothing; line terminators are fixed once over the whole
		// insertion, so the total can be less than the characters read.
		while( (n = insertFromReader(reader, start, size)) >= 0 )
		{
			start += n;
			bytesRead += n;
		}

		// start - bytesRead is where the insertion began; the return value is the insertion's
		// length after line terminators are fixed.
		return fixLineTerminators( start -bytesRead, bytesRead );
	}

    private int insertFromReader(Reader reader, int start, int size) throws IOException
	{
		// Reserves size slots at start in advance, then fills them from the reader until they are
		// full or the reader reports end of stream.
		int pos = preMunge( start, size, 0 );
		
		int bytesReadTotal = 0;
		int bytesRead = 0;
		
		do
		{
			bytesRead = reader.read( m_data, pos, size -bytesReadTotal );
			if( -1 == bytesRead )
				break;
			else
			{
				bytesReadTotal += bytesRead;
				pos += bytesRead;
			}
		}
		while( bytesReadTotal < size );

		// Unfilled reserved slots are handed back to the gap; reading 200 of 512 reserves 312 too
		// many, so both counters drop by 312.
		m_count -= size -bytesReadTotal;
		m_gapstart -= size -bytesReadTotal;

		// Returns -1 only when nothing was read, which ends the loop in the public
		// insertFromReader.
		if( 0 == bytesReadTotal )
			return -1;
		else
			return bytesReadTotal;
	}

    // Normalizes line terminators in the given range: \r\n pairs lose their \r,
    // and a lone \r becomes \n. Returns the new length of the range.
    public int fixLineTerminators( int offset, int count )
    {
		// *** Call openAt() to put the gap at the end of the current insertion.
	    // *** This must be executed here, set the range variables and then the
	    // *** array below will shrink in length, but the range will still be valid,
	    // *** letting us just set gap start to crunch out the bad data.

		openAt( (offset +count), 0 );

		// *** Now, fix up the insertion
		int m_gapstartOld = m_gapstart;

		// Compacts in place: idx reads the old characters and m_gapstart is the write position,
		// which never passes idx. For example "a\r\nb\r" (5 chars) becomes "a\nb\n" and 4 is
		// returned.
		int idx = offset;
		m_gapstart = offset;	// reuse m_gapstart, we'll set it below.

		while( idx < m_gapstartOld )
		{
			char ch = m_data[idx++];
			
			if( ch == '\r' )
			{
				// A \r at the end of the range has no following \n to check, so it becomes \n;
				// insertFromReader therefore fixes the whole insertion at once.
				if( (idx == m_gapstartOld) || (m_data[idx] != '\n') )
					ch = '\n';	// Only expecting DOS (\r\n pairs), convert to \n
				else
					continue;	// Drop the \r
			}
	
			m_data[ m_gapstart++ ] = ch;
		}

		// *** m_gapstart now 1 past last character re-setup above
		m_count -= (m_gapstartOld -m_gapstart);
		return m_gapstart -offset;
	}

 	// String manipulation/buffer mutation interface on Strings/char `Strings `-------
	public AgoEditBuffer munge( int pos, int delMax, String insStr )
    {
        // A null insStr inserts nothing, so munge(pos, n, null) is a pure delete of n characters.
        int insLen = ((null==insStr) ? 0 : insStr.length());
        pos = preMunge( pos, insLen, delMax);
        if( 0 != insLen )
        {
	       	insStr.getChars(0, insLen, m_data, pos);
		}

        return this;
    }

	public AgoEditBuffer munge( int pos, int delMax, char[] insAry, int insOffset, int insLen )
    {
        pos = preMunge( pos, insLen, delMax );
        if( 0 != insLen )
        {
    	   	System.arraycopy( insAry, insOffset, m_data, pos, insLen);
		}
        return this;
    }
    
    public AgoEditBuffer munge( int pos, int delMax, AgoEditBuffer other, int insOffset, int insLen)
    {
		// Checks only the upper end of the source range; the characters are copied out first so
		// the source can be this same buffer.
		if( (insOffset +insLen ) > other.m_count )
            throw new StringIndexOutOfBoundsException((insOffset+insLen));
        else
		    return munge( pos, delMax, other.getChars( insOffset, insLen ), 0, insLen );
    }

    private int preMunge( int pos, int insLen, int delMax )
    {
        
        if( pos == OFFSET_APPEND ) 
            pos = m_count;
		else
		{
			// A negative delete count, or a delete range running past the logical end, raises
			// StringIndexOutOfBoundsException.
			if( delMax < 0 )
				throw new StringIndexOutOfBoundsException(delMax);
			else if( (pos +delMax) > m_count )
				throw new StringIndexOutOfBoundsException((pos + delMax));
		}

        openAt( pos, delMax);
        if( insLen > 0 ) 
        {
            int gs = insLen;
            int ge = m_gapend;
            // gc is the free gap size minus insLen; when it is negative the array grows by at
            // least the shortfall.
            int gc = ge - (gs + m_gapstart);
            if( gc < 0)
                growBuffer(-gc);

        }
        // The returned pos is the first of insLen claimed slots; the caller must fill them, since
        // they still hold whatever the gap contained.
        m_count += insLen;
        m_gapstart += insLen;
        
        return pos;
    }

    private void openAt(int pos, int delMax) 
    {
        if( delMax > 0 )
        {
            m_count -= delMax;
            // When the delete range touches the gap, the deleted characters on both sides are
            // taken into the gap with no copying. With gap 5..10, pos 3 and delMax 4, gapend
            // becomes 12 and gapstart 3.
            if( (pos <= m_gapstart) && (pos+delMax >= m_gapstart) )
            {
                m_gapend += delMax - (m_gapstart - pos);
                m_gapstart = pos;
                return;
            }
        }

        if(pos != m_gapstart) 
        {
            // Gap moves left: the delta characters between the end of the deleted range and the
            // old gap are copied just below the new gap end, and the deleted characters stay
            // inside the gap. With gap 8..12, pos 2 and delMax 3, chars at 5..8 move to 9..12 and
            // the gap becomes 2..9.
            if(pos < m_gapstart) 
            {
                int delta = (m_gapstart - (pos +delMax));
                m_gapend -= delta;
                m_gapstart = pos;
                System.arraycopy(m_data, m_gapstart + delMax, m_data, m_gapend, delta);
            } 
            else 
            {
                // Gap moves right: the delta characters stored just after the gap are copied down
                // to the old gap start, and the gap end also skips delMax deleted characters.
                int delta = pos - m_gapstart;
                System.arraycopy(m_data, m_gapend, m_data, m_gapstart, delta);
                m_gapend += (delta + delMax);
                m_gapstart = pos;
            }
        }
    }
    
    // com.syrorio.rt.util specific buffer interface --------------------------------------------------
	public char[] getBuffer()
	{
		squish();
		return m_data;
	}

    private void squish()
    {
    	// Moving the gap to the logical end leaves m_data[0..m_count) as the whole text; getBuffer
    	// and the search methods depend on this.
    	openAt(m_count, 0);
    }

	public void ensureCapacity( int minCapacity )
    {
         // growBuffer treats its argument as extra room, so the array grows by at least
         // minCapacity beyond its current length.
         if( minCapacity > m_data.length )
             growBuffer( minCapacity );
    }
    
    private void growBuffer(int newSize) 
    {
        int oldSize =  m_data.length; // actual array buffer length
        // The argument is the extra room needed; the new total is rounded up by getRoundedSize.
        newSize = getRoundedSize( oldSize + newSize); // normalize the new size
        if(newSize > oldSize) 
        {
            // Text before the gap keeps its position and text after it moves to the end of the new
            // array, so all added room goes into the gap.
            int after = oldSize - m_gapend;
            char[] tmpAry = new char[newSize];
            if(m_gapstart > 0) 
                System.arraycopy(m_data, 0, tmpAry, 0, m_gapstart);
            int newge = newSize - after;
            if(after > 0) 
                System.arraycopy(m_data, m_gapend, tmpAry, newge, after);
            m_gapend = newge;
            m_data = tmpAry;
        }
    }

	// *** Logic functions ***
    public boolean isWhitespace( int start,int end )
    {
		for( int i=start; i < end; i++)
		{
			if( !Character.isWhitespace(charAt(i)) )
				return false;
		}
		return true;
    }

    public int compareTo(String match, int offset)
    {
        int matchLen = match.length(); 
        char curChar, matchChar;
        
        // Returns -1 when the match would run past the end; otherwise compares character by
        // character from offset, like String ordering but only over match's length.
        if( (offset+matchLen) > length() )
            return -1;  // no match possible due to length
        
        for( int i=0; i < matchLen;i++ )
        {
            curChar = charAt(i+offset);
            matchChar = match.charAt( i );
            
            if( curChar < matchChar)
                return -1;
            
            if( curChar > matchChar)
                return 1;
        }
        
        return 0;
    }
    
    // *** Searching methods ***
	// *** Index functions ***
	public int indexOf( int ch, int strt )
	{
		squish();
		
		char[] ary = m_data;
		for( int idx= strt; idx < m_count; idx++ )
        {
           if( ary[idx] == ch )
	           return idx;
        }

		return -1;
    }

	// *** Index functions ***

	public int indexOf( String match, int strt )
	{
		squish();
		
		char[] ary = m_data;
		int matchLen = match.length();
		int idx = strt; 
		
		// Empty match returns strt when strt is no greater than m_count; the last start tried is
		// m_count - matchLen, so no read passes the text.
		for( int idx2,endvar=m_count-matchLen; idx<=endvar; idx++)
        {
        	boolean skip = false;
        	for( idx2 = 0; idx2<matchLen; idx2++)
            {
               if( ary[idx +idx2] != match.charAt(idx2) )
               {
	               skip = true;
	               break;
			   }
           }
           
           if( skip )
	           continue;
	        return idx;
        }

		return -1;
    }

	// *** Index functions ***
	public int indexOf( String match, int strt, boolean bExactMatch )
	{
		if( bExactMatch )
			return indexOf( match, strt );
		else
		{
			squish();
		
			char[] ary = m_data;
			int matchLen = match.length();
			int idx = strt; 
			
	    	// The pattern is uppercased once; each buffer character is uppercased while comparing.
	    	char[] match_upper = new char[matchLen];
			match.getChars(0, matchLen, match_upper, 0);
			for( int i1=0; i1 < match_upper.length; i1++ )
				match_upper[i1] =  Character.toUpperCase(match_upper[i1]);

			for( int idx2,endvar=m_count-matchLen; idx<=endvar; idx++)
	        {
	        	boolean skip = false;
	        	for( idx2 = 0; idx2<matchLen; idx2++)
	            {
	               if( Character.toUpperCase(ary[idx +idx2]) != match_upper[idx2] )
	               {
		               skip = true;
		               break;
				   }
	           }
	           
	           if( skip )
		           continue;
		        return idx;
	        }

			return -1;
		}
    }
    
	public int lastIndexOf( String match, int strt )
	{
		squish();

		char[] ary = m_data;
		int matchLen = match.length();
        
        // Clamping keeps idx + matchLen within the text, so the backward scan starts at the last
        // place a full match fits.
        strt = Math.min( strt, m_count-matchLen );

		for( int idx = strt; idx >= 0; idx-- )
        {
	    	boolean skip = false;
        
        	for( int idx2=0; idx2 < matchLen; idx2++ )
            {
               if( ary[idx +idx2] != match.charAt(idx2) )
               {
	               skip = true;
	               break;
			   }
           }
           
           if( skip )
	            continue;
	        return idx;
        }
        
        return -1;
    }

	// *** Index functions ***
	public int lastIndexOf( String match, int strt, boolean bExactMatch )
	{
		if( bExactMatch )
			return lastIndexOf( match, strt );
		else
		{
			squish();
		
			char[] ary = m_data;
			int matchLen = match.length();
        
	        strt = Math.min( strt, m_count-matchLen );

	    	char[] match_upper = new char[matchLen];
			match.getChars(0, matchLen, match_upper, 0);
			for( int i1=0; i1 < match_upper.length; i1++ )
				match_upper[i1] =  Character.toUpperCase(match_upper[i1]);

			for( int idx = strt; idx >= 0; idx-- )
	        {
		    	boolean skip = false;
	        
		    	for( int idx2=0; idx2 < matchLen; idx2++ )
	            {
	                if( Character.toUpperCase(ary[idx +idx2]) != match_upper[idx2] )
	                {
		                skip = true;
		                break;
				    }
	            }
	           
	           if( skip )
		            continue;
		        return idx;
	        }
        
	        return -1;
		}
    }
    
    // *** Replace functions ***
    public void replace( int start, int end, String str )
    {
    	int numChars = end - start;
    	
    	// A null str deletes end - start characters, end == -1 inserts without deleting, and
    	// anything else replaces the range start..end.
    	if( null == str )
    	{
        	if( numChars > 0 )
        		delete( start, numChars );
    	}
    	else
        if( end == -1 )   // insert
            insert( start, str );
	      else
            munge( start, numChars, str );   // replace
    }
    
    public void replace( String old, String str )
    {
    	int end;
    	int start = 0;
        int oLen = old.length();
        int sLen = str.length();
        while( -1 != (end = indexOf(old, start)) )
        {
			munge( end, oLen, str );	// replace
            // The search resumes after the inserted text, so text inside a replacement is never
            // matched again; replacing "a" with "aa" in "aa" gives "aaaa".
            start = end +sLen;
        }
    }

    public void replaceIgnoreCase( String old, String str )
    {
    	int end;
    	int start = 0;
        int oLen = old.length();
        int sLen = str.length();
        while( -1 != (end = indexOf(old, start, false)) )
        {
			munge( end, oLen, str );	// replace
            start = end +sLen;
        }
    }

    // Replaces only occurrences not bordered by a letter or a character of ISNotValidAlphaSet
    public void replace( String old, String str, String ISNotValidAlphaSet )
    {
        int oLen = old.length();
        int sLen = str.length();
        int strt = 0;
        while(-1 != (strt = indexOf(old, strt)) )
        {
        	char ch;
            // A match counts only if the character before it, or the start of the text, and the
            // character after it, or the end of the text, are neither letters nor in
            // ISNotValidAlphaSet; with set "_", "id" in "id_x" is skipped.
            if( ((strt == 0) ||
				    (!Character.isLetter( ch=charAt(strt-1) )) &&
					 (-1 == ISNotValidAlphaSet.indexOf(ch))) &&
				 ((strt+oLen == length()) ||
				    (!Character.isLetter( ch=charAt(strt+oLen) )) &&
					 (-1 == ISNotValidAlphaSet.indexOf(ch))) )
			{
				munge( strt, oLen, str );	// replace
				strt += sLen;
			}
			else
            	strt++;
        }
    }

    // *** Other functions ***
    public AgoEditBuffer reverse()
    {
    	// Swaps from both ends inward over the contiguous text; the middle character of an odd
    	// length stays in place.
    	squish();
    	
        char[] data = m_data;
        int end = m_count -1;
        int start= 0;
		
        while( start < end )
        {
            char ch = data[start];
			data[start++] = data[end];
			data[end--] = ch;
        }
        return this;
    }

   // *** Escaping functions
    public void escape( String escTk )
    {
		for(int i=0; i < m_count; i++)
		{
			char ch = charAtQ(i);
			if(  (-1 != escTk.indexOf(ch) ) || ('\\' == ch) )
			{
				// After inserting the backslash, i points at it, and the loop increment then steps
				// past the escaped character; m_count grows, so the loop still reaches the end.
				insert( i++, '\\' );
			}
		}
    }

    public void unescape( String escTk )
    {
		for(int i=0; i < m_count; i++)
		{
			char ch = charAtQ(i);
			if(  '\\' == ch )
			{
				// A trailing lone backslash stops all further unescaping.
				if (i+1 == m_count) return;	// ignore if last char
				ch = charAtQ( i+1 );
				if(  (-1 != escTk.indexOf(ch) ) || ('\\' == ch) )
				{
					// Only the backslash is removed; the loop increment then skips the escaped
					// character, so "\\\\" becomes one backslash.
					delete( i, 1 );
				}
			}
		}
    }
    
    public void uniEscape( String eTks)
    {
    	uniEscape( eTks, false);
    }
    
    public void uniEscape( String eTks, boolean bNonAscii )
    {
        // 0xFF00 selects characters at or above 0x100, 0xFF80 also those from 0x80, which matches
        // chars outside ASCII.
        int bitMask = bNonAscii ? (0xFF80) : (0xFF00);
        char[] unibuf = new char[UNIESC_LEN];
		unibuf[0] = '\\';
		unibuf[1] = 'u';

		for(int i=0; i < m_count; i++)
		{
			char ch = charAtQ(i);
			if( 0 != (ch&bitMask) )
			{
				String hexStr = Integer.toHexString( ch );
				int ulen = hexStr.length();
				int uc = UNIESC_LEN -ulen;
				hexStr.getChars( 0, ulen, unibuf, uc );

				while( uc > 2 )
					unibuf[--uc] = '0';
					
				munge( i, 1, unibuf, 0, UNIESC_LEN );
				// Skips the rest of the six characters just written so the new escape is not
				// scanned again.
				i += (UNIESC_LEN -1);	// sub 1 to compensate for loop++
			}
			else 
			if( (-1 != eTks.indexOf(ch)) || ('\\' == ch) )
			{
				insert( i++, "\\" );
			}
		}
    }

    public void uniUnescape()
    {   	
		for(int i=0; i < m_count; i++)
		{
			char ch = charAtQ(i);
			if( '\\' == ch)
			{
				// Needs 'u' plus four more characters; Integer.parseInt throws
				// NumberFormatException if they are not hex digits.
				if ((i +UNIESC_LEN <= m_count) && ('u' == charAtQ(i+1)))
				{
					int val = Integer.parseInt( substring(i+2,i+UNIESC_LEN), 16 );
					setCharAt( i, (char)val );
					// The decoded character replaces the backslash and the five following
					// characters are removed; the loop then moves past it, so a decoded backslash
					// is not treated as an escape.
					delete( i+1, UNIESC_LEN -1 );
				}
				else // this can't be escaped by uE, ignore it
					delete( i,1 );
			}
		}
    }

    public void translateBuffer(String[] args)
    {
    	int idx = 0;
    	int pos = 0;
		int ArgCount = ((null==args) ? 0 : args.length);

		while (pos < m_count)
		{
			pos = indexOf('%', pos);
			// Stops when no '%' remains or the last character is '%', which has nothing to follow
			// it.
			if (pos < 0 || pos+1 == m_count) break;

		    char nxtCh = charAtQ(pos+1);
		    if ( nxtCh == '%')
		    {
				delete(pos, 1); // replace %% with %
				// pos++ moves past the single '%' that is kept, so it is not read as the start of
				// another token.
				pos++;
		    }
		    else if ( nxtCh <= '9' && nxtCh >= '1')
		    {
		        // Subtracting 49 ('1') makes %1 select args[0] and %9 select args[8]; a missing
		        // argument removes the two-character token.
		        idx = nxtCh-49;
		        
		        String repl = (idx < ArgCount ) ?
		        				args[idx] : null;
				munge( pos, 2, repl );
				if ( null != repl ) // handle scan postion corrections
					pos += (repl.length());
		    }
		    else pos++;
		}
    }

	// *** Translation functions ***

    public void translateBufferEx(Object[] args)
    {
		int argCount = ((null==args) ? 0 : args.length);

		int pos = 0;
	    while (pos < m_count)
	    {
	      	pos = indexOf('%', pos);
			if (pos < 0 || pos+1 == m_count) break;

		    if ( charAt(pos+1) == '%')
		    {
				delete(pos, 1); // replace %% with %
				pos++;
			}
			else
			{
		         // Tokens have the form %n% with a decimal, zero-based index; without a closing
		         // '%' the rest stays unchanged.
		         int sub = indexOf('%',pos+1);
		         // no second token.
		         if (sub < 0 )  break;

		         int subLen = sub -pos +1;
		         int idx = 0;
		         try
                 {
                   // subLen covers both percent signs, so the digits are subLen - 2 characters
                   // starting at pos + 1; a non-number stops all further translation.
                   idx = Integer.parseInt( toString(pos+1, subLen-2));
		         } catch ( NumberFormatException nfe )
				 {
					 return;
				 }

		         Object o = (idx < argCount) ? args[idx] : null;
		         String repl;
		         // Strings and the SQL date and time types are wrapped in double quotes, so args
		         // {"ab"} turn "x=%0%" into x="ab"; null and out-of-range indexes become empty
		         // text.
		         if( (o instanceof String) ||
		             (o instanceof Date) ||
		             (o instanceof Time) ||
		             (o instanceof Timestamp) )
		         {
					repl = "\"" +o +"\"";
				 }
				 else
				 	repl = (null == o) ? "" : o.toString();

				 munge( pos, subLen, repl );
				 pos += (repl.length());	// positioning after repl works.
		     }
        }
    }

}	// end of class
