/*
 * Created by reflection in AgToolkit.getToolkit when AGC.isOS_SunSolaris is set; adds only a
 * static name.
 */
package com.syrorio.rt.toolkit;

class SunSolarisToolkit extends UnixToolkit
{
	public static String getToolkitName ()
	{
		return ("SunSolarisToolkit");
	}
}
