/*
 * Returns fixed strings for the RMI ORB: its version label, the jrmp protocol name and the stub
 * archive name.
 */
package com.syrorio.orb.sun.rmi;

import com.syrorio.orb.api.AgiOrbQuery;

public class AgoOrbQuery
	implements AgiOrbQuery
{
	public AgoOrbQuery()
	{
	}

	public String getVersion()
	{
		return( "Sun RMI");
	}

	public String getProtocolName()
	{
		return( "jrmp");
	}

	public String getStubClassFileName()
	{
		return( "SilverServerSun_RMI.zip");
	}
}
