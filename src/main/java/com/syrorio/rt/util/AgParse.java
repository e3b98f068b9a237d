package com.syrorio.rt.util;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

/**
* Parse values of a variety of datatypes.
*/
public final class AgParse
{
    /**
    * Datatype <I>int</I>.
    */
    public static final int TYPE_INT = 'i';

    /**
    * Datatype <I>long</I>.
    */
    public static final int TYPE_LONG = 'l';

    /**
    * Datatype <I>double</I>.
    */
    public static final int TYPE_DOUBLE = 'd';

    /**
    * Datatype <I>java.sql.Date</I>.
    */
    public static final int TYPE_DATE = 'D';

    /**
    * Datatype <I>java.sql.Time</I>.
    */
    public static final int TYPE_TIME = 't';

    /**
    * Datatype <I>java.sql.Timestamp</I>.
    */
    public static final int TYPE_TIMESTAMP = 'T';

    /**
    * Datatype <I>java.math.BigDecimal</I>.
    */
    public static final int TYPE_BIGDECIMAL = 'N';

    /**
    * Do-nothing constructor
    */
    private AgParse()
    {
        super();
    }

    /**
    * Parse a string defining the value into an object of the specified type.
    * @param   i_type          An int containing one of the TYPE_* constants
    *                            above.
    * @param   i_value         A String containing a string value.
    * @param   i_pattern       A String defining the format of the data value.
    *                            Can be null.
    * @return an Object of the correct type, or null if the value is empty.
    * @exception IllegalArgumentException If value is not of correct format.
    */
    public static Object parse ( final int i_type,
                                 final String i_value,
                                 final String i_pattern
                               )
        throws IllegalArgumentException
    {
        // Passes -1 for both styles and nulls for locale, encoding, variant and timezone, so only
        // the pattern and the fallback lists drive parsing.
        return parse ( i_type, i_value, i_pattern,
                       -1, -1, null, null, null, null);
    }

    /**
    * Parse a string defining the value into an object of the specified type.
    * @param   i_type          An int containing one of the TYPE_* constants
    *                            above.
    * @param   i_value         A String containing a string value.
    * @param   i_pattern       A String defining the format of the data value.
    * @param   i_dateStyle     The format style, or -1 for none.
    * @return an Object of the correct type, or null if the value is empty.
    * @exception IllegalArgumentException If value is not of correct format.
    */
    public static Object parse ( final int i_type,
                                 final String i_value,
                                 final String i_pattern,
                                 final int i_dateStyle
                               )
        throws IllegalArgumentException
    {
        // The second style is -1, so for TYPE_TIMESTAMP the style-only path in parseTimeDate is
        // entered only when i_dateStyle itself is not -1.
        return parse ( i_type, i_value, i_pattern,
                       i_dateStyle, -1, null, null, null, null);
    }

    /**
    * Parse a string defining the value into an object of the specified type.
    * @param   i_type          An int containing one of the TYPE_* constants
    *                            above.
    * @param   i_value         A String containing a string value.
    * @param   i_pattern       A String defining the format of the data value.
    * @param   i_dateStyle     The format style, or -1 for none.
    * @param   i_number        A second style (such as the time style), or -1
    *                            for none.
    * @return an Object of the correct type, or null if the value is empty.
    * @exception IllegalArgumentException If value is not of correct format.
    */
    public static Object parse ( final int i_type,
                                 final String i_value,
                                 final String i_pattern,
                                 final int i_dateStyle,
                                 final int i_number
                               )
        throws IllegalArgumentException
    {
        return parse ( i_type, i_value, i_pattern,
                       i_dateStyle, i_number, null, null, null, null);
    }

    /**
    * Parse a string defining the value into an object of the specified type.
    * @param   i_type          An int containing one of the TYPE_* constants
    *                            above.
    * @param   i_value         A String containing a string value.
    * @param   i_pattern       A String defining the format of the data value.
    * @param   i_dateStyle     The format style, or -1 for none.
    * @param   i_number        A second style (such as the time style), or -1
    *                            for none.
    * @param   i_locale String containing the locale.
    * @param   i_encoding String containing the encoding.
    * @param   i_variant String containing the variant.
    * @param   i_timezone String containing the timezone.
    * @return an Object of the correct type, or null if the value is empty.
    * @exception IllegalArgumentException If value is not of correct format.
    */
    public static Object parse ( final int i_type,
                                 final String i_value,
                                 final String i_pattern,
                                 final int i_dateStyle,
                                 final int i_number,
                                 final String i_locale,
                                 final String i_encoding,
                                 final String i_variant,
                                 final String i_timezone
                               )
        throws IllegalArgumentException
    {
        // The locale strings are turned into a Locale once here; every other overload ends up in
        // the Locale-taking version below.
        return parse ( i_type, i_value, i_pattern,
                       i_dateStyle, i_number,
                       AgFormat.getLocale(i_locale, i_encoding, i_variant),
                       i_timezone
                     );
    }

