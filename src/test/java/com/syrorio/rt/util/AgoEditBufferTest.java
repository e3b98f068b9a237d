/*
 * Checks text edits on AgoEditBuffer, including reading text with CRLF line ends, unescaping and
 * argument substitution, and checks bracket matching with StringMisc.findMatchingChar.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.*;

import java.io.StringReader;
import org.junit.Test;

/** Text edits on the gap buffer, and the bracket matching beside it. */
public class AgoEditBufferTest
{
	@Test
	public void insertsTheLogicalTextOfAnotherBuffer()
	{
		AgoEditBuffer other = new AgoEditBuffer("hello world");
		// munge must copy logical characters around the moved gap: offset 1, length 5 of "Xhello
		// world" is "hello".
		other.insert(0, "X");   // the gap now lies inside "Xhello world"
		AgoEditBuffer buf = new AgoEditBuffer("[]");
		buf.munge(1, 0, other, 1, 5);
		assertEquals("[hello]", buf.toString());
	}

	@Test
	public void crlfSplitAcrossReadChunksStaysOneLineFeed() throws Exception
	{
		StringBuilder text = new StringBuilder();
		// 511 letters put the '\r' at index 511 and the '\n' at index 512.
		for (int i = 0; i < 511; i++)
			text.append('a');
		AgoEditBuffer buf = new AgoEditBuffer();
		// 513 is 511 letters plus one line feed plus 'b'; the '\r' is dropped.
		assertEquals(513, buf.insertFromReader(new StringReader(text + "\r\nb"), 0));
		assertEquals(text + "\nb", buf.toString());
	}

	@Test
	public void escapesAndArgumentsAtTheEndOfTheText()
	{
		AgoEditBuffer buf = new AgoEditBuffer("a\\u0041b\\");
		buf.uniUnescape();
		assertEquals("aAb", buf.toString());

		buf = new AgoEditBuffer("%0% and %1%");
		buf.translateBufferEx(new Object[] { "x" });
		// %0% becomes the quoted argument; %1% has no argument and is removed.
		assertEquals("\"x\" and ", buf.toString());
		buf = new AgoEditBuffer("a %0%");
		buf.translateBufferEx(null);
		assertEquals("a ", buf.toString());
	}

	@Test
	public void findsTheBracketThatBalancesTheOneAtTheStart()
	{
		assertEquals(5, StringMisc.findMatchingChar("(a(b))", 0, '('));
		assertEquals(0, StringMisc.findMatchingChar("(a(b))", 5, ')'));
		assertEquals(-1, StringMisc.findMatchingChar("(a(b)", 0, '('));
	}
}
