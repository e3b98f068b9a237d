/*
 * Builds a java.text number format from a stored locale, an optional pattern and a style code, and
 * tests two such settings for equality. createFormatApplyPattern picks a currency, percent or
 * plain number format and may borrow currency symbols from the JVM default locale. It then applies
 * the pattern and returns the format it stored in the inherited m_format field.
 */
package com.syrorio.rt.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Locale;

/** internal use, not part of API */

class AgNumberStruct extends AgFormatStructBase
{
    private Locale m_locale;
    /**
     * Pattern applied to the created format; null keeps the locale's own pattern.
     */
    private String m_pattern;
    /**
     * Style code: 1 selects currency, 2 percent, and any other value a plain number format.
     */
    private int    m_style;
    AgNumberStruct(Locale locale, String pattern, int style)
    {
        m_locale = locale;
        m_pattern = pattern;
        m_style = style;
    }

    Format createFormatApplyPattern()
    {
        // The default locale's format of the same style is built only as the source of replacement
        // currency symbols below.
        Locale theLocale = Locale.getDefault();
        NumberFormat nfJdk = null;

        switch(m_style)
        {
        case 1:   // currency style
            m_format = NumberFormat.getCurrencyInstance(m_locale);
            nfJdk = NumberFormat.getCurrencyInstance(theLocale);
            break;
        case 2:   // percent style
            m_format = NumberFormat.getPercentInstance(m_locale);
            nfJdk = NumberFormat.getPercentInstance(theLocale);
            break;

        default:  // number style
            m_format = NumberFormat.getNumberInstance(m_locale);
            nfJdk = NumberFormat.getNumberInstance(theLocale);
            break;
        }

        if (m_format instanceof DecimalFormat)
        {
            DecimalFormatSymbols dfJavaDecSym = ((DecimalFormat)m_format).getDecimalFormatSymbols();
            DecimalFormatSymbols dfJdkDecSym = ((DecimalFormat)nfJdk).getDecimalFormatSymbols();

            // generic currency sign: take the symbols from the default locale when the language matches
            if("\u00a4".equals(dfJavaDecSym.getCurrencySymbol()))
            {
                // Symbols are copied only when the requested format shows the generic currency
                // sign and its language equals the default locale's language; the currency symbol,
                // international symbol and monetary decimal separator are copied.
                if( (null != theLocale) && (Misc.equals(m_locale.getLanguage(), theLocale.getLanguage())) )
                {
                    dfJavaDecSym.setCurrencySymbol(dfJdkDecSym.getCurrencySymbol());
                    dfJavaDecSym.setInternationalCurrencySymbol(dfJdkDecSym.getInternationalCurrencySymbol());
                    dfJavaDecSym.setMonetaryDecimalSeparator(dfJdkDecSym.getMonetaryDecimalSeparator());
                    ((DecimalFormat)m_format).setDecimalFormatSymbols(dfJavaDecSym);
                }
            }


            // With no pattern, the format's own current pattern is applied again.
            if (m_pattern != null)
            {
                ((DecimalFormat)m_format).applyPattern(m_pattern);
            }
            else
             (   (DecimalFormat)m_format).applyPattern( ((DecimalFormat)m_format).toPattern());
        }

        return m_format;
    }

    /**
     * theCompare is cast without a check, so it must be an AgNumberStruct. Two structs are equal
     * when style, locale and pattern all match, and two null patterns count as equal.
     */
    boolean equals(AgFormatStructBase theCompare)
    {
        boolean equal = (m_style == ((AgNumberStruct)theCompare).m_style  &&
                                                m_locale.equals(((AgNumberStruct)theCompare).m_locale));
        if(!equal)
            return false;

        if(null == m_pattern )
            return (null == ((AgNumberStruct)theCompare).m_pattern);

        return m_pattern.equals(((AgNumberStruct)theCompare).m_pattern);
    }
}
