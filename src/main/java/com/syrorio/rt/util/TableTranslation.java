package com.syrorio.rt.util;

import java.util.Enumeration;
import java.util.Hashtable;

//---------------------------------------------------------------------------
// Two-way translation between keys and values.  Direct lookups use a
// hashtable; on a miss the entries are scanned comparing string forms.
//---------------------------------------------------------------------------
public class TableTranslation 
{
	//---------------------------------------------------------------------------
	// Adds a pair; existing mappings in either direction are kept.
	//---------------------------------------------------------------------------
	public void add(Object valueA, Object valueB)
	{
		if (!m_keyToValue.containsKey(valueA))
			m_keyToValue.put(valueA, valueB);
		if (!m_valueToKey.containsKey(valueB))
			m_valueToKey.put(valueB, valueA);
	}
	
	public Object getValue(Object valueA)
	{
		if (valueA == null)
			return null;
		Object o = m_keyToValue.get(valueA);
		if (o != null)
			return o;

		// We didn't get a hit so do a string comparison
		for (Enumeration e = m_keyToValue.keys(); e.hasMoreElements(); )
		{
			Object vA = e.nextElement();
			if (Misc.equals(AgConvert.toString(vA), AgConvert.toString(valueA)))
				return m_keyToValue.get(vA);
		}
		return null;

	}
	
	public Object getKey(Object valueB)
	{
		if (valueB == null)
			return null;
		Object o = m_valueToKey.get(valueB);
		if (o != null)
			return o;

		// We didn't get a hit so do a string comparison
		for (Enumeration e = m_valueToKey.keys(); e.hasMoreElements(); )
		{
			Object vB = e.nextElement();
			if (Misc.equals(AgConvert.toString(vB), AgConvert.toString(valueB)))
				return m_valueToKey.get(vB);
		}
		return null;
	}

	private Hashtable				m_keyToValue	= new Hashtable();
	private Hashtable				m_valueToKey	= new Hashtable();
}