    /**
    * Parse a string defining the value into an object of the specified type.
    * @param   i_type          An int containing one of the TYPE_* constants
    *                            above.
    * @param   i_value         A String containing a string value.
    * @param   i_pattern       A String defining the format of the data value.
    * @param   i_dateStyle     The format style, or -1 for none.
    * @param   i_number        A second style (such as the time style), or -1
    *                            for none.
    * @param   i_locale Locale for which number is adjusted.
    * @param   i_timezone String containing the timezone.
    * @return an Object of the correct type, or null if the value is empty.
    * @exception IllegalArgumentException If value is not of correct format.
    */
    public static Object parse ( final int i_type,
                                 final String i_value,
                                 String i_pattern,
                                 final int i_dateStyle,
                                 final int i_number,
                                 final Locale i_locale,
                                 String i_timezone
                               )
        throws IllegalArgumentException
    {
        /*
        * Return null if the input is null or the empty string.
        */
        if (StringMisc.isEmpty(i_value))
            return null;

        // Any type constant not listed falls out of the switch to the IllegalArgumentException at
        // the end, as does any case that breaks without returning.
        switch(i_type)
        {
            case TYPE_INT :
            {
                Object o;
                // The fourth argument lands in parseNumber's i_number slot, so the date style
                // doubles as the number format style for numeric types.
                o = parseNumber(
                                 i_type,
                                 i_value.trim(),
                                 i_pattern,
                                 i_dateStyle,
                                 i_locale
                               );

                // A result that is not a Number at all (null when every attempt failed) falls
                // through to the exception below.
                if (o instanceof Integer)
                    return o;

                if (o instanceof Number)
                {
                    Number n = (Number) o;
                    int x = n.intValue();
                    // Accepts only values that survive narrowing: 3000000000 parses as a Long,
                    // intValue gives -1294967296, the comparison fails and an exception is thrown.
                    // A fractional value such as 2.5 also passes this test and is truncated to 2.
                    if (x == n.longValue())
                        return Misc.getInteger(x);
                }

                break;
            } // end case TYPE_INT

            case TYPE_LONG :
            {
                Object o = parseNumber(
                                        i_type,
                                        i_value.trim(),
                                        i_pattern,
                                        i_dateStyle,
                                        i_locale
                                      );

                if (o instanceof Long)
                    return o;
                else if (o instanceof Number)
                    return new Long (((Number)o).longValue());

                break;
            } // end case TYPE_LONG

            case TYPE_DOUBLE :
            {
                Object o = parseNumber(
                                        i_type,
                                        i_value.trim(),
                                        i_pattern,
                                        i_dateStyle,
                                        i_locale
                                      );

                if (o instanceof Double)
                    return o;
                else if (o instanceof Number)
                    return new Double (((Number)o).doubleValue());

                break;
            } // end case TYPE_DOUBLE

            case TYPE_BIGDECIMAL :
            {
                // BigDecimal bypasses parseNumber and its fallback patterns entirely; whatever
                // AgBigDecimalParse returns, null included, is returned as is.
                return AgBigDecimalParse.parse(i_value.trim(), i_pattern, i_dateStyle, i_locale);
            } // end case TYPE_BIGDECIMAL

            case TYPE_DATE :
            {
                // The value is not trimmed here, unlike the numeric cases, so padding must be
                // accepted by a pattern or by the JDBC escape parsers.
                Object o = parseTimeDate(
                                          i_type,
                                          i_value,
                                          i_pattern,
                                          i_dateStyle,
                                          i_number,
                                          i_locale,
                                          i_timezone,
                                          monthBeforeDate(i_locale, i_timezone)
                                          ? MM_DD_DATE_PATTERNS
                                          : DD_MM_DATE_PATTERNS,
                                          COMMON_DATE_PATTERNS,
                                          null
                                        );

                if (o instanceof java.sql.Date)
                    return o;

                Date d = (Date) o;
                // Copies only year, month and day, dropping any time of day the matched pattern
                // carried.
                if (d != null)
                    return new java.sql.Date (d.getYear(), d.getMonth(), d.getDate());

                break;
            } // end case TYPE_DATE

            case TYPE_TIME :
            {
                Object o = parseTimeDate(
                                          i_type,
                                          i_value,
                                          i_pattern,
                                          i_dateStyle,
                                          i_number,
                                          i_locale,
                                          i_timezone,
                                          TIME_PATTERNS,
                                          null,
                                          null
                                        );

                if (o instanceof Time)
                    return o;

                Date d = (Date) o;
                // Copies only the clock fields; the date part of the Time is set by the deprecated
                // constructor, not taken from the parsed value.
                if (d != null)
                    return new Time (d.getHours(), d.getMinutes(), d.getSeconds());

                break;
            } // end case TYPE_TIME

            case TYPE_TIMESTAMP :
            {
                if (i_pattern != null)
                {
                    // A 'u' in the pattern is a marker, not a format letter: its first occurrence,
                    // at uQ[1], is cut out before the pattern reaches the formatter, and it
                    // switches the default zone to GMT.
                    int[] uQ = AgFormat.countLetter(i_pattern, 'u');
                    if (uQ[0] > 0)
                    {
                        i_pattern = i_pattern.substring(0, uQ[1]) +
                                    i_pattern.substring(uQ[1] + 1);
                        // An explicit timezone still wins over the GMT default the marker implies.
                        if (Misc.emptyString(i_timezone))
                            i_timezone = "GMT";  // Use GMT by default instead of local time
                    }
                }

                Object o = parseTimeDate(
                                          i_type,
                                          i_value,
                                          i_pattern,
                                          i_dateStyle,
                                          i_number,
                                          i_locale,
                                          i_timezone,
                                          monthBeforeDate(i_locale, i_timezone)
                                          ? MM_DD_TIMESTAMP_PATTERNS
                                          : DD_MM_TIMESTAMP_PATTERNS,
                                          COMMON_TIMESTAMP_PATTERNS,
                                          SPECIAL_TIMESTAMP_PATTERNS
                                        );

                if (o instanceof Timestamp)
                    return o;

                Date d = (Date) o;
                // Nanoseconds are set to 0, so any milliseconds the matched pattern parsed are
                // lost in this copy.
                if (d != null)
                    return new Timestamp (
                                           d.getYear(), d.getMonth(), d.getDate(),
                                           d.getHours(), d.getMinutes(), d.getSeconds(), 0
                                         );

                break;
            } // end case TYPE_TIMESTAMP
        } // end switch input type

        // Reached for every failed parse and for unknown type codes.
        String msg = UtilStrings.getIC().buildMessage(UtilStrings.ERROR_PARSING, i_value, null);
        throw new IllegalArgumentException(msg);
    }

