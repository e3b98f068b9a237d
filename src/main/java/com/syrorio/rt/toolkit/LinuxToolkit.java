/*
 * Created by reflection in AgToolkit.getToolkit when AGC.isOS_Linux is set; adds only a static
 * name.
 */
package com.syrorio.rt.toolkit;

class LinuxToolkit extends UnixToolkit
{
	public static String getToolkitName ()
	{
		return ("LinuxToolkit");
	}
}
