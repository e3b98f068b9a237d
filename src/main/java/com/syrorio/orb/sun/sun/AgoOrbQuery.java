package com.syrorio.orb.sun.sun;

import com.syrorio.orb.api.AgiOrbQuery;

/** 
 * Describes the Sun ORB: its version, protocol and stub file.
 */
public class AgoOrbQuery
	implements AgiOrbQuery
{
	/** Constructor.**/
	public AgoOrbQuery()
	{
	}

	/**
	 * @return a string describing the ORB version
	 */
	public String getVersion()
	{
		// Fixed text; nothing checks it against the ORB actually loaded.
		return( "Sun Orb 1.2 (beta q1 1999)");
	}

	/**
	 * @return the name of the protocol  
	 */
	public String getProtocolName()
	{
		return( "iiop");
	}

	/**
	 * @return the name of the stub zip file associative to this orb
	 */
	public String getStubClassFileName()
	{
		return( "SilverServerSun_Orb.zip");
	}
}
