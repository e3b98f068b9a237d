package com.syrorio.cachemgr.srv;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * This class provides access to product resources
 */

public class CacheMgrRsrc
{
	// SilverCacheMgr messages
	public static final int APP_ID_BUILDNUMBER = 0;
	/**
	 * Message ids index into the CacheMgrRsrc resource bundle and must match its entries.
	 */
	public static final int CACHEMGR_VERSION   = 1;
	public static final int CACHEMGR_NAME      = 2;
	public static final int START_MESSAGE      = 3;
	public static final int REGISTRATION_FAILED= 4;
	public static final int UNREGISTER_FAILED  = 5;
	
	public static final int NOTIFICATION_FAILED= 6;
    public static final int INVALID_AUTHORIZATION = 7;
    public static final int CATALOG_ALREADY_SET = 8;
    public static final int CATALOG_UNSET = 9;
    public static final int CATALOG_MISMATCH = 10;
	
    public static final int ERROR_CONFIG = 11;
	public static final int ERROR_CONFIG_ORB = 12;
	public static final int ERROR_MISSING_ORB = 13;
	public static final int ERROR_MISSING_INIT_ORB = 14;
	public static final int ERROR_INIT_ORB_PLATFORM_MGR = 15;

    /**
     * Created lazily without synchronization, so racing first calls may each build an instance.
     */
    private static AgoRsrcMgr m_IC = null;

    /**
     * Get a message text from the resources for the specified key.
     * @param id The key of the text to send back
     */
    public static String getString(int id)
    {
        return getIC().getString(id);
    }

    /**
     * Get the AgoRsrcMgr instance for this class.
     * @return The AgoRsrcMgr instance.
     */
    public static AgoRsrcMgr getIC()
    {
        if (null == m_IC)
            m_IC = new AgoRsrcMgr("com/syrorio/cachemgr/srv/", "CacheMgrRsrc%1.123");
        return m_IC;
    }
}
