package com.syrorio.rt.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;

public class AgBigDecimalFormat
{
  private AgBigDecimalFormat()
  {
  }
  
  /**
   * Formats a BigDecimal using the prefixes, suffixes, digit counts, grouping and multiplier of
   * the DecimalFormat built for fmt, so no precision is lost through double conversion.
   */
  public static String format(BigDecimal bigDec, String fmt, int type, Locale locale)
  {
    // The output is built by hand from the properties of the underlying
    // DecimalFormat, so the BigDecimal itself is never handed to it.

    DecimalFormat decFormat = (DecimalFormat)AgFormat.getFormat(AgParse.TYPE_DOUBLE, fmt, type, -1, locale, null);

    int multiplier = decFormat.getMultiplier();
    if (multiplier != 1)
    {
      // Percent and per mill patterns carry a multiplier of 100 or 1000; applying it here keeps
      // 0.125 with "0.0%" as 12.5 before rounding.
      bigDec = bigDec.multiply(new BigDecimal((double)multiplier));
    }

    // The sign is taken before abs() so a prefix can be chosen later, but a value that rounds to
    // zero still keeps its original negative sign.
    int sign = bigDec.signum();

    // Get the integer and fractional parts of the number into their own StringBuffers
    // and strip away unnecessary leading and trailing zeros.
    bigDec = bigDec.abs().setScale(decFormat.getMaximumFractionDigits(), BigDecimal.ROUND_HALF_EVEN);

    // After setScale the string has no exponent; with zero maximum fraction digits there is no
    // '.', so split yields an empty fraction part.
    String[] split = AgBigDecimalParse.split(bigDec.toString(), '.');
    StringBuffer intSb = new StringBuffer(split[0]);
    StringBuffer fracSb = new StringBuffer(split[1]);
    
    // Add integer zeros as necessary
    intSb.insert(0, AgBigDecimalParse.zeros(Math.max(0, decFormat.getMinimumIntegerDigits() - intSb.length())));
    
    // If no integer digits are required and the integer part is just 0,
    // but fraction digits are required, get rid of the 0.
    if (decFormat.getMinimumIntegerDigits() == 0 && intSb.toString().equals("0") &&
        decFormat.getMinimumFractionDigits() > 0)
    {
      // This lets a pattern like "#.00" print 0.5 as ".50" rather than "0.50".
      intSb.setLength(0);
    }

    // Remove trailing zeros
    while (fracSb.length() > 0 && lastChar(fracSb) == '0' && fracSb.length() > decFormat.getMinimumFractionDigits())
    {
      // Stops at the minimum fraction digits, so with minimum 2 and maximum 4, "1.5000" becomes
      // "1.50".
      fracSb.setLength(fracSb.length() - 1);
    }
        
    if (decFormat.isGroupingUsed())
    {
      // Get the grouping separator
      char separator = AgBigDecimalParse.getGroupingSeparator(locale);
      // A grouping size of zero would make the loop below never end, so it must stay positive
      // whenever grouping is used.
      int gs = decFormat.getGroupingSize();

      // Group the integer part
      for (int i = intSb.length() - gs; i >= 1; i -= gs)
      {
        // Inserting from the right end backwards keeps earlier insert positions valid; "1234567"
        // with size 3 becomes "1,234,567".
        intSb.insert(i, separator);
      }
    }

    // Get the decimal separator
    boolean monetary = (fmt != null && fmt.indexOf(0xa4) >= 0);
    // The generic currency sign in the pattern selects the monetary separator, matching what parse
    // uses for the same pattern.
    char decSeparator = monetary?
                        AgBigDecimalParse.getMonetaryDecimalSeparator(locale):
                        AgBigDecimalParse.getDecimalSeparator(locale);
    
    // Write the formatted number
    StringBuffer retVal = new StringBuffer();

    if (sign < 0)
    {
      retVal.append(decFormat.getNegativePrefix());
    }
    else
    {
      retVal.append(decFormat.getPositivePrefix());
    }

    // Write the integer part    
    retVal.append(intSb.toString());

    // Write the decimal separator if there is a fractional part
    if (fracSb.length() > 0 || decFormat.isDecimalSeparatorAlwaysShown())
    {
      retVal.append(decSeparator);
    }

    // Write the fractional part
    if (fracSb.length() > 0)
    {
      retVal.append(fracSb.toString());
    }

    if (sign < 0)
    {
      retVal.append(decFormat.getNegativeSuffix());
    }
    else
    {
      retVal.append(decFormat.getPositiveSuffix());
    }

    return retVal.toString();

  } // format

  private static char lastChar(StringBuffer sb)
  {
    return sb.charAt(sb.length() - 1);
  }
  
} // class AgBigDecimalFormat
