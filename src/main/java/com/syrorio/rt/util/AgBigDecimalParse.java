package com.syrorio.rt.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

// This class translates a formatted string into a BigDecimal.
// It is quite similar to java.text.DecimalFormat and relies on the
// number parsing to do the actual parsing of 'chunks' that fit into a long.
//
// Note that internally, we occasionally rely on BigDecimal.toString().

public class AgBigDecimalParse
{
  private static final boolean debug = false;
  
  private AgBigDecimalParse() 
  {
  }

  // The fmt string is conceptually divided into a positive and negative part,
  // separated by ';'.
  public static BigDecimal parse(String val, String fmt, int numType, Locale locale)
  {
    if (StringMisc.isEmpty(val) || val.equals("-"))
    {
      String message = UtilStrings.getIC().buildMessage(
        UtilStrings.ERROR_PARSING,
        val,
        null);
      throw new IllegalArgumentException(message);
    }

    if (StringMisc.isEmpty(fmt))
    {
      // With no pattern, the default pattern for numType and locale is used so the
      // positive/negative split below still works.
      fmt = ((DecimalFormat)AgFormat.getFormat(AgParse.TYPE_DOUBLE, null, numType, -1, locale, null)).toPattern();
    }

    // Values in exponential notation are handled separately
    BigDecimal value = (BigDecimal)AgParse.parseExponentialNotation(AgParse.TYPE_BIGDECIMAL, val, locale, null);
    // A non-null result means val was in exponential notation and is returned without pattern
    // checks.
    if (value != null)
    {
      return value;
    }

    try
    {
      int iSemi = fmt.indexOf(';');
      if (iSemi < 0)
      {
        return internalParse(val, fmt, locale);
      }

      try
      {
        // Try the positive part first
        return internalParse(val, fmt.substring(0, iSemi), locale);
      }
      catch (IllegalArgumentException e)
      {
        // Then the negative part
        return internalParse(val, fmt.substring(iSemi + 1), locale).negate();
      }
    }
    catch (IllegalArgumentException e)
    {
      // Any failure from either subpattern is reported with the same message, hiding which
      // subpattern failed.
      String message = UtilStrings.getIC().buildMessage(
          UtilStrings.ERROR_PARSING,
          val,
          null);
      throw new IllegalArgumentException(message);
    }
  }

