/*
 * Exercises the in-memory Blob: one-based position search, reading through whole and ranged
 * streams, overwriting through an output stream, truncation, and refusal of calls once freed.
 */
package com.syrorio.rt.sql;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import org.junit.Test;

public class BlobTest
{
	@Test
	public void positionIsOneBased() throws Exception
	{
		Blob blob = new Blob(new byte[] { 7, 1, 2, 3, 1, 2 });
		// Searching {1,2} from position 1 finds it at byte 2. Starting at 3 passes that match and
		// finds the one at byte 5.
		assertEquals(2, blob.position(new byte[] { 1, 2 }, 1));
		assertEquals(5, blob.position(new byte[] { 1, 2 }, 3));
		assertEquals(-1, blob.position(new byte[] { 9 }, 1));
	}

	@Test
	public void matchAtTheLastByteIsFound() throws Exception
	{
		// The pattern sits exactly on the final byte, so the search has to try the last possible
		// start position.
		assertEquals(3, new Blob(new byte[] { 1, 2, 3 }).position(new byte[] { 3 }, 3));
	}

	@Test
	public void streamsReadAndOverwriteTheBytes() throws Exception
	{
		Blob blob = new Blob(new byte[] { 1, 2, 3, 4, 5 });
		InputStream in = blob.getBinaryStream();
		byte[] buf = new byte[8];
		assertEquals(1, in.read());
		// After one byte has been read, the bulk read returns only the four bytes left, not the
		// eight asked for.
		assertEquals(4, in.read(buf, 0, 8));
		assertEquals(-1, in.read(buf, 0, 8));
		in = blob.getBinaryStream(2, 3);
		assertEquals(3, in.read(buf, 0, 8));
		assertArrayEquals(new byte[] { 2, 3, 4 }, java.util.Arrays.copyOf(buf, 3));

		// Writing from position 4 overwrites bytes 4 and 5 in place. The array write takes one
		// byte from offset 1, which is 8.
		OutputStream out = blob.setBinaryStream(4);
		out.write(9);
		out.write(new byte[] { 7, 8 }, 1, 1);
		assertArrayEquals(new byte[] { 1, 2, 3, 9, 8 }, blob.getBytes(1, 5));
		blob.truncate(2);
		assertEquals(2, blob.length());
		blob.free();
		try
		{
			// Once freed, the blob throws SQLException instead of reporting a length.
			blob.length();
			fail("a freed blob has a length");
		}
		catch (SQLException e)
		{
		}
	}
}
