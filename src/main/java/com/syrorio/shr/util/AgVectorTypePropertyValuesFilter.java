package com.syrorio.shr.util;

import java.util.Vector;

/**
 * This class defines an instance of type Vector<em>containing properties</em> and a method
 * to filter from that Vector the property (values)which may be associated with the given
 * resource type.
 */
public class AgVectorTypePropertyValuesFilter
{
   /**
    * Non-null and non-empty after construction, so filtering always has at least one exclusion to
    * check.
    */
   AgoMetaTypePropertyValueTuple[] m_excludes;
   public static void dp(String s)
   {
	  System.out.println(s);
   }
   int m_excludesCount = -1;

   /**
	* Creates a property-value filter instance.
	*
	* @param excludes The excludes metadata for use during property-value filtering.
	* @exception AgPropertyFilterException If Vector of exclusions validation fails.
	*/
   public AgVectorTypePropertyValuesFilter(AgoMetaTypePropertyValueTuple[] excludes) throws AgPropertyFilterException
   {
	  // A null or empty array is rejected, so m_excludesCount is at least 1 afterwards.
	  if (null != excludes)
	  {
		 this.m_excludes = excludes;
		 m_excludesCount = excludes.length;
		 if (m_excludesCount < 1)
			throw new AgPropertyFilterException("Empty exclusion value object provided");
	  }
	  else
		 throw new AgPropertyFilterException("No exclusion value object provided");
   }

	/*
   Filter the given type's property values with maintained list of ALL exclusions.
   @param type The type of resource property.
   @param vect The properties (values) to filter.
   @exception AgPropertyFilterException If property-value filter process fails.
	*/
   public void filterPropertyValues(String type, Vector vect) throws AgPropertyFilterException
   {
	  // The vector is changed in place. Type names match case-insensitively, and every matching
	  // exclusion is applied in array order.
	  if (null != type)
	  {
		 AgoMetaTypePropertyValueTuple exclude;
		 Object value;
		 Object sValue;
		 for (int i = 0; i < m_excludesCount; i++)
		 {
			exclude = m_excludes[i];
			if (type.equalsIgnoreCase(exclude.m_type))
			{
			   // must remove any elements of excludes which take place as value in vector
			   int vCount = exclude.m_valuesCount;
			   // A single-valued exclusion removes only the first equal element. Elements must be
			   // non-null because equals is called on them.
			   if (-1 == vCount)  // single value defined
			   {
				  sValue = exclude.m_value;
				  for (int v = 0; v < vect.size(); v++)
				  {
					 value = vect.elementAt(v);
					 if (value.equals(sValue))
					 {
						vect.removeElementAt(v);
						// move on to next excludes element
						break;
					 }
				  }
			   }
			   else
			   {
				  // A multi-valued exclusion removes every element equal to any listed value.
				  // Example: [a, b, a] with values {a} becomes [b].
				  for (int v = 0; v < vect.size(); v++)
				  {
					 value = vect.elementAt(v);
					 for (int n = 0; n < vCount; n++)
					 {
						if (value.equals(exclude.m_values[n]))
						{
						   vect.removeElementAt(v);
						   v--;     // recheck the element that moved into this slot
						   break;   // no sense in further looking into m_values[]
						}
					 }
				  }
			   }
			}
		 }
	  }
	  else
		 throw new AgPropertyFilterException("No type provided for filter");
   }
};
