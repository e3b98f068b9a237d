package com.syrorio.rt.event;

import com.syrorio.rt.util.AgiRowCursor;

/**
 * <p>Title: BindingKey.java</p>
 *
 * <p>Description: Value object associated with each control to know how to
 * find the properties to bind the control to its data set or row cursor.
 * Evaluates as "equals()" if the control, property name, and optional
 * property index matches between the two object (on the key value).</p>
 *
 */
class BindingKey
{
	/**
	 * The control must not be null: equals and hashCode call it directly.
	 */
	Object m_control;
	String m_propName;
	Object m_propIndex;
	AgiRowCursor m_dataRow;
	Integer m_colIndex;

	public BindingKey(Object control, String propName)
	{
		m_control = control;
		m_propName = propName;
		m_propIndex = null;
	}

	public BindingKey(Object control, String propName, Object populator)
	{
		m_control = control;
		m_propName = propName;
		m_propIndex = populator;
	}

	public BindingKey(Object control, String propName, Object populator, AgiRowCursor dataRow, Integer theColIndex)
	{
		m_control = control;
		m_propName = propName;
		m_propIndex = populator;
		m_dataRow = dataRow;
		m_colIndex = theColIndex;
	}

	/**
	 * Equality is loose: a null property name on either side matches any property of the same
	 * control.
	 */
	public boolean equals(Object o)
	{
		boolean rc = false;

		// The null check is redundant with instanceof but harmless.
		if (o == null || !(o instanceof BindingKey))
			return rc;

		BindingKey b = (BindingKey) o;
		if (m_control.equals(b.m_control))
		{
			if (m_propName == null || b.m_propName == null)
			{
				// A missing property name on either side matches
				rc = true;
			}
			else if (m_propName.equalsIgnoreCase(b.m_propName))
			{
				// Property indexes are compared by reference, so two equal Integers that are
				// different objects do not match.
				rc = m_propIndex == b.m_propIndex;// Either both null or same Object
				// Only this key's data row is checked; a key without one ignores the other key's
				// row and column.
				if (rc && m_dataRow != null)
				{
					rc = m_dataRow.equals(b.m_dataRow);
					if (rc)
					{
						// Throws NullPointerException when a data row is set with a null column
						// index.
						rc = m_colIndex.equals(b.m_colIndex);
					}
				}
			}
		}

		return rc;
	}

	/**
	 * This should divide the control objects reasonably well to keep the binding
	 * lookup down to miminal scan lists.
	 * @return int
	 */
	public int hashCode()
	{
		// Only the control is hashed, so keys equal under the loose rules always share a bucket.
		return m_control.hashCode();
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("[");
		buf.append(m_propName);
		Object proproxy = m_propIndex;

		if (m_dataRow != null)
			proproxy = m_colIndex;

		buf.append(proproxy == null ? "" : ("<" + proproxy + ">"));
		buf.append("]: ");
		buf.append(m_control);
		return buf.toString();
	}


}
