package com.syrorio.rt.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Used to define some common functionality against {@link Vector} Objects.
 */
public class VectorMisc
{
	/**
	 * Returns true if the vector contains a String that equals the passed String, ignoring case.
	 */
	public static boolean contains(Vector vector, String s)
	{
		// A null vector throws, and so does a null s when any String element is present.
		// Non-String elements never match.
		Enumeration enumeration = vector.elements();
		while (enumeration.hasMoreElements())
		{
			Object o = enumeration.nextElement();
			if ((o instanceof String) && s.equalsIgnoreCase((String)o ))
				return true;
		}
		return false;
	}


	/**
	 * Appends the elements from the source vector to the target.
	 */
	public static void appendElements(Vector source, Vector target)
	{
		// If either vector is null the call does nothing.
		if (null != source && null != target)
		{
			Enumeration iter = source.elements();
			while(iter.hasMoreElements())
			{
				target.addElement(iter.nextElement());
			}
		}
	}	


	/**
	 * Returns true if the passed Vector objects contain the same elements.
	 */
	public static boolean equals(Vector vector1, Vector vector2)
	{
		// handle null cases.
		if (vector1 == null && vector2 == null)
			return true;
		// Only vector2 can be null here, so this always returns false.
		if (vector1 == null) 
			return vector2 == null;
		if (vector2 == null) 
			return false;

		// Check the sizes
		int size = vector1.size();
		if (size != vector2.size()) 
			return false;

	
		// Compare element by element
		//
		for (int count = 0;  count < size;  count++) 
		{
			Object elem1 = vector1.elementAt(count);
			Object elem2 = vector2.elementAt(count);

			if ( elem1 == null )
			{
				if ( elem2 != null)
					return false;
			}
			else if ((elem1 instanceof Vector) && (elem2 instanceof Vector))
			{
				if (!equals((Vector)elem1, (Vector)elem2)) 
					return false;
				
			}
			else if (!elem1.equals(elem2))
				return false;
		}  
		return true;  
	}

		
	/**
	 * Converts a vector to a String array.  Returns null for a null or empty vector.
	 */
	public static String[] toStringArray(Vector vector)
	{
		// Null, rather than an empty array, is returned for both null and empty input. A null
		// element throws in toString.
		String[] array = null;
		if (null != vector)
		{
			int count = vector.size();
			if (count > 0)
			{
				array = new String [count];
				Enumeration iter = vector.elements();
				int i=0;
				while(iter.hasMoreElements())
				{
					array[i++] = iter.nextElement().toString();
				}
			}
		}
		
		return array;
	}

}
