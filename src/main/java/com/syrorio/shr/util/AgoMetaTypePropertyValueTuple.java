package com.syrorio.shr.util;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class defines an instance of exclusion property-value set. That is, a given
 * resource may have a specific property collection defining several of it's possible
 * value in the meta-data repository.
 */
public class AgoMetaTypePropertyValueTuple 
{
   /**
    * If m_valuesCount is -1, the single value is in m_value; otherwise m_values holds
    * m_valuesCount entries and m_value is null. AgVectorTypePropertyValuesFilter relies on this.
    */
   public String m_type;
   public String m_property;
   public Object m_value;
   public Object[] m_values;
   public int m_valuesCount = -1;

   /**
	* static method to create instances of type tuple and validate correctness.
	* param treeOfExcludedMeta Tree of exclude type meta data.
	* return AgoMetaTypePropertyValueTuple[] Each typed property-value set for exclusion, or null if none.
	* exception AgoException Thrown if any validation errors occur
	*/
   public static AgoMetaTypePropertyValueTuple[] createTuples(AgMetaData treeOfExcludedMeta) throws AgoException
   {
	  // A null tree throws. A tree with no EXCLUDE children returns null rather than an empty
	  // array, which AgVectorTypePropertyValuesFilter rejects.
	  if (null != treeOfExcludedMeta)
	  {
		 AgoMetaTypePropertyValueTuple[] result = null;
		 AgoMetaTypePropertyValueTuple tuple;
		 Vector v = null;
		 AgMetaData md = treeOfExcludedMeta.getFirstChild();
		 if (null != md)
		 {
			String typeName, propName;
			Object propVal;
			int i;
			while (null != md)
			{
			   // EXCLUDE describes types of collection property and optional value
			   if (md.getType().equals("EXCLUDE"))
			   {
				  // Type may be null; only Property and Values are required. Non-EXCLUDE siblings
				  // are skipped.
				  typeName = md.getStringValue("Type");
				  propName = md.getStringValue("Property");
				  propVal = md.getObjectValue("Values");
				  if (null == propName)
				  {
					 throw new AgoException("AgoMetaTypePropertyValueTuple creation error : " + "EXCLUDE meta data node does not specify property for Type="+typeName);
				  }
				  if (null == propVal)
				  {
					 throw new AgoException("AgoMetaTypePropertyValueTuple creation error : " + "EXCLUDE meta data node does not contain any values for Type="+typeName+", Property="+propName);
				  }
				  tuple = new AgoMetaTypePropertyValueTuple(typeName, propName, propVal);
				  if (null == v) v = new Vector();
				  v.addElement(tuple);
			   } // next sibling
			   md = md.getNextMetaData();
			} // end of while (more sibling)
			// Tuples keep the document order of the EXCLUDE nodes.
			if (null != v) // at least one match occurred
			{
			   // normalize collection
			   i = v.size();
			   result = new AgoMetaTypePropertyValueTuple[i];
			   AgoMetaTypePropertyValueTuple emd;
			   Enumeration e = v.elements();
			   i = 0;
			   while (e.hasMoreElements())
			   {
				  emd = (AgoMetaTypePropertyValueTuple)e.nextElement();
				  result[i] = emd;
				  i++;
			   }
			}
		 }
		 return result;
	  }
	  else
		 throw new AgoException("AgoMetaTypePropertyValueTuple creation error : must specify container of at least one EXCLUDE meta data");
   }

   private AgoMetaTypePropertyValueTuple(String typeName, String propName, Object propsVals)
   {
	  m_type = typeName;
	  m_property = propName;
	  // A String is trimmed and other non-array values are stored as they are.
	  if (propsVals instanceof String)
	  {
		 m_value = ((String)propsVals).trim();
		 m_values = null;
		 m_valuesCount = -1;
	  }
	  else if (propsVals instanceof String[])
		 {
			m_value = null;
			String[] sArray = (String[])propsVals;
			m_valuesCount = sArray.length;
			m_values = new String[m_valuesCount];
			for (int i = 0; i < m_valuesCount; i++)
		 	{
			   m_values[i] = sArray[i].trim();	
		 	}
		 }
		 else if (propsVals instanceof Object[])
		 {
			m_value = null;
			Object[] oArray = (Object[])propsVals;
			m_valuesCount = oArray.length;
			// Copied untrimmed, so later changes to the metadata array do not affect the tuple.
			m_values = new Object[m_valuesCount];
			for (int i = 0; i < m_valuesCount; i++)
			{
		 	   m_values[i] = oArray[i];	
			}
		 }
		 else
		 {
			m_value = propsVals;
			m_values = null;
			m_valuesCount = -1;
		 }
   }
};
