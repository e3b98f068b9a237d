/*
 * Turns values into display strings by picking a cached java.text Format from the value's runtime
 * type. format sends BigDecimal to AgBigDecimalFormat, maps other numbers and date-like values to
 * a kind code and asks getFormat for a formatter; anything else falls back to toString, and null
 * yields null. getFormat fills in default patterns and styles, builds a struct describing the
 * request, and looks it up in one of four static AgFormatHelper caches, which create each Format
 * only on first use and share it process-wide.
 */
package com.syrorio.rt.util;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * pragma: codeStandard Ago Standard 1
 */


public final class AgFormat {
 
    /**
     * Number and date styles are plain ints that overlap: DateFormat.FULL is 0 and DateFormat.LONG
     * is 1, the same values as NUMBERSTYLE and CURRENCYSTYLE, so a style's meaning depends on the
     * value's kind. SHORT4 is a code outside DateFormat's range meaning SHORT with a four-digit
     * year.
     */
    public static final int NUMBERSTYLE       = 0;
    public static final int CURRENCYSTYLE     = 1;
    public static final int PERCENTSTYLE      = 2;
    public static final int DEFAULT           = DateFormat.DEFAULT;
    public static final int SHORT             = DateFormat.SHORT;
    public static final int SHORT4            = 100;
    public static final int LONG              = DateFormat.LONG;
    public static final int FULL              = DateFormat.FULL;

    // Formatters for each type.
    private static AgFormatHelper m_numberFormats      = new AgFormatHelper();
    /**
     * m_numberFormats serves the 'd', 'i' and 'l' kinds alike, told apart only by pattern and
     * style.
     */
    private static AgFormatHelper m_dateFormats        = new AgFormatHelper();
    private static AgFormatHelper m_timeFormats        = new AgFormatHelper();
    private static AgFormatHelper m_datetimeFormats    = new AgFormatHelper();


    // this class can't  be instantiated.
    private AgFormat() {
    }


    /**
     * A style of -1 means undefined and lets getFormat pick the defaults; the null locale parts
     * lead to the default locale.
     */
    public static String format(Object obj, String pattern) {
        return format(obj, pattern, -1, -1, null, null, null, null);
    }


    public static String format(Object obj, String pattern, int style) {
        return format(obj, pattern, style, -1, null, null, null, null);
    }


    public static String format(Object obj, String pattern, int style1, int style2) {
        return format(obj, pattern, style1, style2, null, null, null, null);
    }


    public static String format(Object obj, String pattern, int style1, int style2, String lang, String country, String variant, String zone) {
        Locale locale = getLocale(lang, country, variant);

        return format(obj, pattern, style1, style2, locale, zone);
    }


    public static String format(Object obj, String pattern, int style1, int style2, Locale locale, String zone) {
        if (obj instanceof BigDecimal)
            return AgBigDecimalFormat.format((BigDecimal)obj, pattern, style1, locale);

        // Branch order matters: java.sql.Time and java.sql.Date extend java.util.Date, so testing
        // them first keeps them out of the 'T' branch, where Timestamp, plain java.util.Date and
        // Calendar land.
        Format formatter;

        // Get a java NumberFormat..
        if ((obj instanceof Double || obj instanceof Float)) {
            if (obj instanceof Double && (((Double)obj).isNaN() || ((Double)obj).isInfinite()) )
                return null;

            if (obj instanceof Float && (((Float)obj).isNaN() || ((Float)obj).isInfinite()) )
                return null;

            // With no pattern and no style, getFormat gives 'd' the pattern "###.00", so 3.14159
            // prints as "3.14", while other Numbers get "#" and print without decimals.
            formatter = AgFormat.getFormat('d', pattern, style1, style2, locale, zone);
        }
        else if (obj instanceof Number)
            formatter = AgFormat.getFormat('l', pattern, style1, style2, locale, zone);

        else if (obj instanceof Time)
            formatter = AgFormat.getFormat('t', pattern, style1, style2, locale, zone);

        else if (obj instanceof Date)
            formatter = AgFormat.getFormat('D', pattern, style1, style2, locale, zone);

        else if (obj instanceof Timestamp || obj instanceof java.util.Date || obj instanceof Calendar) {

            // If a pattern is used, remove the first 'u' symbol from it and
            // default the zone to GMT when none is given.

            if (null != pattern) {
                // Only the first unquoted run of 'u' is found and only its first letter is cut
                // out; "HH:mm u" becomes "HH:mm ", and when Misc.emptyString reports the zone
                // empty, the zone becomes GMT.
                int[] result = AgFormat.countLetter(pattern, 'u');

                if (result[0] > 0) {
                    pattern = pattern.substring(0, result[1]) + pattern.substring(result[1] + 1);

                    if (Misc.emptyString(zone))
                        zone = "GMT";
                }
            }

            if (obj instanceof Timestamp) {
                Timestamp ts = (Timestamp)obj;
                // Timestamp.getTime already includes the milliseconds of its nanos.
                obj = new java.util.Date(ts.getTime());
            }

            // A Calendar is turned into its Date below, after the formatter is chosen, because
            // DateFormat.format accepts a Date or a Number, not a Calendar.
            formatter = AgFormat.getFormat('T', pattern, style1, style2, locale, zone);

        }
        else
            return (obj != null) ? obj.toString() : null;

        // Get the time for any Calendar.
        if (obj instanceof Calendar)
            obj = ((Calendar)obj).getTime();

        // Zero is formatted once beforehand.
        if (obj instanceof Number && ((Number)obj).doubleValue() == 0.0)
            formatter.format(obj);

        return formatter.format(obj);
    }