    /**
    * Fallback number patterns, tried in turn.
    */
    private final static String[] NUMBER_PATTERNS =
                                    new String[] {null, "###,###", "###"};

    /**
    * This is the style to complement above patterns
    */
    private final static int[] NUMBER_STYLES =
                                    new int[] {0, -1, -1};

    /**
    * Parsing a number, if the string contains something other than just
    * digits, commas, decimal points, spaces, +-, it's not a valid number.
    */
    private static final String DOUBLE_CHARS = "0123456789.,+- ";

    /**
    * Parses a number, keeping the result that consumed the most input.
    */
    private static Object parseNumber ( final int i_type,
                                        final String i_value,
                                        final String i_pattern,
                                        final int i_number,
                                        final Locale i_locale
                                      )
        throws IllegalArgumentException
    {
        // Check for exponent.
        Object firstObject;
        // Exponent syntax is tried before any pattern; when it matches, its result is returned
        // without consulting i_pattern at all.
        if ((firstObject = parseExponentialNotation(i_type, i_value,
                                                    i_locale, null)) != null)
            return firstObject;

        /*
        * We need to use the index to keep track of how much of the input
        * string we parsed so that when the parse fails we know the best
        * number that was made.
        */
        ParsePosition pp = new ParsePosition(0);

        // First try the given pattern and style.
        Object returnValue = internalParse(
                                            i_type,
                                            i_value,
                                            i_pattern,
                                            i_number,
                                            -1,
                                            i_locale,
                                            null,
                                            pp
                                          );
        // A null firstObject here means the exponent check found nothing, so the given pattern's
        // result becomes the baseline.
        int firstEndOfIndex = pp.getIndex();
        if (firstObject == null)
            firstObject = returnValue;

        // Fallbacks run while nothing has parsed yet, or while the best attempt still leaves at
        // least two characters unread. With "1,234" the plain "###" pattern stops at index 1, and
        // "###,###" reaches 5, so the grouped result is kept.
        for ( int i=0;
              i<NUMBER_PATTERNS.length &&
              (returnValue == null || firstEndOfIndex+1 < i_value.length());
              i++
            )
        {
            returnValue = internalParse(
                                         i_type,
                                         i_value,
                                         NUMBER_PATTERNS[i],
                                         NUMBER_STYLES[i],
                                         -1,
                                         i_locale,
                                         null,
                                         pp
                                       );
            // Only a strictly longer parse replaces the best result; on a tie the earlier attempt
            // wins.
            if (firstEndOfIndex < pp.getIndex())
            {
                firstEndOfIndex = pp.getIndex();
                firstObject = returnValue;
            }
        } // end for

        // Covers the case where no attempt advanced the index and firstObject is still null.
        if (firstObject == null)
            firstObject = returnValue;

        return firstObject;
    } // end parseNumber

