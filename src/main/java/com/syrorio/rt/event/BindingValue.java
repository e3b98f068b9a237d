package com.syrorio.rt.event;

import com.syrorio.rt.util.AgiRowCursor;

/**
 * <p>Title: BindingValue.java</p>
 *
 * <p>Description: Value object associated with each control to know how to
 * find the properties to bind the control to its data set or row cursor.</p>
 *
 */
class BindingValue
{
	AgiRowCursor m_dataCursor;
	String m_dsPropName;
	Object m_dsPropIDObj;

	/**
	 * A String id is stored as the property name; anything else is kept as the id object.
	 */
	public BindingValue(AgiRowCursor cursor, Object propID)
	{
		m_dataCursor = cursor;
		if (propID instanceof String)
		{
			m_dsPropName = (String) propID;
			m_dsPropIDObj = null;
		}
		else
		{
			m_dsPropName = null;
			m_dsPropIDObj = propID;
		}
	}

	/**
	 * If during the course of buiding the mapping of propery to binding
	 * value this this time has to provide a property index instead of
	 * a property name, then find that name now and change the typing
	 * to look for the name only.
	 */
	protected void convertPropIDToName()
	{
		// Only Integer ids are turned into a name; other id objects stay as they are.
		if (m_dsPropIDObj instanceof Integer)
		{
			m_dsPropName = m_dataCursor.getPropertyName(((Integer) m_dsPropIDObj).intValue());
			m_dsPropIDObj = null;
		}
	}


}
