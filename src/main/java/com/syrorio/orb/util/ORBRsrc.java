/*
 * Defines integer message ids for the ORB utilities and lazily creates one shared AgoRsrcMgr that
 * resolves them into text, including formatted messages built through buildMessage. Both getString
 * and callers of getIC use that same manager instance.
 */
package com.syrorio.orb.util;

import com.syrorio.rt.util.AgoRsrcMgr;

public class ORBRsrc
{
    //===========================================================================
    // Resource Constants
    public static final int ORBACTIVATION_NOT_FOUND = 0 ;
    /**
     * Ids 0 to 4 are the error messages raised by the platform manager and the ORB singleton.
     */
    public static final int ORBINIT_NOT_FOUND = 1 ;
    public static final int ORBQUERY_NOT_FOUND = 2 ;
    public static final int ORBINITIAL_NAME_NOT_FOUND = 3 ;
    public static final int ORBROOTCA_JAR_ERROR = 4 ;

    // ORB starting
    public static final int NAMINGSERV_START_SUCCESS = 5;
    public static final int STARTING_ORB_NAMING_SERVICE = 6;
    public static final int CHECK_ORB_NAMING_SERVICE = 7;
    public static final int ORB_NAMINGSERV_ALREADY_STARTED = 8;
    public static final int ORB_NAMINGSERV_NOT_AVAILABLE = 9;

    private static AgoRsrcMgr m_IC = null ;

    public ORBRsrc()
    {
    }

    public static String getString(int iMessage)
    {
        return getIC().getString(iMessage);
    }

    public static AgoRsrcMgr getIC()
    {
        // The manager is created on the first call only and reused after that.
        if (null == m_IC)
        {
            m_IC = new AgoRsrcMgr("com/syrorio/orb/util/", "ORBRsrc%1.123");
        }
        return m_IC;
    }
}