    /**
    * Takes things like, "123E+44" and returns that number. The value part
    * and the exponent part are split off and parsed separately.
    *
    * @param i_type is a data type (integer, number, (double)).
    * @param i_string is the string to parse.
    * @param i_locale is the locale.
    * @param i_pattern is a pattern to format with.
    *
    * @return null if nothing can be done, or a Long, Integer, Double or
    * BigDecimal.
    */
    static Object parseExponentialNotation ( int i_type,
                                             String i_string,
                                             Locale i_locale,
                                             String i_pattern
                                           )
    {
        // Only IllegalArgumentException from the nested parse calls is caught; any other failure
        // returns null through the pattern loop.
        try
        {
            // Derive the exponential part of the string.
            int expIndex = i_string.indexOf('E');
            // The uppercase 'E' wins when both cases appear; the checks below then reject a second
            // marker of either case.
            if (expIndex < 0)
                expIndex = i_string.indexOf('e');

            // Fail fast if index is negative or if it's the last character.
            if ( (expIndex >= 0) &&
                 (expIndex != (i_string.length()-1)) &&
                 (i_string.indexOf('E', expIndex+1) <= 0) &&
                 (i_string.indexOf('e', expIndex+1) <= 0)
               )
            {
                /*
                * A string like "$1e3" shouldn't be recognized as a valid
                * floating point number. Have to make sure the string doesn't
                * have any other invalid characters, not $, not letters, etc.
                */
                for (int i=0; i<i_string.length(); i++)
                {
                    // Only the marker position may hold a non-numeric character. "$1e3" fails
                    // here, while "1,000e2" passes and is split and parsed in two parts.
                    if ( (i != expIndex) &&
                         ( DOUBLE_CHARS.indexOf(i_string.charAt(i))
                         < 0
                         )
                       )
                        return null;
                }

                // For "1.5E3" the value part is "1.5" and the exponent part is "3".
                String valuePart = i_string.substring(0, expIndex);
                String exponentPart = i_string.substring(expIndex+1);

                // Get the value part as a double, or as a BigDecimal for
                // BigDecimal input.
                int val_type = TYPE_DOUBLE;
                if (i_type == TYPE_BIGDECIMAL)
                    val_type = TYPE_BIGDECIMAL;

                // The recursive parse runs the full parseNumber logic on each part. Both parts
                // lack an 'E', so the recursion stops after one level.
                Object val = parse( val_type, valuePart,
                                    (String) null);

                if (val == null)
                    return null;

                // A fractional exponent throws from the int conversion and is caught below, so
                // "1E2.5" is not treated as exponential.
                Integer exponent = (Integer) AgParse.parse(
                                                            TYPE_INT, exponentPart,
                                                            (String) null);
                if (exponent == null)
                    return null;

                // BigDecimal shifts the decimal point exactly: "1.5E3" gives 1500.0 with no
                // floating point rounding.
                if (i_type == TYPE_BIGDECIMAL)
                    return ((BigDecimal)val).movePointRight(exponent.intValue());

                // The multiplication is in double, so large or fractional exponents can lose
                // precision before the narrowing below.
                double d = ((Double) val).doubleValue() *
                           Math.pow(10d, exponent.intValue());

                // The narrowing casts clamp out-of-range values: "1E20" as TYPE_INT gives
                // Integer.MAX_VALUE, not an error.
                if (i_type == AgParse.TYPE_LONG)
                    return new Long((long) d);
                else if (i_type == AgParse.TYPE_INT)
                    return new Integer((int) d);
                else
                    return new Double (d);
            }
        }
        catch (IllegalArgumentException ex)
        {
            /*
            * A part that can't be parsed means this isn't exponential
            * notation. Just return null and continue on.
            */
        }

        // Reached when there is no usable exponent marker, a character is invalid, or a part fails
        // to parse.
        return null;
    }

