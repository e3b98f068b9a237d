/*
 * Pairs a property name with an integer index, fixed at construction; PresentationDataStoreEntry
 * keeps arrays of these for its band, header and footer.
 */
package com.syrorio.rt.util;

public class PresentationDataStoreMap
{
	//------------------------------------------------------------------- PRIVATE
	private String m_propertyName;
	private int    m_getValueNum;
	//*********************************************************  CONSTRUCTOR 
	public PresentationDataStoreMap(String propertyName, int getValueNum)
	{
		m_propertyName = propertyName;
		m_getValueNum  = getValueNum;
	}
	//*******************************************************************  PUBLIC 
	public String getPropertyName() { return m_propertyName; }
	public int    getGetValueNum()  { return m_getValueNum;  }
}
