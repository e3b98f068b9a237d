/*
 * Answers the query interface with fixed literals for the JBroker ORB, naming IIOP as its
 * protocol.
 */
package com.syrorio.orb.objectera.jbroker;

import com.syrorio.orb.api.AgiOrbQuery;

public class AgoOrbQuery implements AgiOrbQuery
{
    public String getVersion()
    {
        return "ObjectEra JBroker 2.0";
    }

    public String getProtocolName()
    {
        return "iiop";
    }

    public String getStubClassFileName()
    {
        return "SilverServerObjectEra_Jbroker.zip";
    }
}
