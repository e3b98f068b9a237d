package com.syrorio.srvtools.smc.util;

import com.syrorio.rt.util.AGC;

/**
 * Settings shared by the server management console tools.
 */
public class SMCConstants
{
	/**
	 * The installation directory that the console's helper scripts live under.
	 */
	public static String getApplicationRoot()
	{
		// String.valueOf gives the text "null" rather than null for a null Object.
		return String.valueOf(AGC.getApplicationRoot());
	}
}
