package com.syrorio.rt.util;

import java.util.Enumeration;
import java.util.Locale;
import java.util.NoSuchElementException;

//-----------------------------------------------------------------------
//     CLASS  : AgoLocaleEnumeration
//
//     PURPOSE: AgoLocaleEnumeration class is a "compact" Enumeration of
//			    Locale Objects.
//
//  A null array is treated as an array with no entries.
//-----------------------------------------------------------------------


public class AgoLocaleEnumeration implements Enumeration
{
	private Locale[]
		m_locales;

	private int
		m_index;

	public AgoLocaleEnumeration(Locale[] locales)
	{
		m_locales = locales;
		m_index = 0;
	}

	public boolean hasMoreElements()
	{
		if (m_locales == null) {
			return false;
		}
		return m_index < m_locales.length;
	}

	public Object nextElement()
	{
		// A null array gives no elements, so the first call throws NoSuchElementException.
		if (hasMoreElements() == true)
		{
			return (m_locales[m_index++]);
		}
		else
		{
			throw new NoSuchElementException();
		}
	}

}