  /**
   * Splits val at the decimal separator and parses each side as an integer with its own pattern,
   * so digits beyond a long are kept.
   */
  private static BigDecimal internalParse(String val, String fmt, Locale locale)
  {
    // It's easiest to handle percents and per mills as a special case.
    // We handle them by stripping off the percent or per mill sign
    // and moving the decimal point two (or three) to the left.
    int decimalPower = 0;
    int sbiPercent = fmt.indexOf('%');
    if (sbiPercent < 0)
    {
      // Only one sign is handled: if the pattern has '%', a per mill sign in it is ignored.
      sbiPercent = fmt.indexOf(0x2030);
    }

    if (sbiPercent >= 0)
    {
      boolean isPercent = (fmt.charAt(sbiPercent) == '%');

      int indexSign = val.indexOf(isPercent?
                                  getPercentSymbol(locale):
                                  getPerMillSymbol(locale));

      if (indexSign >= 0)
      {
        // The sign is stripped from both value and pattern, and the decimal point moved back at
        // the end: "12.5%" gives 0.125.
        decimalPower = isPercent? 2 : 3;


        fmt = fmt.substring(0, sbiPercent) + fmt.substring(sbiPercent + 1);
        
        val = val.substring(0, indexSign) + val.substring(indexSign + 1);
      }
    }
    
    // Get the integer part, decimal part, prefix, and suffix from the string
    boolean monetary = (fmt.indexOf(0xa4) >= 0);
    char decSeparator = monetary?
                        getMonetaryDecimalSeparator(locale):
                        getDecimalSeparator(locale);

    String[] valSplit = split(val, decSeparator);

    String sIntPart  = valSplit[0];
    String sDecPart  = valSplit[1];

    if (sIntPart.length() == 0 || !containsDigits(sIntPart))
    {
      // As a special case, if the int part has no digits, append a "0".
      // This corner case occurs with values like:  .05
      sIntPart += '0';
    }

    // Count leading zeros of the dec part
    int cLeadingZeros = 0;
    // Leading zeros of the fraction are lost when it is parsed as an integer, so they are counted
    // here and put back; ".05" gives 1.
    while (sDecPart.length() > cLeadingZeros && sDecPart.charAt(cLeadingZeros) == '0')
    {
      cLeadingZeros++;
    }

    if (sDecPart.length() == 0 || !Character.isDigit(sDecPart.charAt(0)))
    {
      // Keeps a fraction made only of a suffix, or empty, parseable as an integer with value 0.
      sDecPart = '0' + sDecPart;
    }
    
    // Split the format into the decimal and non-decimal parts
    String[] fmtSplit = split(fmt, '.');
    String sFmtIntPart = fmtSplit[0];
    String sFmtDecPart = fmtSplit[1];

    // A pattern without '.' keeps its suffix in the integer part; the suffix is moved to the
    // fraction pattern, which is parsed last.
    if (sFmtDecPart.equals(""))
    {
      // Figure out the suffix
      DecimalFormat df = (DecimalFormat)AgFormat.getFormat(AgParse.TYPE_LONG, sFmtIntPart, -1, -1, locale, null);
      String suffix = df.getPositiveSuffix();

      sFmtIntPart  = sFmtIntPart.substring(0, sFmtIntPart.length() - suffix.length());
      sFmtDecPart  = suffix;
    }

    // Add a grouping separator to the integer part format if there isn't one
    if (sFmtIntPart.indexOf(',') < 0)
    {
      if (sFmtIntPart.equals(""))
      {
        sFmtIntPart  = "#,##0";
      }
      else
      {
        DecimalFormat df = (DecimalFormat)AgFormat.getFormat(AgParse.TYPE_LONG, sFmtIntPart, -1, -1, locale, null);
        // The format may be shared, so the clone stops setGroupingUsed from changing it for other
        // callers.
        df = (DecimalFormat)df.clone();      // work on a copy, the format is changed below
        df.setGroupingUsed(true);
        df.setGroupingSize(3);
        sFmtIntPart = df.toPattern();
      }
    }
        
    // Parse the integer and fractional parts
    
    String retValInt = parseHugeInteger(sIntPart, sFmtIntPart, locale, true);
    String retValFrac = parseHugeInteger(sDecPart, sFmtDecPart, locale, false);

    BigDecimal retVal;
    
    // A zero fraction adds no digits, so "1.000" keeps its zeros as scale only.
    if (isZero(retValFrac))
    {
      // With no fraction part, only the leading zeros follow the decimal point.
      retVal = new BigDecimal(
          retValInt + "." + zeros(cLeadingZeros));
    }
    else
    {
      retVal = new BigDecimal(
          retValInt + "." + zeros(cLeadingZeros) + retValFrac);
    }

    // A zero integer part loses its sign, so restore it
    if (isZero(retValInt) && sIntPart.indexOf('-') >= 0)
    {
      // "-0.5" parses to an integer part of 0, which has no sign, so the sign is taken from the
      // text.
      retVal = retVal.negate();
    }

    // Adjust the decimal point back
    if (decimalPower != 0)
    {
      retVal = retVal.movePointLeft(decimalPower);
    }

    return retVal;

  } // internalParse

  private static boolean isZero(String valFrac)
  {
    return (valFrac == null ||
            valFrac.equals("") ||
            valFrac.equals("0"));
  }
  
  /**
   * Returns the digits of sVal as a string. Long.MAX_VALUE or MIN_VALUE is taken as overflow, so a
   * value exactly equal to one of them is also split into chunks.
   */
  private static String parseHugeInteger(String sVal, String sFmt, Locale locale, boolean isInteger)
  {
    Long l = (Long)AgParse.parse(AgParse.TYPE_LONG, sVal, sFmt, -1, -1, locale, null);
    if (l.longValue() != Long.MAX_VALUE && l.longValue() != Long.MIN_VALUE)
    {
      return l.toString();
    }

    // The number is too big to fit into a long.  We parse it in chunks, then
    // assemble those chunks in leading order into a string representing the value.

    String retVal = "";
    
    // 18 digits stay below Long.MAX_VALUE (about 9.2e18), so no chunk can overflow.
    int ichLen = 18;                     // keep it under 19 to make sure we don't overflow
    int cchur = (sVal.length() + (ichLen - 1)) / ichLen;
    
    for (int ichur = 0; ichur < cchur; ichur++)
    {
      int ichIn = ichur * ichLen;
      int ichLim = Math.min((ichur + 1) * ichLen, sVal.length());
      
      String sChunk = sVal.substring(ichIn, ichLim);

      boolean containsDigits = containsDigits(sChunk);
      if (containsDigits)
      {
        DecimalFormat df = (DecimalFormat)AgFormat.getFormat(AgParse.TYPE_LONG, sFmt, -1, -1, locale, null);
        String sChunkFmt = sFmt;

        // Only the first integer chunk carries the prefix and only the last fraction chunk carries
        // the suffix, so the pattern is trimmed for the others.
        if (isInteger && ichur != 0)
        {
          sChunkFmt = sFmt.substring(df.getPositivePrefix().length());
        }

        if (!isInteger && ichur != cchur - 1)
        {
          sChunkFmt = sFmt.substring(0, sFmt.length() - df.getPositiveSuffix().length());
        }
        
        Long lChunk = (Long)AgParse.parse(AgParse.TYPE_LONG, sChunk, sChunkFmt, -1, -1, locale, null);
        
        if (ichur == 0)
        {
          retVal += lChunk.toString();
        }
        else
        {
          // Parsing drops leading zeros inside a chunk, so "000123" must be written back as
          // "000123" and not "123".
          retVal += prependLeadingZeros(sChunk, lChunk);
        }
      }
    }

    return retVal;
    
  } // parseHugeInteger

