package com.syrorio.rt.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
* pragma: codeStandard Ago Standard 1
**/

public class AgDateHelper {



	// The format produced by java.util.Date's toString method. For example:  "Mon Apr 03 13:54:08 EST 2000".
	private static final String FORMAT_DATE_TO_STRING = "EEE MMM dd HH:mm:ss zzz yyyy";

	/**
	 * One shared SimpleDateFormat serves every caller; the instance itself holds no lock, so
	 * each format and parse call locks on it.
	 */
	private static SimpleDateFormat g_dateFormat = new SimpleDateFormat (FORMAT_DATE_TO_STRING);


/**
* create a String from a java.util.Date in the format used by it's toString
method. For example:  "Mon Apr 03 13:54:08 EST 2000".
*
* @param date the java.util.Date to format
*
* @return the formatted String or null if the date is null.
*/

    public static String dateToString(java.util.Date date) {
        if (date == null) {
            return null;
        }

        synchronized (g_dateFormat) { return g_dateFormat.format(date); }
    }

/**
* create a java.util.Date from any String passed in the format used by it's toString
method. For example:  "Mon Apr 03 13:54:08 EST 2000".
*
* @param dateString String the java.util.Date to create
*
* @return an instance of java.util.Date or null if the String is null.
*/

    public static java.util.Date stringToDate(String dateString) {
        AgTrace.debug("AgDateHelper.stringToDate", "dateString=<" + dateString + ">");

        java.util.Date dateValue = null;

        if (dateString != null) {

            // A string that does not match the toString layout is handed to the deprecated
            // Date(String) constructor, which may throw IllegalArgumentException rather than
            // returning null.
            try { synchronized (g_dateFormat) { dateValue = g_dateFormat.parse(dateString); } }
                catch (ParseException ex) { dateValue = new java.util.Date(dateString); };

        }

        return dateValue;
    }

}
