/*
 * Passes every node through unchanged but writes only those of its properties whose names are not
 * in the exclusion list. Names are compared case-insensitively, and surviving properties keep
 * their original order.
 */
package com.syrorio.shr.util;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMetaStreamFilter;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.StringMisc;

import java.io.IOException;

public class AgMetaExcludePropertyFilter implements AgiMetaStreamFilter
{
    String[] m_propList;
    int      m_propLen;

    public AgMetaExcludePropertyFilter(String[] propList)
    {
        setPropList(propList);
    }
    /**
     * Also caches the list length used by the inner loop in emitProperties.
     */
    public void setPropList(String[] propList) { m_propList = StringMisc.clone(propList); m_propLen = m_propList.length; }

    /*** implementation of AgiMetaStreamFilter interface methods ***/

    public int  getHints() { return 2; }
    public boolean okToEmitNode(AgMetaData meta)
    {
        return true;
    }
    
    public void emitProperties(MetaDataStreamer mds, AgMetaData meta) throws IOException
    {
        int i, count = meta.getValueCount();

        for (i=0; i<count; i++)
        {
            String prop = meta.getName(i);
            int j;
            for (j=0; j<m_propLen; j++)
            {
                // Example: list {"Owner"} drops a property named "owner" but keeps "OwnerId".
                if (prop.equalsIgnoreCase(m_propList[j]))
                {
                    // Null marks the property as excluded so the check after the loop skips
                    // writing it.
                    prop = null;
                    break;
                }
            }
            
            if (null != prop)
                mds.putProperty(prop, meta.getValue(i));
        }
    }
    
    public boolean okToEmitProperty(AgMetaData meta, String prop)
	{
		return true;
	}

} // class: AgMetaExcludePropertyFilter
