package com.syrorio.rt.util;

import java.io.PrintStream;

public class AgByteFormatter 
{
	private PrintStream	m_ps;
	private int			m_maxLen;
	private int			m_chunkSize;
	private boolean		m_includeHex;
	private byte[]		m_label = new byte[0];
		
	/**
	 * Writes bytes as lines of a label, optional hex digits and printable characters, each line
	 * covering m_chunkSize bytes.
	 */
	public AgByteFormatter(PrintStream ps, int maxLen, int chunkSize, boolean includeHex, String label)
	{
		m_ps = ps;

		m_maxLen = maxLen;

		// Chunk size must be 16 minimum and no more than the maximum length.
		if (chunkSize <= 0)
		{
			// With chunkSize zero or less, 16 is used with hex and 64 without; any other value
			// below 16 is raised to 16.
			m_chunkSize = includeHex ? 16 : 64;   // pick something reasonable
		}
		else
		{
			m_chunkSize = chunkSize < 16 ? 16 : chunkSize;
		}

		if (m_chunkSize > m_maxLen)
		{
			// This cap can bring the chunk size under 16 again; a maxLen of zero or less gives a
			// chunk size that can stop the loop below from moving forward.
			m_chunkSize = m_maxLen;
		}

		m_includeHex = includeHex;
		if (label != null)
		{
			m_label = label.getBytes();
		}
	}

	public void format(byte[] bytes, int off, int len)
	{
		if (bytes == null || m_ps == null)
		{
			return;
		}

		if (len > m_maxLen)
		{
			len = m_maxLen;
		}

		if (len > bytes.length - off)
		{
			len = bytes.length - off;
		}

		// Room for the label, a space, the bracketed characters of one chunk,
		// and a carriage return and linefeed.
		int bufsize = m_label.length + m_chunkSize + 5;
		if (m_includeHex)
		{
			// Hex output takes two digits per byte, plus two brackets and a space.
			bufsize += (2 * m_chunkSize) + 3;
		}

		byte[] buf = new byte[bufsize];

		// Index through output buffer
		int index = 0;
		
		// Output print position 
		int hexBeginIndex = 0;
		int	charBeginIndex = 0;

		// Write out the label.
		for (int i = 0; i < m_label.length; ++i)
		{
			buf[index++] = m_label[i];
		}

		// place a white space after the label.
		buf[index++] = ' ';
		
		if (m_includeHex)
		{
			// Hex start marker, room for the hex digits, end marker and space
			buf[index++] = '['; 
			hexBeginIndex = index;				// Reserve two places for each byte
			index += 2 * m_chunkSize;
			buf[index++] = ']'; buf[index++] = ' ';
		}
		
		// open bracket, room for the string characters, close bracket, carriage return, linefeed.
		buf[index++] = '['; 
		charBeginIndex = index;
		index += m_chunkSize;
		buf[index++] = ']'; buf[index++] = '\r'; buf[index++] = '\n';
		
		
		byte theByte;
		int jHex, tempInt;

		for (int i = 0; i < len; i += m_chunkSize)
		{
			// Get Hex and Char ready to print 
			int chunkHexIndex = hexBeginIndex;
			int chunkCharIndex = charBeginIndex;

			for (int j = 0; j < m_chunkSize; ++j)
			{
				// A last partial chunk is filled with blanks so every line has the same length and
				// brackets.
				if ((i + j) >= len)
				{
					// Beyond the end, write out blanks
					if (m_includeHex)
					{
						buf[chunkHexIndex++] = ' ';		// two characters for each byte.
						buf[chunkHexIndex++] = ' ';
					}
					
					buf[chunkCharIndex++] = ' ';	// One char for char display
				}
				else
				{
					theByte = bytes[off + i + j];
					if (m_includeHex)
					{
						jHex = 0x00ff & theByte;
		
						tempInt = (jHex & 0xf0) >> 4;
						if (tempInt < 10)
							tempInt += '0';
						else
							tempInt += ('A' - 10);
		
						buf[chunkHexIndex++] = (byte)tempInt;
		
						tempInt = (jHex & 0x0f);
						if (tempInt < 10)
							tempInt += '0';
						else
							tempInt += ('A' - 10);
		
						buf[chunkHexIndex++] = (byte)tempInt;
					}

					// Only printable ASCII is shown; other bytes, including negative ones, print
					// as '.'.
					if (theByte >= 0x20 && theByte <= 0x7e)
						buf[chunkCharIndex++] = theByte;
					else
						buf[chunkCharIndex++] = (byte)'.';
				}
			} 
			
			// sync so the lines are not mixed with another thread writing to the stream
			synchronized (m_ps)
			{
				// The whole line buffer is written each time, so a short last line is padded with
				// blanks and not cut off.
				m_ps.write(buf, 0, bufsize);
			}
		} 
	}  
}