  private static String prependLeadingZeros(String sChunk, Long lChunk)
  {
    int cZeros = countLeadingZeros(sChunk);

    long chunk = lChunk.longValue();

    if (chunk == 0)
      return zeros(cZeros);
    else if (chunk > 0)
      return zeros(cZeros) + chunk;
    else
      return "-" + zeros(cZeros) + (-chunk);
  }
  
  /**
   * Counts zeros up to the first nonzero digit; other characters such as separators are skipped
   * and not counted.
   */
  private static int countLeadingZeros(String sChunk)
  {
    int cZeros = 0;
    for (int i = 0; i < sChunk.length(); )
    {
      char ch = sChunk.charAt(i);
      if (ch == '0')
      {
        cZeros++;
      }
    
      if (ch >= '1' && ch <= '9')
      {
        break;
      }

      i++;
    }
    return cZeros;
  }
  
  /**
   * Splits at the first thechar only; the result always has two entries, the second empty when
   * thechar is missing or last.
   */
  static String[] split(String val, char thechar)
  {
    int i = val.indexOf(thechar);
    String val0, val1;
    if (i >= 0)
    {
      val0 = val.substring(0, i);
      if (val.length() > i + 1)
      {
        val1 = val.substring(i + 1);
      }
      else
      {
        val1 = "";
      }
    }
    else
    {
      val0 = val;
      val1 = "";
    }
    return new String[] { val0, val1 };
  }

  public static char getDecimalSeparator(Locale locale)
  {
    DecimalFormatSymbols symbols = getSymbols(locale);
    return symbols.getDecimalSeparator();
  }

  public static char getMonetaryDecimalSeparator(Locale locale)
  {
    DecimalFormatSymbols symbols = getSymbols(locale);
    return symbols.getMonetaryDecimalSeparator();
  }
  
  public static char getGroupingSeparator(Locale locale)
  {
    DecimalFormatSymbols symbols = getSymbols(locale);
    return symbols.getGroupingSeparator();
  }

  public static char getPercentSymbol(Locale locale)
  {
    DecimalFormatSymbols symbols = getSymbols(locale);
    return symbols.getPercent();
  }
  
  public static char getPerMillSymbol(Locale locale)
  {
    DecimalFormatSymbols symbols = getSymbols(locale);
    return symbols.getPerMill();
  }
  
  private static HashMap m_symbols = new HashMap();
  
  private static DecimalFormatSymbols getSymbols(Locale locale)
  {
    DecimalFormatSymbols symbols;

    if (locale == null)
    {
      locale = Locale.getDefault();
    }

    // The first read is not synchronized; a miss is checked again under the lock so each locale is
    // created and stored once.
    symbols = (DecimalFormatSymbols)m_symbols.get(locale);

    if (symbols == null)
    {
      synchronized(m_symbols)
      {
        symbols = (DecimalFormatSymbols)m_symbols.get(locale);

        if (symbols == null)
        {
          symbols = new DecimalFormatSymbols(locale);
          m_symbols.put(locale, symbols);
        }
      }
    }

    return symbols;
  }

  private static char lastChar(String s)
  {
    return s.charAt(s.length() - 1);
  }

  static boolean isPatternChar(char ch)
  {
     return (ch == '#' || ch == '0');
  }

  private static boolean containsDigits(String sChunk)
  {
    for (int i = 0; i < sChunk.length(); )
    {
      char ch = sChunk.charAt(i);
      if (ch >= '0' && ch <= '9')
      {
        return true;
      }
      i++;
    }
    return false;
  }
  
  private static final String ZEROS =
      "000000000000000000000000000000";

  /**
   * Counts up to the length of ZEROS use a substring; larger counts are built one by one.
   */
  static String zeros(int c)
  {
    if (c <= ZEROS.length())
      return ZEROS.substring(0, c);

    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < c; i++)
    {
      sb.append('0');
    }

    return sb.toString();
  }
  
} // class AgBigDecimalParse
