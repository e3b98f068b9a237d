/*
 * Holds shared integer codes for kinds of control and string keys for format styles, all as
 * compile-time constants that callers inline, so users must be recompiled after any value changes.
 */
package com.syrorio.rt.util;

public class AgConstants
{
  /**
   * -1 lies outside the known control codes 1 to 5.
   */
  public static final int UNKNOWN_CONTROL = -1;
  public static final int TEXT_EDIT_CONTROL = 1;
  public static final int IMAGE_CONTROL = 2;
  public static final int FILE_ATTACHMENT_CONTROL = 3;
  public static final int HTML_CONTROL = 4;
  public static final int TEXT_AREA_CONTROL = 5;  

  /**
   * Every style key carries the "__Ag__" prefix.
   */
  public static final String NUMBER_STYLE = "__Ag__NumberStyle";
  public static final String PERCENT_STYLE = "__Ag__PercentStyle";
  public static final String CURRENCY_STYLE = "__Ag__CurrencyStyle";
  
  public static final String SHORT_STYLE = "__Ag__ShortStyle";
  public static final String SHORT4_STYLE = "__Ag__Short4Style";
  public static final String LONG_STYLE = "__Ag__LongStyle";
  public static final String FULL_STYLE = "__Ag__FullStyle";
  public static final String DEFAULT_STYLE = "__Ag__DefaultStyle";  
}
