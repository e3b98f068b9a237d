/*
 * Stream filter that suppresses a metadata node when one of the configured properties holds an
 * excluded value. It leaves property output untouched. It runs in one of two modes: one property
 * checked against a flat value list, or several properties checked against value arrays nested in
 * m_values.
 */
package com.syrorio.shr.util;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMetaStreamFilter;
import com.syrorio.rt.util.MetaDataStreamer;

import java.io.IOException;

public class AgMetaExcludeNodeByPropertyFilter implements AgiMetaStreamFilter
{
    String m_property;
    String[] m_properties;
    Object[] m_values;
    int m_valueCount;
    int m_propCount;
    
    /**
     * Wraps the single value in a one-element array so okToEmitNode can use the same loop.
     */
    public AgMetaExcludeNodeByPropertyFilter(String property, Object value)
    {
        m_property = property;
        m_properties = null;
        m_values = new Object[1];
        m_values[0] = value;
        m_valueCount = 1;
    }
    
    public AgMetaExcludeNodeByPropertyFilter(String property, Object[] values)
    {
        m_property = property;
        m_properties = null;
        m_values = values;
        m_valueCount = m_values.length;
    }
    
    /**
     * Only this constructor sets m_propCount. The single-property constructors leave it at 0
     * because that mode never reads it.
     */
    public AgMetaExcludeNodeByPropertyFilter(String[] properties, Object[] values)
    {
        m_property = null;
        m_properties = properties;
        m_values = values;
        m_valueCount = m_values.length;
        m_propCount = m_properties.length;
    }

    /*** implementation of AgiMetaStreamFilter interface methods ***/

    public int  getHints() { return 1; }
    
    public boolean okToEmitNode(AgMetaData meta)
    {
        if (m_property != null)
        {
            Object value = meta.getObjectValue(m_property);
            // A node lacking the property is always emitted.
            if (value == null)
            	return true;
            
            int i;
            for (i=0; i<m_valueCount; i++)
            {
                // Matching uses equals, so for example an Integer 5 does not match a Long 5.
                if (value.equals(m_values[i]))
                    return false;
            }
        }
        else if (m_properties != null)
        {
            int p;
            for (p=0; p<m_propCount; p++)
            {
                // Example: properties {"a","b"} and values {{"x","y"}}. A node whose b is "y" is
                // suppressed even though a is absent.
                Object value = meta.getObjectValue(m_properties[p]);

                if (value == null)
                    continue;

                int j;
                for (j=0; j<m_valueCount; j++)
                {
                	// Only entries that are Object[] are scanned; others are skipped. Any inner
                	// value can match any listed property.
                	if (m_values[j] instanceof Object[])
                	{
		                Object[] values = (Object[]) m_values[j];
		                
		                int i;
		                for (i=0; i<values.length; i++)
		                {
		                	if (value.equals(values[i]))
		                    	return false;
		                }
					}
                }
            }
        }
        return true;
    }

    public void emitProperties(MetaDataStreamer mds, AgMetaData meta) throws IOException {}

    public boolean okToEmitProperty(AgMetaData meta, String prop)
	{
		return true;
	}

} // class: AgMetaExcludeNodeByPropertyFilter
