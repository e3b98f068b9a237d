/*
 * Emits only nodes whose type equals a listed type, ignoring case. It writes nothing itself in
 * emitProperties. A node with a null type never matches, because equalsIgnoreCase returns false
 * for null.
 */
package com.syrorio.shr.util;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMetaStreamFilter;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.StringMisc;

import java.io.IOException;

public class AgMetaIncludeTypeFilter implements AgiMetaStreamFilter
{
    String[] m_typeList;
    int      m_typeLen;

    /**
     * The single-type constructor stores the string directly; the array form goes through
     * setTypeList.
     */
    public AgMetaIncludeTypeFilter(String type)
    {
        m_typeList = new String[1];
        m_typeList[0] = type;
        m_typeLen = 1;
    }
    public AgMetaIncludeTypeFilter(String[] types)
    {
        setTypeList(types);
    }
    public void setTypeList(String[] typeList) { m_typeList = StringMisc.clone(typeList); m_typeLen = m_typeList.length; }

    /*** implementation of AgiMetaStreamFilter interface methods ***/

    public int  getHints() { return 1; }
    
    public boolean okToEmitNode(AgMetaData meta)
    {
        String type = meta.getType();
        int i;
        for (i=0; i<m_typeLen; i++)
        {
            // Listed types must be non-null since each is the receiver of the call. The node's
            // type may be null.
            if (m_typeList[i].equalsIgnoreCase(type))
                return true;
        }
        return false;
    }

    public void emitProperties(MetaDataStreamer mds, AgMetaData meta) throws IOException { }

    public boolean okToEmitProperty(AgMetaData meta, String prop)
	{
		return true;
	}

} // class: AgMetaIncludeTypeFilter
