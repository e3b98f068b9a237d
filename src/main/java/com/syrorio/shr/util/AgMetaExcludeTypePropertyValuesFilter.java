/*
 * Suppresses nodes by type, property and value rules taken from tuples. It rejects any node that
 * has no type. A node is dropped when its type matches a tuple case-insensitively and the tuple's
 * property holds one of that tuple's excluded values. Properties are not filtered.
 */
package com.syrorio.shr.util;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMetaStreamFilter;
import com.syrorio.rt.util.MetaDataStreamer;

import java.io.IOException;

public class AgMetaExcludeTypePropertyValuesFilter implements AgiMetaStreamFilter
{
    AgoMetaTypePropertyValueTuple[] m_excludes;
    /**
     * Stays -1 when the constructor gets null, so the loop in okToEmitNode never runs and every
     * typed node passes.
     */
    int m_excludesCount = -1;

    public AgMetaExcludeTypePropertyValuesFilter(AgoMetaTypePropertyValueTuple[] excludes)
    {
        if (null != excludes)
        {
        	m_excludes = excludes;
        	m_excludesCount = excludes.length;
        }
    }

    /*** implementation of AgiMetaStreamFilter interface methods ***/

    public int  getHints() { return 1; }
    
    public boolean okToEmitNode(AgMetaData meta)
    {
    	String type = meta.getType();
    	// A node without a type is never emitted, whatever the tuples say.
    	if (null == type)
    		return false;
    	
    	int i;
    	for (i=0; i<m_excludesCount; i++)
    	{
    		AgoMetaTypePropertyValueTuple tuple = m_excludes[i];
    		if (type.equalsIgnoreCase(tuple.m_type))
    		{
    			Object value = meta.getObjectValue(tuple.m_property);
    			if (null == value)
    				continue;

    			int j, max = tuple.m_valuesCount;

				// A value count of -1 means the tuple holds one value in m_value instead of an
				// array.
				if (max == -1)
    			{
	    			if (value.equals(tuple.m_value))
	    				return false;
    			}
    			else
    			{
	    			for (j=0; j<max; j++)
		    		{
		    			if (value.equals(tuple.m_values[j]))
		    				return false; // dont include..
		    		}
	    		}
    		}
    	}
        return true;
    }

    public void emitProperties(MetaDataStreamer mds, AgMetaData meta) throws IOException { }

    public boolean okToEmitProperty(AgMetaData meta, String prop) { return true; }
    
    public AgoMetaTypePropertyValueTuple[] getExclusionValues()
    {
    	return m_excludes;
    }

} // class: AgMetaExcludeTypePropertyValuesFilter
