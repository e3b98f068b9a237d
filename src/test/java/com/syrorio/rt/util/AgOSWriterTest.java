/*
 * Checks that AgOSWriter encodes characters with the charset it is given.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class AgOSWriterTest
{
	@Test
	public void writesTheCharactersInTheGivenEncoding() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AgOSWriter writer = new AgOSWriter(out, "UTF-8");
		// The é takes two bytes in UTF-8, so the bytes match only if the charset is applied.
		writer.write("b\u00e9aa".toCharArray(), 0, 4);
		writer.flush();
		assertArrayEquals("b\u00e9aa".getBytes("UTF-8"), out.toByteArray());
	}
}
