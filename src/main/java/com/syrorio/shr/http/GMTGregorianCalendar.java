/*
 * Builds GregorianCalendar instances fixed to a zero-offset GMT zone by cloning one shared
 * prototype, then setting either an epoch-millisecond time or separate date and time fields. The
 * private constructor leaves the two makeCalendar factories as the way to get instances, and main
 * prints the current time and a copy rebuilt from its fields.
 */
package com.syrorio.shr.http;

import java.util.Calendar;
import java.util.TimeZone;

public class GMTGregorianCalendar extends java.util.GregorianCalendar {
	// GMTGregorianCalendar extension of Calendar

	// This class constructs a Calendar object which represents GMT time.

	static TimeZone gmTz = new java.util.SimpleTimeZone(0, "GMT");
	/**
	 * Must stay below gmTz because static initializers run in textual order, so the constructor
	 * here gets the already-built GMT zone rather than null.
	 */
	static GMTGregorianCalendar baseCal = new GMTGregorianCalendar();

	private GMTGregorianCalendar() {

		// Construct Calendar using the GMT time zone.
		super(gmTz);
	}

	public static GMTGregorianCalendar makeCalendar(long time) {
		// Construct from a time in milliseconds
		GMTGregorianCalendar res = (GMTGregorianCalendar) baseCal.clone();
		// The clone already carries the GMT zone, so these milliseconds are read as UTC with no
		// offset.
		res.setTimeInMillis(time);
		return res;
	}

	public static GMTGregorianCalendar makeCalendar(int year, int month, int date, int hour,
			int minute, int second) {
		// Construct from date and time components in GMT, e.g. April 20, 1997, 14:51:30
		GMTGregorianCalendar res = (GMTGregorianCalendar) baseCal.clone();

		// The clone still holds the prototype's time from class loading, so every field down to
		// the millisecond is overwritten; month is zero-based, so April is 3.
		res.set(res.YEAR, year); // 4 digit year
		res.set(res.MONTH, month); // Month 0 - 11
		res.set(res.DATE, date); // Day 1 - 31
		res.set(res.HOUR_OF_DAY, hour); // Hour 0 - 23
		res.set(res.MINUTE, minute); // Minute 0 - 59
		res.set(res.SECOND, second); // Second 0 - 59

		// Zero the millisecond calendar field
		res.set(res.MILLISECOND, 0);
		return res;
	}

	public static void main(java.lang.String[] args) {
		GMTGregorianCalendar gc = GMTGregorianCalendar.makeCalendar(System.currentTimeMillis());
		StringBuffer res = new StringBuffer();
		// DAY_OF_WEEK and MONTH print as raw Calendar numbers, for example Sunday as 1 and January
		// as 0.
		res.append(gc.get(gc.DAY_OF_WEEK));
		res.append(',');
		res.append(' ');
		res.append(gc.get(Calendar.DATE));
		res.append(' ');
		res.append(gc.get(Calendar.MONTH));
		res.append(' ');
		res.append(gc.get(Calendar.YEAR));
		res.append(' ');
		res.append(gc.get(gc.HOUR_OF_DAY));
		res.append(':');
		res.append(gc.get(gc.MINUTE));
		res.append(':');
		res.append(gc.get(gc.SECOND));
		res.append(" GMT");
		System.out.println("Res is " + res.toString());
		GMTGregorianCalendar gc1 = GMTGregorianCalendar.makeCalendar(gc.get(gc.YEAR),
				gc.get(gc.MONTH), gc.get(gc.DATE), gc.get(gc.HOUR_OF_DAY), gc.get(gc.MINUTE),
				gc.get(gc.SECOND));
		StringBuffer res1 = new StringBuffer();
		res1.append(gc1.get(gc1.DAY_OF_WEEK));
		res1.append(',');
		res1.append(' ');
		res1.append(gc1.get(Calendar.DATE));
		res1.append(' ');
		res1.append(gc1.get(Calendar.MONTH));
		res1.append(' ');
		res1.append(gc1.get(Calendar.YEAR));
		res1.append(' ');
		res1.append(gc1.get(gc1.HOUR_OF_DAY));
		res1.append(':');
		res1.append(gc1.get(gc1.MINUTE));
		res1.append(':');
		res1.append(gc1.get(gc1.SECOND));
		res1.append(" GMT");
		System.out.println("Second Res is " + res1.toString());

	}
}
