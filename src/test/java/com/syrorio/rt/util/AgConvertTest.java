/*
 * Tests the conversion, parsing and formatting helpers. AgConvert turns values into a type chosen
 * by a one-letter code or by a class. AgParse and AgFormat read and write numbers, dates and times
 * with a pattern, a style and a locale. The BigDecimal variants keep every digit, and AgDateHelper
 * round-trips dates through text.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Locale;
import org.junit.Test;

public class AgConvertTest
{
	@Test
	public void convertsBetweenTypes() throws Exception
	{
		// The code i selects Integer. Later codes pick BigDecimal (N), Time (t), a byte array (y)
		// and a Clob (Z).
		assertEquals(Integer.valueOf(42), AgConvert.toType("42", 'i'));
		// Unparsable text gives null, not an exception.
		assertNull(AgConvert.toInteger("forty"));
		// 65537 is 0x10001, whose low 16 bits give 1. For byte, the expected result for 300 is
		// 127, the largest byte value.
		assertEquals(Short.valueOf((short)1), AgConvert.toShort(65537));
		assertEquals(Byte.valueOf((byte)127), AgConvert.toByte(300));
		// In the German locale the dot groups thousands and the comma marks decimals, so 1.234,5
		// is 1234.5.
		assertEquals(Double.valueOf(1234.5), AgConvert.toDouble("1.234,5", Locale.GERMANY));
		// BigDecimal equality includes scale, so the result must keep both decimals of 12.50.
		assertEquals(new BigDecimal("12.50"), AgConvert.toType("12.50", 'N'));
		assertEquals(Boolean.FALSE, AgConvert.toBoolean("0"));
		assertEquals(Date.valueOf("2024-03-05"), AgConvert.toSqlDate("05.03.2024", Locale.GERMANY));
		assertEquals(Timestamp.valueOf("2024-03-05 13:14:15"), AgConvert.toTimestamp("2024-03-05 13:14:15"));
		assertEquals(Time.valueOf("13:14:15"), AgConvert.toType("13:14:15", 't'));
		// 258 is 0x0102, and the expected array is its four big-endian int bytes.
		assertArrayEquals(new byte[] { 0, 0, 1, 2 }, (byte[])AgConvert.toType(258, 'y'));
		assertEquals("12", ((Clob)AgConvert.toType(12, 'Z')).getSubString(1, 2));
		assertEquals(Long.valueOf(5), AgConvert.toClassInstance("5", Long.class));
		// 1234.50 is written with a decimal comma and without the trailing zero.
		assertEquals("1234,5", AgConvert.toString(new BigDecimal("1234.50"), Locale.GERMANY));
		// operands of different types are compared as the more precise one
		assertTrue(AgConvert.equals(1, "1"));
		assertTrue(AgConvert.equals(new BigDecimal("1.0"), 1));
		// The text is read as a date before it is compared with the Date.
		assertTrue(AgConvert.equals("2024-03-05", Date.valueOf("2024-03-05")));
		assertFalse(AgConvert.equals(2, "3"));
	}

	@Test
	public void parsesAndFormatsWithPatternAndLocale()
	{
		Locale de = Locale.GERMANY, us = Locale.US;
		// With no pattern and the US locale, the comma is read as a thousands separator.
		assertEquals(1234, AgParse.parse(AgParse.TYPE_INT, "1,234", null, -1, -1, us, null));
		assertEquals(1234.5, AgParse.parse(AgParse.TYPE_DOUBLE, "1.234,5", "#,##0.0", -1, -1, de, null));
		// PERCENTSTYLE divides by 100, so 25% parses to 0.25.
		assertEquals(0.25, AgParse.parse(AgParse.TYPE_DOUBLE, "25%", null, AgFormat.PERCENTSTYLE, -1, us, null));
		assertEquals(Date.valueOf("2024-03-05"), AgParse.parse(AgParse.TYPE_DATE, "05.03.24", "dd.MM.yy"));
		assertEquals(Timestamp.valueOf("2024-03-05 13:14:00"),
			AgParse.parse(AgParse.TYPE_TIMESTAMP, "2024/03/05 13:14", "yyyy/MM/dd HH:mm"));
		// 1:14 PM under the pattern h:mm a is 13:14 on a 24-hour clock, and the seconds become
		// zero.
		assertEquals(Time.valueOf("13:14:00"), AgParse.parse(AgParse.TYPE_TIME, "1:14 PM", "h:mm a", -1, -1, us, null));
		try
		{
			// 3000000000 exceeds Integer.MAX_VALUE (2147483647), so the parse fails with a message
			// quoting the text.
			AgParse.parse(AgParse.TYPE_INT, "3000000000", null);
			fail("an int out of range was parsed");
		}
		catch (IllegalArgumentException e)
		{
			assertEquals("Cannot parse \"3000000000\".", e.getMessage());
		}

		// The German output uses a grouping dot, a decimal comma and the two decimals the pattern
		// demands.
		assertEquals("1.234,50", AgFormat.format(1234.5, "#,##0.00", -1, -1, de, null));
		assertEquals("$12.50", AgFormat.format(12.5, null, AgFormat.CURRENCYSTYLE, -1, us, null));
		assertEquals("5. M\u00e4rz 2024",
			AgFormat.format(Date.valueOf("2024-03-05"), null, AgFormat.LONG, -1, de, null));
		// SHORT4 gives the US month/day order with a four-digit year.
		assertEquals("3/5/2024", AgFormat.format(Date.valueOf("2024-03-05"), null, AgFormat.SHORT4, -1, us, null));
		// a 'u' in a timestamp pattern means GMT
		assertEquals("1970-01-01 00:00", AgFormat.format(new Timestamp(0), "yyyy-MM-dd HH:mmu"));
		// Timestamp 0 is midnight GMT. With the last argument set to GMT+02:00, the clock shows
		// 02:00.
		assertEquals("1970-01-01 02:00", AgFormat.format(new Timestamp(0), "yyyy-MM-dd HH:mm", -1, -1, us, "GMT+02:00"));
	}

	@Test
	public void bigDecimalsKeepEveryDigit()
	{
		Locale us = Locale.US;
		BigDecimal big = new BigDecimal("123456789012345678901234.5");
		// The value has 25 significant digits, far beyond a double, so only a BigDecimal formatter
		// can print every one.
		assertEquals("123,456,789,012,345,678,901,234.5", AgBigDecimalFormat.format(big, "#,##0.0", -1, us));
		assertEquals(big, AgBigDecimalParse.parse("123,456,789,012,345,678,901,234.5", "#,##0.0", -1, us));
		// The pattern keeps two decimals, so .891 becomes ,89, and the digits are grouped the
		// German way.
		assertEquals("-1.234.567,89", AgBigDecimalFormat.format(new BigDecimal("-1234567.891"), "#,##0.00", -1, Locale.GERMANY));
		// The part after the semicolon is the negative subpattern, so -12.5 prints in parentheses
		// and parses back the same way.
		assertEquals("(12.5)", AgFormat.format(new BigDecimal("-12.5"), "#,##0.0;(#,##0.0)", -1, -1, us, null));
		assertEquals(new BigDecimal("-12.5"), AgBigDecimalParse.parse("(12.5)", "#,##0.0;(#,##0.0)", -1, us));
		// 25.5% divided by 100 gives 0.255 exactly.
		assertEquals(new BigDecimal("0.255"), AgBigDecimalParse.parse("25.5%", null, AgFormat.PERCENTSTYLE, us));
		assertEquals(new BigDecimal("1234.50"), AgParse.parse(AgParse.TYPE_BIGDECIMAL, "$1,234.50", null, AgFormat.CURRENCYSTYLE, -1, us, null));
		// Exponent notation is accepted: 1.25E-2 is 0.0125.
		assertEquals(new BigDecimal("0.0125"), AgParse.parse(AgParse.TYPE_BIGDECIMAL, "1.25E-2", null));
	}

	@Test
	public void dateHelperReadsBackWhatDateToStringGives()
	{
		java.util.Date date = new java.util.Date(1700000000000L);
		// The instant has no milliseconds, which matters because Date.toString drops them. Both
		// text forms must parse back to the same Date, and null parses to null.
		assertEquals(date, AgDateHelper.stringToDate(AgDateHelper.dateToString(date)));
		assertEquals(date, AgDateHelper.stringToDate(date.toString()));
		assertNull(AgDateHelper.stringToDate(null));
	}
}
