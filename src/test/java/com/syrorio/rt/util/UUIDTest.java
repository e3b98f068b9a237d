/*
 * Writes a generated UUID to an Ambry stream under tag 'U' and reads it back. The copy must be
 * equal, have the same highValue, and parse back from its string form through AgConvert.toType
 * with the same tag.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class UUIDTest
{
	@Test
	public void roundTripThroughAmbryStreams() throws Exception
	{
		UUID id = UUID.generate();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		AmbryOutputStream out = new AmbryOutputStream(bytes);
		out.write('U', id);
		out.flush();

		Object back = new AmbryInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject('U');
		assertEquals(id, back);
		assertEquals(id.highValue(), ((UUID) back).highValue());
		assertEquals(id, AgConvert.toType(id.toString(), 'U'));
	}
}
