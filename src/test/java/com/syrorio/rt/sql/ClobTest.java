package com.syrorio.rt.sql;

import static org.junit.Assert.*;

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
		out.write("def");
		assertEquals("abcdef", clob.getSubString(1, 6));
	}

	@Test
	public void positionIsOneBased() throws Exception
	{
		Clob clob = new Clob("abcabc");
		assertEquals(1, clob.position("a", 1));
		assertEquals(6, clob.position(new Clob("c"), 4));
		assertEquals(-1, clob.position("x", 1));
	}
}
