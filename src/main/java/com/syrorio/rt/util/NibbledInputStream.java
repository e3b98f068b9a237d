package com.syrorio.rt.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that has "nibbled" some of the starting bytes
 * off of it's data source and has the nibbled data available again
 * along with supporting the normal operations of an input stream.
 * This is useful when an input stream has been scanned for a starting
 * token, ie: "<" or "<!DOCTYPE" and you want to read the whole 
 * stream without relying on mark/reset of the underlying stream.
 */
class NibbledInputStream extends FilterInputStream {

    /**
     * Index of the next byte to replay from firstbytes; m_left counts the replayed bytes still to
     * come.
     */
    private int m_index;
    private int m_left;
    
    private byte[] m_firstbytes;

    /**
     * Saved replay position, so reset can rewind into the nibbled bytes as well as the underlying
     * stream.
     */
    private int m_index_mark;
    private int m_left_mark; 
    
    /**
     * Constructs a nibbled input stream sitting on top of the given
     * in stream, and with the given nibbled bytes.  The stream should
     * have already been advanced passed the nibbled bytes.
     */
    NibbledInputStream(InputStream stream, byte[] firstbytes, int left) {
        super(stream);
        m_firstbytes = firstbytes;
        m_left= left;
        m_index = 0;
    }
 
    public int
    read()
        throws IOException
    {
        if (m_left > 0) {
            m_left--;
            return m_firstbytes[m_index++] & 0xff;
        }else{
            return in.read();
        }
    }

    public int
    read(byte[] buf, int off, int len)
        throws IOException
    {
        // Nibbled bytes are served first; the rest of the request, if any, goes to the underlying
        // stream in the same call.
        int min = Math.min(m_left, len);

        for(int k=0; k < min; k++) {
            buf[off++] = m_firstbytes[m_index++];
            m_left--;
        }

        if (len > min) {
            int count = in.read(buf, off, len - min);
            // End of the underlying stream only counts if nothing was read yet
            if (count >= 0) {
                min += count;
            } else if (min == 0) {
                // Only when no nibbled bytes were copied is end of stream reported; otherwise the
                // count already copied is returned.
                min = count;
            }
        }
        
        return min;
    }

    public long
    skip(long n)
        throws IOException
    {
        // m_left is an int, so the smaller of it and n always fits the cast.
        long skipped = (int) Math.min(m_left, n);
        m_index += (int) skipped;
        m_left -= (int) skipped;
        if (n > skipped) {
            skipped += in.skip(n - skipped);
        }
        return skipped;
    }

    public int
    available()
        throws IOException
    {
        return in.available() + m_left;
    }

    public synchronized void
    mark(int readLimit)
    {
        m_index_mark = m_index;
        m_left_mark = m_left;
        // The replay position is only restorable if the underlying stream also supports mark and
        // reset.
        in.mark(readLimit);
    }

    public synchronized void
    reset()
        throws IOException
    {
        m_index = m_index_mark;
        m_left = m_left_mark;
        in.reset();
    }
}
