/*
 * Field-built and millisecond-built GMT calendars must name the same instant.
 */
package com.syrorio.shr.http;

import static org.junit.Assert.*;

import java.util.Calendar;
import org.junit.Test;

public class GMTGregorianCalendarTest
{
	@Test
	public void fieldsAndMillisGiveTheSameGmtTime()
	{
		// The month is zero-based as in Calendar, so 3 is April and this is 1997-04-20 14:51:30
		// GMT.
		GMTGregorianCalendar c = GMTGregorianCalendar.makeCalendar(1997, 3, 20, 14, 51, 30);
		assertEquals(861547890000L, c.getTimeInMillis());
		assertEquals(14, GMTGregorianCalendar.makeCalendar(861547890000L).get(Calendar.HOUR_OF_DAY));
	}
}
