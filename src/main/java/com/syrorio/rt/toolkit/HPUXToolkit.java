/*
 * Created by reflection in AgToolkit.getToolkit when AGC.isHPVM is set; adds only a static name.
 */
package com.syrorio.rt.toolkit;

class HPUXToolkit extends UnixToolkit
{
	public static String getToolkitName ()
	{
		return ("HPUXToolkit");
	}
}
