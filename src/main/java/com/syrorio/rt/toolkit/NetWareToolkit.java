/*
 * Created by reflection in AgToolkit.getToolkit when AGC.isOS_NetWare is set; adds only a static
 * name.
 */
package com.syrorio.rt.toolkit;

class NetWareToolkit extends UnixToolkit
{
	public static String getToolkitName ()
	{
		return ("NetWareToolkit");
	}
}
