package com.syrorio.rt.util;

import java.text.CollationKey;
import java.text.Collator;

/** Helper class for sorting strings under a locale.
  */
class StringCollationKey implements QSortCompare
{
    private CollationKey m_collationKey;
    private Object       m_obj;

    StringCollationKey(Collator collator, Object obj)
    {
    	// obj must be non-null; its toString() text is what gets collated.
    	m_collationKey = collator.getCollationKey(obj.toString());
    	m_obj = obj;
    }
    
    /** Returns the source of this key.
      */
    final Object getSource()
    {
    	return m_obj;
    }
    
    /** Compares the collation keys of this and obj; info is ignored.
      */
    public final int compare(QSortCompare obj, Object info)
    {
    	// obj must also be a StringCollationKey or the cast throws.
    	return m_collationKey.compareTo(
    				((StringCollationKey)obj).m_collationKey);
    }	
}
