/*
 * Describes one date-only format by locale, pattern, style and zone, so AgFormatHelper can match
 * it with equals against formats already built and call createFormatApplyPattern only when none
 * matches.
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
 * Class for holding the attributes of an intance of a date(time=null) DateFormat instance that AgFormat has built.
 */
class AgDateStruct extends AgFormatStructBase {

    private int m_style;
    private String m_pattern;
    private Locale m_locale;
    private String m_zone;

    AgDateStruct(Locale locale, String pattern, int style, String zone) {
        m_locale  = locale;
        m_pattern = pattern;
        m_style   = style;
        m_zone    = zone;
    }


    Format createFormatApplyPattern() {
        // SHORT4 is not a DateFormat style, so the SHORT instance is taken and its year run is
        // widened to four letters.
        if (AgFormat.SHORT4 == m_style) {
            m_format = DateFormat.getDateInstance(AgFormat.SHORT, m_locale);

            AgFormat.make4DigitYear((DateFormat)m_format);                
        }
        else
            m_format = DateFormat.getDateInstance(m_style, m_locale);

        // A non-null pattern replaces the whole pattern, including any year widening done above.
        if (null != m_pattern && m_format instanceof SimpleDateFormat)
            ((SimpleDateFormat)m_format).applyPattern(m_pattern);

        AgFormat.setTimeZone((DateFormat)m_format, m_zone);

        return m_format;
    }

    boolean equals(AgFormatStructBase aDateStruct) {
        AgDateStruct ds = (AgDateStruct)aDateStruct;

        // Locale and zone are used without null checks; AgFormat.getFormat fills in a default
        // locale and turns a null zone into an empty string before building this struct.
        boolean result = m_style == ds.m_style && m_locale.equals(ds.m_locale) && m_zone.equals(ds.m_zone);

        if (result == false)
            return false;

        
        if (null == m_pattern)
            return null == ds.m_pattern;
             
        
        return m_pattern.equals(ds.m_pattern);
    }
}
