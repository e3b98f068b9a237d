package com.syrorio.rt.sql;

import static org.junit.Assert.*;

import org.junit.Test;

public class BlobTest
{
	@Test
	public void positionIsOneBased() throws Exception
	{
		Blob blob = new Blob(new byte[] { 7, 1, 2, 3, 1, 2 });
		assertEquals(2, blob.position(new byte[] { 1, 2 }, 1));
		assertEquals(5, blob.position(new byte[] { 1, 2 }, 3));
		assertEquals(-1, blob.position(new byte[] { 9 }, 1));
	}

	@Test
	public void matchAtTheLastByteIsFound() throws Exception
	{
		assertEquals(3, new Blob(new byte[] { 1, 2, 3 }).position(new byte[] { 3 }, 3));
	}
}

