/*
 * Combines type filtering with property selection. A node is emitted only when its type is in the
 * inherited type list, compared case-insensitively, and then only the listed properties are
 * written.
 */
package com.syrorio.shr.util;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.StringMisc;

import java.io.IOException;

public class AgMetaIncludePropertyOnTypeFilter extends AgMetaIncludeTypeFilter
{
    String[] m_propList;
    int      m_propLen;

    public AgMetaIncludePropertyOnTypeFilter(String[] typeList, String[] propList)
    {
        super(typeList);
        setPropList(propList);
    }
    /**
     * Keeps its own property list; the type list is set by the superclass constructor.
     */
    public void setPropList(String[] propList) { m_propList = StringMisc.clone(propList); m_propLen = m_propList.length; }

    /*** implementation of AgiMetaStreamFilter interface methods ***/

    public int  getHints() { return 3; }
    
    /**
     * Repeats the parent's type test, comparing each listed type case-insensitively with the
     * node's type.
     */
    public boolean okToEmitNode(AgMetaData meta)
    {
        String type = meta.getType();
        int i;
        for (i=0; i<m_typeLen; i++)
        {
            if (m_typeList[i].equalsIgnoreCase(type))
                return true;
        }
        return false;
    }

    public void emitProperties(MetaDataStreamer mds, AgMetaData meta) throws IOException
    {
        mds.emitPropertySubset(meta, m_propList);
    }

    public boolean okToEmitProperty(AgMetaData meta, String prop)
	{
		return true;
	}

} // class: AgMetaIncludePropertyOnTypeFilter
