/*
 * Exercises the in-memory Clob: writers and ASCII streams that overwrite or extend the text,
 * one-based search by string or by another Clob, and reading through character and ASCII streams.
 */
package com.syrorio.rt.sql;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import org.junit.Test;

public class ClobTest
{
	@Test
	public void writesFollowEachOther() throws Exception
	{
		Clob clob = new Clob("123456");
		Writer out = clob.setCharacterStream(1);
		out.write("abc");
		// The second write continues where the first ended, so the writer keeps its own position
		// and does not restart at 1.
		out.write("def");
		assertEquals("abcdef", clob.getSubString(1, 6));
	}

	@Test
	public void writesAtTheEndExtendTheClob() throws Exception
	{
		Clob clob = new Clob("abc");
		// Position 4 is one past the end of abc, so the write appends. The ASCII stream then
		// appends at 7, and its two writes follow each other.
		clob.setCharacterStream(4).write("def");
		OutputStream ascii = clob.setAsciiStream(7);
		ascii.write("gh".getBytes(), 0, 2);
		ascii.write("i".getBytes(), 0, 1);
		assertEquals("abcdefghi", clob.toString());
	}

	@Test
	public void positionIsOneBased() throws Exception
	{
		Clob clob = new Clob("abcabc");
		assertEquals(1, clob.position("a", 1));
		// Searching c from position 4 finds the second c at 6.
		assertEquals(6, clob.position(new Clob("c"), 4));
		assertEquals(-1, clob.position("x", 1));
	}

	@Test
	public void readersAndStreamsCarryTheText() throws Exception
	{
		Clob clob = new Clob("hello world");
		Reader reader = clob.getCharacterStream();
		char[] buf = new char[20];
		assertEquals(11, reader.read(buf, 0, 20));
		assertEquals("hello world", new String(buf, 0, 11));
		assertEquals(-1, reader.read(buf, 0, 20));
		// Position 7 is the w of world, and the length of 5 gives exactly that word.
		reader = clob.getCharacterStream(7, 5);
		assertEquals(5, reader.read(buf, 0, 20));
		assertEquals("world", new String(buf, 0, 5));
		InputStream ascii = clob.getAsciiStream();
		assertEquals('h', ascii.read());
		assertEquals('e', ascii.read());

		OutputStream out = clob.setAsciiStream(7);
		// The word there overwrites world from position 7 with the same length, so the text keeps
		// eleven characters.
		out.write("there".getBytes(), 0, 5);
		assertEquals("hello there", clob.getSubString(1, 11));
		clob.truncate(5);
		assertEquals("hello", clob.toString());
	}
}
