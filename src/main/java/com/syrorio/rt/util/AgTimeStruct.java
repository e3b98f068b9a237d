/*
 * Bundles a locale, an optional pattern, a DateFormat style and a zone for a time format, builds
 * the formatter from them, and tests whether two bundles hold the same settings.
 */
package com.syrorio.rt.util;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

class AgTimeStruct extends AgFormatStructBase
{
    AgTimeStruct(Locale locale, String pattern, int style, String zone)
    {
	m_locale = locale;
	m_pattern = pattern;
	m_style = style;
	m_zone = zone;
    }

    Format createFormatApplyPattern()
    {
	Format rval;
	rval = m_format = DateFormat.getTimeInstance(m_style, m_locale);
	// The pattern is applied only when the platform returned a SimpleDateFormat; otherwise the
	// style-based format is kept.
	if (m_pattern != null && m_format instanceof SimpleDateFormat)
	{
	    ((SimpleDateFormat)m_format).applyPattern(m_pattern);
	}
	AgFormat.setTimeZone((DateFormat)m_format, m_zone);
	return rval;
    }

    boolean equals(AgFormatStructBase rhs)
    {
	AgTimeStruct rhs2 = (AgTimeStruct)rhs;
	if (!(m_style == rhs2.m_style && m_locale.equals(rhs2.m_locale) &&
	      m_zone.equals(rhs2.m_zone)))
	    return false;

	// A null pattern matches only another null pattern.
	if (null == m_pattern)
	    return null == rhs2.m_pattern;
	else
	    return m_pattern.equals(rhs2.m_pattern);
    }

    private Locale m_locale;
    private String m_pattern;
    private int m_style;
    private String m_zone;
}
