/*
 * Describes one combined date and time format by locale, pattern, a date style, a time style and
 * zone; AgFormatHelper reuses the built Format when equals finds a match and otherwise calls
 * createFormatApplyPattern once.
 */
package com.syrorio.rt.util;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * pragma: codeStandard Ago Standard 1
 **/


/**
 * Class for holding the attributes of an intance of a date/time DateFormat instance that AgFormat has built.
 */
class AgDateTimeStruct extends AgFormatStructBase {

    private int m_style1;
    private int m_style2;
    private String m_pattern;
    private Locale m_locale;
    private String m_zone;

    AgDateTimeStruct(Locale locale, String pattern, int style1, int style2, String zone) {
        m_locale  = locale;
        m_pattern = pattern;
        m_style1  = style1;
        m_style2  = style2;
        m_zone    = zone;
    }


    Format createFormatApplyPattern() {
        // Only the date style is checked for SHORT4, because AgFormat.getFormat has already mapped
        // a SHORT4 or undefined time style to SHORT before building this struct.
        if (AgFormat.SHORT4 == m_style1) {
            m_format = DateFormat.getDateTimeInstance(AgFormat.SHORT, m_style2, m_locale);

            AgFormat.make4DigitYear((DateFormat)m_format);
        }
        else
            m_format = DateFormat.getDateTimeInstance(m_style1, m_style2, m_locale);

        // A pattern overrides both styles and the four-digit year, while the zone set next still
        // applies.
        if (null != m_pattern && m_format instanceof SimpleDateFormat)
            ((SimpleDateFormat)m_format).applyPattern(m_pattern);

        AgFormat.setTimeZone((DateFormat)m_format, m_zone);

        return m_format;
    }

    boolean equals(AgFormatStructBase aDateTimeStruct) {
        AgDateTimeStruct dts = (AgDateTimeStruct)aDateTimeStruct;

        boolean result = m_style1 == dts.m_style1 && m_style2 == dts.m_style2 && m_locale.equals(dts.m_locale) && m_zone.equals(dts.m_zone);

        if (result == false)
            return false;

        // Two null patterns count as equal; a null on one side only does not.
        if (null == m_pattern)
            return null == dts.m_pattern;

        return m_pattern.equals(dts.m_pattern);
    }
}