    static Format getFormat(int which, String pattern, int style1, int style2, String lang, String country, String variant, String zone) {
        Locale locale = getLocale(lang, country, variant);

        return getFormat(which, pattern, style1, style2, locale, zone);
    }


    /**
     * which selects the kind: 'l', 'i' and 'd' for numbers, 't' for time, 'D' for date and 'T' for
     * date and time; any other code returns null.
     */
    static Format getFormat(int which, String pattern, int style1, int style2, Locale locale, String zone) {
        // Locale stuff.
        if (locale == null) {
            locale = Locale.getDefault();
        }

        // An empty pattern counts as no pattern, so the defaults below can apply.
        if ("".equals(pattern))
            pattern = null;

        // Defaults apply only when both pattern and style are missing; date kinds then get SHORT4,
        // giving a four-digit year. A pattern with style -1 keeps -1, which the cases below map to
        // SHORT.
        if (null == pattern && -1 == style1) {

            switch (which) {
                case 'l'  :   pattern = "#";
                              break;
                case 'd'  :   pattern = "###.00";
                              break;
                case 'i'  :   pattern = "#";
                              break;
                case 'T'  :
                case 'D'  :
                case 't'  :   style1 = SHORT4;
                              style2 = SHORT4;
            }
        }

        switch (which) {
            case 'd'  :
            case 'i'  :
            case 'l'  :
                // Any style other than currency or percent becomes NUMBERSTYLE, so a style of 100
                // (SHORT4) on a Long becomes 0.
                if ((style1 == CURRENCYSTYLE) || (style1 == PERCENTSTYLE))
                    ;
                else
                    style1 = NUMBERSTYLE;
                AgNumberStruct numberStruct = new AgNumberStruct(locale, pattern, style1);
                return m_numberFormats.lookupAndCreate(numberStruct);


            case 't'  :
                // A time has no year, so SHORT4 and an undefined style both become SHORT.
                if (-1 == style1 || SHORT4 == style1)
                    style1 = SHORT;

                // A null zone becomes an empty string so the struct's equals can compare zones
                // without null checks; setTimeZone then maps the empty string to the default zone.
                if (null == zone)
                    zone = "";

                AgTimeStruct timeStruct = new AgTimeStruct(locale, pattern, style1, zone);
                return m_timeFormats.lookupAndCreate(timeStruct);


            case 'D'  :
                if (-1 == style1)
                   style1 = SHORT;

                if (null == zone)
                    zone = "";

                AgDateStruct dateStruct = new AgDateStruct(locale, pattern, style1, zone);

                Format dateFormatter = m_dateFormats.lookupAndCreate(dateStruct);
                // The two-digit year start is set on every lookup, not only on creation, so the
                // shared instance follows the current AgParse.m_windowValue.
                if (dateFormatter instanceof SimpleDateFormat)
                    ((SimpleDateFormat)dateFormatter).set2DigitYearStart(AgParse.m_windowValue);

                return dateFormatter;


            case 'T'  :
                if (-1 == style1)
                    style1 = SHORT;

                // style2 is the time part, so SHORT4 or undefined maps to SHORT, while a SHORT4
                // date style is kept for AgDateTimeStruct to widen.
                if (-1 == style2 || SHORT4 == style2)
                    style2 = SHORT;

                if (null == zone)
                    zone = "";

                AgDateTimeStruct dateTimeStruct = new AgDateTimeStruct(locale, pattern, style1, style2, zone);

                Format dateTimeFormatter = m_datetimeFormats.lookupAndCreate(dateTimeStruct);
                if (dateTimeFormatter instanceof SimpleDateFormat)
                    ((SimpleDateFormat)dateTimeFormatter).set2DigitYearStart(AgParse.m_windowValue);

                 return dateTimeFormatter;
            }

        return null;
    }


