/*
 * Stand-in for the Phaos toolkit's FIPS 140-2 mode switch (an outside product that no
 * registry serves). It only records whether symmetric key bytes may be exported.
 */
package com.phaos.fips;

public class FIPS_140_2
{
	private static boolean g_allowKeyExport = false;

	public static void setAllowKeyExport(boolean allow)
	{
		g_allowKeyExport = allow;
	}

	public static boolean isKeyExportAllowed()
	{
		return g_allowKeyExport;
	}
}