    /**
    * Parses a time/date value, trying the given pattern or style first,
    * then the supplied pattern lists, then the standard styles and finally
    * the JDBC escape formats.
    */
    private static Object parseTimeDate
    (
        int         i_type,
        String      i_value,
        String      i_pattern,
        int         i_style,
        int         i_flags,
        Locale      i_locale,
        String      i_timeZone,
        String[]    i_generalForms,
        String[]    i_additional1,
        String[]    i_additional2
    )
    {
        // Expected format patterns
        Object o = null;
        // The caller's pattern or style is tried first only when one was actually given. For
        // timestamps a lone time style is enough to trigger this attempt.
        int i = 0;
        if (!StringMisc.isEmpty(i_pattern) || i_style != -1
                                                  || (i_type == TYPE_TIMESTAMP && i_flags != -1))
            o = internalParseTimeDate( i_type, i_value, i_pattern, i_style, i_flags,
                                       i_locale, i_timeZone);
        // Stops at the first pattern that parses. Locale-ordered forms come first, so an ambiguous
        // "01/02/2020" takes the locale's month/day order.
        for ( i= 0; o == null && i < i_generalForms.length; i++)
        {
            o = internalParseTimeDate( i_type, i_value, i_generalForms[i], 
                                       -1, -1, 
                                       i_locale, i_timeZone);
        }

        /*
        * Additional general forms; this allows localized patterns to come first,
        * yet for any unrecognized English date formats to be recognized.
        */
        for ( i= 0; o == null && i_additional1 != null && i < i_additional1.length; i++)
        {
            o = internalParseTimeDate( i_type, i_value, i_additional1[i], 
                                       -1, -1, 
                                       i_locale, i_timeZone);
        }

        // Try US longform, before reverting to shortforms.
        for ( i= 0; o == null && i_additional2 != null && i < i_additional2.length; i++)
        {
            // These forms use English day and month names, so they are parsed with Locale.US
            // whatever the caller's locale is.
            o = internalParseTimeDate( i_type, i_value, i_additional2[i], 
                                       -1, -1, 
                                         Locale.US, i_timeZone);
        }

        // The style fallbacks run from MEDIUM through SHORT, LONG and FULL. The first style that
        // parses wins.
        if (o == null)
            o = internalParseTimeDate( i_type, i_value, null,
                                       DateFormat.MEDIUM, DateFormat.MEDIUM, 
                                       i_locale, i_timeZone
                                     );
                                            
        if (o == null)
            o = internalParseTimeDate( i_type, i_value, null,
                                       DateFormat.SHORT, DateFormat.SHORT,
                                       i_locale, i_timeZone 
                                     );
                                            
        if (o == null)
            o = internalParseTimeDate( i_type, i_value, null,
                                       DateFormat.LONG, DateFormat.LONG, 
                                       i_locale, i_timeZone
                                     );
                        
        if (o == null)
            o = internalParseTimeDate( i_type, i_value, null,
                                       DateFormat.FULL, DateFormat.FULL, 
                                       i_locale, i_timeZone
                                     );

         // Finally try the JDBC escape formats.
         if (o == null)
         {
             // Only IllegalArgumentException is swallowed; the escape parsers use it to report
             // malformed input, which then leaves o as null.
             try
             {
                switch (i_type)
                {
                    case AgParse.TYPE_DATE:
                        // Runs before valueOf so that impossible calendar dates such as
                        // "2021-02-30" are rejected instead of being accepted by valueOf.
                        validateSqlDate(i_value);
                        o = java.sql.Date.valueOf(i_value);
                        break;

                    case AgParse.TYPE_TIMESTAMP:
                        o = Timestamp.valueOf(i_value);
                        break;

                    case AgParse.TYPE_TIME:
                        o = Time.valueOf(i_value);
                        break;
                }
             }
             catch (IllegalArgumentException t) {}
         }

        // Null means every attempt failed; the caller turns that into an exception.
        return o;
    } // end parseTimeDate

    /**
     * Verifies that the input <code>i_toBeValidated</code> is a valid sql.Date
     * String.
     *
     * @param i_toBeValidated is the input string that we are double-checking
     * @throws IllegalArgumentException If input is not valid
     */
    private static void validateSqlDate(String i_toBeValidated)
                                       throws IllegalArgumentException
    {
        // The input must split into exactly three '-' separated integers in year, month, day
        // order.
        int counter = 0;
        int[] dateParts = new int[3];
        StringTokenizer st = new StringTokenizer(i_toBeValidated, "-");

        while (st.hasMoreTokens())
        {
            // A fourth token is rejected before it can index past dateParts.
            if (counter > 2)
                throw new IllegalArgumentException();

            String token = st.nextToken();
            // A non-numeric token throws NumberFormatException, which is a subclass of
            // IllegalArgumentException, so the caller's catch handles it.
            dateParts[counter] = Integer.parseInt(token);

            // Each part is checked as soon as it is read; the day check relies on year and month
            // already being stored.
            validateSqlDatePart(counter, dateParts);
            ++counter;
        }

        // Two or fewer parts, for example "2020-05", are rejected here.
        if (counter < 3)
            throw new IllegalArgumentException();
    }

    /**
     * Verifies that the sql.Date part is valid.
     * i_part values: 0 - year, 1 - month, 2 - day.
     */
    private static void validateSqlDatePart(int i_part,
                                            int[] i_datePatterns)
                                     throws IllegalArgumentException
    {
        // i_part is always one of 0, 1 or 2 when called from validateSqlDate; the default branch
        // guards any other value.
        int value = i_datePatterns[i_part];

        switch (i_part)
        {
            case 0:     // year
            {
                // A negative year cannot occur here because '-' is the token separator, so this
                // check effectively caps the year at four digits.
                if ((value < 0000) || (value > 9999))
                    throw new IllegalArgumentException();

                break;
            } // end year

            case 1:     // month
            {
                if ((value < 1) || (value > 12))
                    throw new IllegalArgumentException();

                break;
            } // end month

            case 2:
            {
                // Checks the day against the month length, including leap-year February.
                validateDayOfMonth(i_datePatterns);
                break;
            }

            default:
            {
                throw new IllegalArgumentException();
            }
        } // end switch
    } // end validateSqlDatePart