    /**
     * Get the locale for a particular language or use the default Locale.
     */

     static Locale getLocale(String lang, String country, String variant) {
        // A locale is built only when both language and country are non-empty; otherwise the
        // default is used and variant is ignored, e.g. ("fr", null, null) gives the default
        // locale.
        if (null == lang || null == country || lang.equals("") || country.equals(""))
            return Locale.getDefault();

        if (null == variant || variant.equals(""))
            return new Locale(lang, country);

        return new Locale(lang, country, variant);
    }


    /**
     * Set the timezone of a format from a string; an empty string means the default timezone.
     *
     * @param format a DateFormat
     * @param zone a String representing the timezone.
     */

    static void setTimeZone(DateFormat format, String zone) {
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a misspelt zone
        // formats in GMT rather than failing.
        if (StringMisc.isEmpty(zone))
            format.setTimeZone(TimeZone.getDefault());
        else
            format.setTimeZone(TimeZone.getTimeZone(zone));
    }


    /**
     * Try to set the date/time format to use a 4 digit year if it isn't already.
     *
     * @param format a format
     */
    static void make4DigitYear(DateFormat format) {
        // A DateFormat that is not a SimpleDateFormat throws ClassCastException at the cast and is
        // left unchanged.
        try {
            SimpleDateFormat dateFormat = (SimpleDateFormat)format;
            
            String pattern = dateFormat.toPattern();

            int[] result = AgFormat.countYs(pattern);
            
            int y        = result[0];
            int y_index  = result[1];
            
            if (y < 4) {
                // The first unquoted run of y's is replaced by four; for "M/d/yy" countYs gives
                // count 2 at index 4, producing "M/d/yyyy".
                pattern = pattern.substring(0,y_index) +"yyyy" + pattern.substring(y_index + y);
                dateFormat.applyPattern(pattern);
            }
        }
        catch (ClassCastException e) {
            // do nothing
        }                          
    }
        
    
   /**
    *  Count the number of y's
    */
    
   static int[] countYs(String pattern) {
       return AgFormat.countLetter(pattern, 'y');       
   } 
   
   
   /**
    *  Count the first unquoted run of a particular <c>letter</c>.
    *  Returns the count and the index of its first occurrence (-1 if none).
    */

   
   static int[] countLetter(String pattern, char theletter) {
       // A quote mark toggles quoting and never ends a run; an unquoted match sets index and
       // extends count until any other character stops the scan, so for "dd 'yy' yy" the quoted
       // pair is skipped and the result is count 2 at index 8.
       boolean inquote = false;

       int  index = -1;
       int  count = 0;

       int[] result = new int[2];

       for (int i = 0; i < pattern.length(); i++) {

           char ch = pattern.charAt(i);

           if (ch == '\'')
               inquote = !inquote;
           else {
               if (ch == theletter && inquote == false) {
                   // We are not in a quoted block

                   if (count == 0)
                       index = i;   // Save first occurrence

                   count = count + 1;
               }
               else {
                   if (count > 0)
                       break;  // We have an occurrence and it's a break character
               }
           }
       }
       
       result[0] = count;
       result[1] = index;
                   
       return result;
   }    
   
   
    public static void enableBigDecimalMode(boolean enable) {
    }
    

    /**
     * Always reports true, consistent with format sending every BigDecimal to AgBigDecimalFormat;
     * enableBigDecimalMode changes no state.
     */
    public static boolean isBigDecimalModeEnabled() {
        return true;    
    }    
    
}
