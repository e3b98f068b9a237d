/*
 * Writes a tagged-value stream into a byte buffer with AmbryOutputStream and reads it back with
 * AmbryInputStream, expecting each value to come back equal under the same tag. Reads must follow
 * the exact order of the writes: the datatype string, the fourteen tagged values, a blob, a clob
 * and raw bytes, the two JDBC-typed values, then the end-of-rows marker and two server exceptions.
 * The reader surfaces those last three entries as exceptions thrown from readObject.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.*;

import com.syrorio.rt.sql.Blob;
import com.syrorio.rt.sql.Clob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import org.junit.Test;

public class AmbryStreamTest
{
	@Test
	public void taggedValuesComeBackAsWritten() throws Exception
	{
		// values[i] is written and read under tags.charAt(i), so both hold fourteen entries. For
		// example, 'N' carries the BigDecimal and the final 'S' carries null.
		Object[] values = { "h\u00e9llo", 42, new BigDecimal("-12.340"), Date.valueOf("2024-03-05"),
			Timestamp.valueOf("2024-03-05 13:14:15.123456789"), Time.valueOf("01:02:03"), Boolean.TRUE,
			'x', (short)7, (byte)-3, 5L, 1.5f, 2.25d, null };
		String tags = "SiNDTtbcsBlfdS";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		AmbryOutputStream out = new AmbryOutputStream(bytes);
		out.writeDatatypes(tags);
		for (int i = 0; i < values.length; i++)
			out.write(tags.charAt(i), values[i]);
		out.write('z', new Blob(new byte[] { 1, 2, 3 }));
		out.write('Z', new Clob("text"));
		out.write('y', new byte[] { 9, 8 });
		// These writes are keyed by java.sql.Types codes, but the reader fetches them at 50 and 51
		// under 'S' and 'N', the same tags used above for a string and a decimal.
		out.write(Types.VARCHAR, "by JDBC type");
		out.write(Types.DECIMAL, null);
		out.writeEndOfRows();
		out.writeServerException('u', "ORDERS:3", 2, 17, "duplicate key");
		out.writeServerException('u', "ORDERS:4", 2, 16777222, "too many rows");
		out.flush();

		AmbryInputStream in = new AmbryInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(tags, in.readDatatypes());
		for (int i = 0; i < values.length; i++)
			assertEquals(values[i], in.readObject(tags.charAt(i)));
		Blob blob = (Blob)in.readObject('z');
		assertArrayEquals(new byte[] { 1, 2, 3 }, blob.getBytes(1, 3));
		assertEquals("text", ((Clob)in.readObject('Z')).getSubString(1, 4));
		assertArrayEquals(new byte[] { 9, 8 }, (byte[])in.readObject('y'));
		assertEquals("by JDBC type", in.readObject('S'));
		assertNull(in.readObject('N'));
		// Once the rows end, the next readObject throws IOEndOfRowsException instead of returning
		// a value, even though a string tag is asked for.
		try
		{
			in.readObject('S');
			fail("no end of rows");
		}
		catch (IOEndOfRowsException e)
		{
		}
		try
		{
			in.readObject('S');
			fail("no server exception");
		}
		catch (IOServerException e)
		{
			// The row key and error code come from the second and fourth arguments of
			// writeServerException, giving "ORDERS:3" and 17. The third argument, 2, is not
			// checked.
			assertEquals("ORDERS:3 17 duplicate key", e.m_rowKey + " " + e.m_errcode + " " + e.getMessage());
		}
		// The second server exception carries code 16777222, and the reader throws
		// IOTooManyRowsException for it instead of IOServerException.
		try
		{
			in.readObject('S');
			fail("no too-many-rows exception");
		}
		catch (IOTooManyRowsException e)
		{
			assertEquals("too many rows", e.getMessage());
		}
	}
}
