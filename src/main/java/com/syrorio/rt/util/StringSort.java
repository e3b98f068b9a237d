package com.syrorio.rt.util;

import java.text.Collator;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/** Sort class which provides support for locales.
  */
public class StringSort
{
    private Locale   m_locale;
    private Collator m_collator;
    
    /** Creates a string sort specific to the available given locale. */
    public StringSort(Locale locale)
    {
    	m_locale     = locale;
    	m_collator   = Collator.getInstance(m_locale);
    }
    
    /** Sorts values under the locale of this object.
      */
    public void sort(String values[], boolean ascending)
    {
    	// Each value must be non-null, since its key is built from toString().
    	StringCollationKey keyed[] = 
    			new StringCollationKey[values.length];
    	for (int c = 0; c < values.length; c++)
    	    keyed[c] = new StringCollationKey(m_collator, values[c]);
    	// Sorts the keys, then writes the source values back into the same positions.
    	Qsort.sort(keyed, !ascending);
    	for (int c = 0; c < values.length; c++)
    		values[c] = (String)keyed[c].getSource();
    }
    
    /** Sorts the Vector in place.
      */
    public void sort(Vector values, boolean ascending)
    {
    	StringCollationKey keyed[] = 
    			new StringCollationKey[values.size()];
    	for (int c = 0; c < keyed.length; c++)
    	    keyed[c] = new StringCollationKey(m_collator, (String)values.elementAt(c));
    	Qsort.sort(keyed, !ascending);
    	for (int c = 0; c < keyed.length; c++)
            values.setElementAt(keyed[c].getSource(), c);
    }
    
    /** Returns a sorted Enumeration from the given enumeration.
      */
    public Enumeration sort(Enumeration values, boolean ascending)
    {
        // Drains the source enumeration and returns a new one over a sorted copy.
        Vector t = new Vector();
        while (values.hasMoreElements())
            t.addElement((String)values.nextElement());
        sort(t, ascending);
    	return t.elements();
    }
}
