package com.syrorio.cachemgr.srv;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Prints the usage text of the cache manager.
 */
public class SilverCacheMgrUsage
{
    private static String ProgramName = "SilverCacheMgr";
    private static int first_line = 0;
    /**
     * Exclusive upper bound, so only message 0, UsageText1, is printed.
     */
    private static int last_line = 1;

    public static final int UsageText1 = 0;

    private static AgoRsrcMgr m_IC = null;

    public static void main(String[] args)
    {
        for (int msgid = first_line; msgid < last_line; ++msgid)
        	System.out.println(displayUsage(msgid));
    }

	public static String displayUsage(int usage)
	{
    	return getString(usage);
	}

    /**
     * Get a message text from the resources for the specified key.
     * @param id The key of the text to send back
     */
    public static String getString(int id)
    {
        return getIC().getString(id);
    }

    public static AgoRsrcMgr getIC()
    {
        if (null == m_IC)
            m_IC = new AgoRsrcMgr("com/syrorio/cachemgr/srv/", "SilverCacheMgrUsage%1.123");
        return m_IC;
    }
}