    /**
     * Verifies that the sql.Date day-of-month is valid, i.e. June 31.
     */
    private static void validateDayOfMonth(int[] i_datePatterns)
    {
        // Assumes the month has already passed its 1 to 12 check.
        int month = i_datePatterns[1];
        int day = i_datePatterns[2];

        // 31 is the upper bound for months not listed below.
        if ((day < 1) || (day > 31))
            throw new IllegalArgumentException();

        switch (month)
        {
            case 9:         // Sept.
            case 4:         // April
            case 6:         // June
            case 11:        // Nov.
            {
                if (day > 30)
                    throw new IllegalArgumentException();

                break;
            } // 30

            case 2:         // February
            {
                // The year decides whether February 29 is allowed.
                int year = i_datePatterns[0];

                if (day > ((isLeap(year)) ? 29 : 28))
                    throw new IllegalArgumentException();

                break;
            } // 28,29
        } // end switch
    } // end validateDayOfMonth

    /**
     * Check for leap year
     */
    private static boolean isLeap(int year)
    {
        // Gregorian rule: 2024 is a leap year, 1900 is not, 2000 is.
        if (year%4 != 0)
            return (false);

        // Check for century
        if (year%100 != 0)
            return (true);

        // Divide by 400
        if (year%400 == 0)
            return (true);

        return (false);
    }

    /**
    * Wrapper method.
    */
    private static Object internalParse ( int i_type,
                                          String i_value,
                                          String i_pattern,
                                          int i_dateStyle,
                                          int i_number,
                                          Locale i_locale,
                                          String i_timeZone,
                                          ParsePosition pp
                                        )
    {
        // Create the time/date formatter.
        try
        {
            // Any exception from building the formatter or from parsing, such as a bad pattern, is
            // turned into a null return below.
            Format format = AgFormat.getFormat( i_type, i_pattern,
                                                i_dateStyle, i_number,
                                                i_locale, i_timeZone
                                              );

            // Strict mode rejects out-of-range fields like month 13 instead of rolling them over
            // into the next year.
            if (format instanceof DateFormat)
                ((DateFormat)format).setLenient(false);

            // A shared ParsePosition is reset to 0 on every call, so parseNumber can read how far
            // this attempt got.
            if (pp == null)
                pp = new ParsePosition(0);
            else
                pp.setIndex(0);

            // Parse, returning failure if it's unparse-able.
            Object o = format.parseObject(i_value, pp);

            // Runs only on a successful parse; if o is null the cast inside fixupAmPm throws and
            // the catch returns null.
            fixupAmPm(i_value, o, i_type, i_locale, pp);

            return o;
        }
        catch (Exception e)
        {
            // Null signals failure to callers, which then try the next pattern.
            return null;
        }
    }

    /**
     * Applies a trailing am/pm marker that the format left unparsed.
     */
    private static void fixupAmPm(String i_value,
                                  Object  o,
                                  int     i_type,
                                  Locale  i_locale,
                                  ParsePosition pp)
    {
        // The leftover text after the parsed index, with whitespace trimmed at both ends, must
        // equal the locale's AM/PM marker exactly, ignoring case.
        if (i_type == AgParse.TYPE_TIME || i_type == AgParse.TYPE_TIMESTAMP)
        {
            int valLen = i_value.length();
            int index = pp.getIndex();
            int lastIndex = valLen-1;

            while (index < valLen && Character.isWhitespace(i_value.charAt(index)))
                index++;
            while (lastIndex > index && Character.isWhitespace(i_value.charAt(lastIndex)))
                lastIndex--;

            // Nothing follows the parsed part, so the hour is left unchanged.
            if (lastIndex < index)
                return;

            Date date = (Date)o;
            // An hour from 13 to 23 is already 24-hour time and takes no marker.
            if (date.getHours() > 12)
                return;

            if (i_locale == null)
                i_locale = Locale.getDefault();

            // For example, "08:30 PM" parsed as 8:30 becomes 20:30; "12:00 AM" becomes 00:00
            // instead.
            if (date.getHours() < 12)
            {
                String pmString = getPmString(i_locale);
                if (lastIndex-index+1 == pmString.length()
                            && i_value.substring(index, lastIndex+1).equalsIgnoreCase(pmString))
                    date.setHours(date.getHours()+12);
            }
            else
            {
                String amString = getAmString(i_locale);
                if (lastIndex-index+1 == amString.length()
                            && i_value.substring(index, lastIndex+1).equalsIgnoreCase(amString))
                    date.setHours(0);
            }
        }
    }

    private static String getAmString(Locale i_locale)
    {
        // The cache holds marker strings per Locale; a miss fills both the AM and PM maps
        // together.
        String am = (String)m_am.get(i_locale);
        if (am != null)
            return am;
        fillAmPmCache(i_locale);
        return (String)m_am.get(i_locale);
    }

    private static String getPmString(Locale i_locale)
    {
        String pm = (String)m_pm.get(i_locale);
        if (pm != null)
            return pm;
        fillAmPmCache(i_locale);
        return (String)m_pm.get(i_locale);
    }

    private static void fillAmPmCache(Locale i_locale)
    {
        // Both maps are guarded by the lock on m_pm; reads in the getters happen outside that
        // lock.
        synchronized (m_pm)
        {
            String pm = (String)m_pm.get(i_locale);
            if (pm != null)
                return;

            String[] amPmStrings = getSymbols(i_locale).getAmPmStrings();
            m_am.put(i_locale, amPmStrings[Calendar.AM]);
            m_pm.put(i_locale, amPmStrings[Calendar.PM]);
        }
    }

