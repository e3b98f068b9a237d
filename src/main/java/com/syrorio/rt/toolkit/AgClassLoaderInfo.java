package com.syrorio.rt.toolkit;

import java.security.cert.Certificate;

////////////////////////////////////////////////////////////////////////
//
// CLASS AgClassLoaderInfo
//
////////////////////////////////////////////////////////////////////////
/**
 * Utility class to abstract the Class qualification service from
 * and to the Class Cache.
 */
public class AgClassLoaderInfo
{
    /**
     * Link to the next entry in a chain.
     */
    public AgClassLoaderInfo next;
    public String            qualify;
    public Class             clsdata;
    public byte[]            rawdata;
    public long              modtime;
    public Certificate[]     certificates;

    /**
     * Copies everything except next and qualify, so the receiver keeps its own place in the chain
     * and its own name.
     */
    public void copyData(AgClassLoaderInfo info)
    {
        clsdata = info.clsdata;
        rawdata = info.rawdata;
        modtime = info.modtime;
        certificates = info.certificates;
    }
}
