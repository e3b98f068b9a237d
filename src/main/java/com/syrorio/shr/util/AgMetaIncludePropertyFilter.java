/*
 * Emits every node but writes only the listed properties for each, leaving the choice and order to
 * the streamer's emitPropertySubset.
 */
package com.syrorio.shr.util;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMetaStreamFilter;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.StringMisc;

import java.io.IOException;

public class AgMetaIncludePropertyFilter implements AgiMetaStreamFilter
{
    String[] m_propList;
    int      m_propLen;

    public AgMetaIncludePropertyFilter(String[] propList)
    {
        setPropList(propList);
    }
    /**
     * Also caches the list length; emitProperties passes the stored array itself to the streamer.
     */
    public void setPropList(String[] propList) { m_propList = StringMisc.clone(propList); m_propLen = m_propList.length; }

    /*** implementation of AgiMetaStreamFilter interface methods ***/

    public int  getHints() { return 2; }
    
    public boolean okToEmitNode(AgMetaData meta) { return true; }
    
    public void emitProperties(MetaDataStreamer mds, AgMetaData meta) throws IOException
    {
        mds.emitPropertySubset(meta, m_propList);
    }
    
    public boolean okToEmitProperty(AgMetaData meta, String prop) { return true; }

} // class: AgMetaIncludePropertyFilter