    private static HashMap m_am = new HashMap();
    private static HashMap m_pm = new HashMap();

    private static DateFormatSymbols getSymbols(Locale i_locale)
    {
        if (i_locale == null)
            i_locale = Locale.getDefault();

        // Double-checked lookup: a miss is checked again under the lock so that each locale gets
        // one cached instance.
        DateFormatSymbols symbols = (DateFormatSymbols)m_symbols.get(i_locale);

        if (symbols == null)
        {
            synchronized (m_symbols)
            {
                symbols = (DateFormatSymbols)m_symbols.get(i_locale);
                if (symbols == null)
                {
                    symbols = new DateFormatSymbols(i_locale);
                    m_symbols.put(i_locale, symbols);
                }
            }
        }

        return symbols;
    }

    private static HashMap m_symbols = new HashMap();

    /**
     * Attempt to lower the number of 2-digit year ambiguities. i.e. MM/dd/yy.
     */
     private static Object internalParseTimeDate(int i_type,
                                                 String i_value,
                                                 String i_pattern,
                                                 int i_dateStyle,
                                                 int i_number,
                                                 Locale i_locale,
                                                 String i_timeZone
                                                )
     {
        Format format;
        Object result = null;

        if (i_type == AgParse.TYPE_DATE || i_type == AgParse.TYPE_TIMESTAMP)
        {
            // Style 100 is treated as SHORT in this method only.
            if (i_dateStyle == 100)
                i_dateStyle = DateFormat.SHORT;

            format = AgFormat.getFormat( i_type, i_pattern, i_dateStyle,
                                                                    i_number, i_locale, i_timeZone);

            if (format instanceof SimpleDateFormat)
            {
                String javaPattern = ((SimpleDateFormat)format).toPattern();
                int[] counts = AgFormat.countYs(javaPattern);
                int yQ = counts[0];
                int index = counts[1];

                // Year handling applies only when the pattern has a 'y' run that is not directly
                // followed by another letter.
                if (canMessWithYear(javaPattern, yQ, index))
                {
                    // Standardize to 2- and 4-digit pattern
                    String pattern1, pattern2;
                    // pattern1 is always the 2-digit form and pattern2 the 4-digit form.
                    // "MM/dd/yy" gives "MM/dd/yy" and "MM/dd/yyyy"; "dd.MM.yyyy" gives "dd.MM.yy"
                    // and "dd.MM.yyyy".
                    if (yQ < 4)
                    {
                        pattern1 = javaPattern;
                        pattern2 = javaPattern.substring(0, index) + "yyyy" +
                                    javaPattern.substring(index+yQ);
                    }
                    else
                    {
                        pattern1 = javaPattern.substring(0, index) + "yy" +
                                    javaPattern.substring(index+yQ);
                        pattern2 = javaPattern;
                    }

                    // The order of the two attempts depends on m_allow2DigitYears; either way both
                    // are tried before giving up.
                    if (!m_allow2DigitYears)
                    {
                        // Try the 2-digit year pattern
                        result = internalParse(i_type, i_value, pattern1, -1, -1, i_locale, i_timeZone, null);
                        if (result == null)
                        {
                            // Try the 4-digit year pattern
                            result = internalParse(i_type, i_value, pattern2, -1, -1, i_locale, i_timeZone, null);
                        }
                    }
                    else
                    {
                        // Try the 4-digit year pattern
                        result = internalParse(i_type, i_value, pattern2, -1, -1, i_locale, i_timeZone, null);
                        if (result == null)
                        {
                            // Try the 2-digit year pattern
                            result = internalParse(i_type, i_value, pattern1, -1, -1, i_locale, i_timeZone, null);

                        }
                    }
                    // The caller's original pattern or style is not tried again when both year
                    // variants fail.
                    return result;  // Note that this could be null, too
                }
            }
        }

        return internalParse(i_type, i_value, i_pattern, i_dateStyle, i_number, i_locale, i_timeZone, null);
    }

    /**
     * Returns true if the year field was found and is not directly followed
     * by another letter.
     */
    private static boolean canMessWithYear(String i_pattern, int i_yQ, int i_index)
    {
        // A negative index means no 'y' field was found.
        if (i_index < 0)
            return false;

        if (i_index+i_yQ == i_pattern.length())
            return true;
        else
        {
            char nextChar = i_pattern.charAt(i_index+i_yQ);
            // A letter right after the year would be absorbed into the field if the y run were
            // resized.
            if ((nextChar >= 'a' && nextChar <= 'z') || (nextChar >= 'A' && nextChar <= 'Z'))
                return false;
            else
                return true;
        }
    }

    /**
     * The flag is static, so it affects parsing for every caller in the process.
     */
    public static void allow2DigitYears(boolean i_allow) { m_allow2DigitYears = i_allow; }
    private static boolean m_allow2DigitYears = false;

    /**
     * Returns whether, in the given locale, the short date pattern puts month before date
     * i.e. pattern MM/dd/yy vs. pattern dd.MM.yy. 
     */
    private static boolean monthBeforeDate(Locale i_locale, String i_timeZone)
    {
        Format format = AgFormat.getFormat(AgParse.TYPE_DATE, null, DateFormat.SHORT, -1,
                                           i_locale, i_timeZone);
        // Without a SimpleDateFormat to inspect, month-first order is assumed.
        if (!(format instanceof SimpleDateFormat))
            return true;

        boolean insideQuotes = false;
        String javaPattern = ((SimpleDateFormat)format).toPattern();
        for (int i = 0; i < javaPattern.length(); i++)
        {
            char c = javaPattern.charAt(i);
            // Quoted literal text is skipped, so an 'M' or 'd' inside quotes does not count.
            if (c == '\'')
            {
                insideQuotes = !insideQuotes;
                continue;
            }

            if (c == 'M' && !insideQuotes)
                return true;

            if (c == 'd' && !insideQuotes)
                return false;
        }

        // A pattern with neither letter outside quotes defaults to month first.
        return true;
    }

    /**
     * This is an array of common time patterns in Java.
     */
    private final static String[] TIME_PATTERNS =
    {
        "HH:mm:ss",
        "HH:mm"
    };

    /**
     * Common date patterns with the month before the day.
     */
    private final static String[] MM_DD_DATE_PATTERNS =
    {
        "MM.dd.yyyy",
        "MM/dd/yyyy",
        "MM-dd-yyyy"
    };

    /**
     * Common date patterns with the day before the month.
     */
    private final static String[] DD_MM_DATE_PATTERNS =
    {
        "dd.MM.yyyy",
        "dd/MM/yyyy",
        "dd-MM-yyyy"
    };

    /**
     * Date patterns tried regardless of the locale's month/day order.
     */
    private final static String[] COMMON_DATE_PATTERNS =
    {
        "yyyy.MM.dd",
        "yyyy/MM/dd",
        "yyyy-MM-dd",
        "MMM dd, yyyy",
        "MMM dd yyyy",
        "dd MMM yyyy",
        "dd-MMM-yyyy"
    };

    /**
     * Common timestamp patterns with the month before the day.
     */
    private final static String[] MM_DD_TIMESTAMP_PATTERNS =
    {
        "MM.dd.yyyy HH:mm:ss",
        "MM/dd/yyyy HH:mm:ss",
        "MM-dd-yyyy HH:mm:ss",
        
        "MM.dd.yyyy HH:mm",     // without seconds
        "MM/dd/yyyy HH:mm",     // without seconds
        "MM-dd-yyyy HH:mm"      // without seconds
    };

    /**
     * Common timestamp patterns with the day before the month.
     */
    private final static String[] DD_MM_TIMESTAMP_PATTERNS =
    {
        "dd.MM.yyyy HH:mm:ss",
        "dd/MM/yyyy HH:mm:ss",
        "dd-MM-yyyy HH:mm:ss",
        
        "dd.MM.yyyy HH:mm",     // without seconds
        "dd/MM/yyyy HH:mm",     // without seconds
        "dd-MM-yyyy HH:mm"      // without seconds
    };

    /**
     * Timestamp patterns tried regardless of the locale's month/day order.
     */
    private final static String[] COMMON_TIMESTAMP_PATTERNS =
    {
        "yyyy.MM.dd HH:mm:ss",
        "yyyy.MM.dd HH:mm",     // without seconds
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd HH:mm",     // without seconds
        "dd-MMM-yyyy HH:mm:ss",
        "dd-MMM-yyyy HH:mm"
    };

    /**
     * RFC 822 style and Date.toString() style timestamps, parsed with Locale.US.
     */
    private final static String[] SPECIAL_TIMESTAMP_PATTERNS =
    {
        "EEE, dd MMM yyyy HH:mm:ss zzz",
        "EEE MMM dd HH:mm:ss zzz yyyy"
    };

    /**
    * Sets the base year that 2-digit years will be interpreted with respect to.
    * @param i_yearsSince1900 The year since 1900, a 2-digit number.  For example, if
    * the value to set is 60, then the actual year is 1960.  By default the value is
    * 50.
    */
    public static void set2DigitYearWindow(int i_yearsSince1900)
    {
        // For example, 60 sets January 1, 1960.
        m_windowValue = new GregorianCalendar(1900+i_yearsSince1900, 0, 1).getTime();
    }

    /**
    * Returns the base year that 2-digit years will be interpreted with respect to,
    * as years since 1900.  By default this value is 50.
    */
    public static int get2DigitYearWindow()
    {
        // Returns years since 1900 through the deprecated Date.getYear, so 1950 reads as 50.
        return m_windowValue.getYear();
    }

    /**
    * The year that 2-digit years will be interpreted with respect to.
    */
    static Date m_windowValue = new GregorianCalendar(1950, 0, 1).getTime();
} // end class
