/*
 * Serializable value object holding a server identifier, a name-service port and a secure port
 * range, all fixed at construction and compared together for equality.
 */
package com.syrorio.rt.util;

import java.io.Serializable;

public class AgoServerPortInfo implements Serializable
{
	private String m_identifier;
	private int m_nameServicePort;
	private int m_securePortMin;
	private int m_securePortMax;

	public AgoServerPortInfo( String ident, int nsport, int secportmin, int secportmax )
	{
		m_identifier = ident;
		m_nameServicePort = nsport;
		m_securePortMin = secportmin;
		m_securePortMax = secportmax;
	}


	public String getIdentifier()
	{
		return m_identifier;
	}

	public int getNameServicePort()
	{
		return m_nameServicePort;
	}

	public int getSecurePortMin()
	{
		return m_securePortMin;
	}

	public int getSecurePortMax()
	{
		return m_securePortMax;
	}

	public boolean equals( Object o )
	{
		boolean isequal = false;
		if( o instanceof AgoServerPortInfo )
		{
			AgoServerPortInfo info = (AgoServerPortInfo)o;
			// A null or non-AgoServerPortInfo argument fails the instanceof test and yields false;
			// any differing field also gives false.
			isequal = ( m_identifier.equals( info.m_identifier ) &&
						m_nameServicePort == info.m_nameServicePort &&
						m_securePortMin == info.m_securePortMin &&
						m_securePortMax == info.m_securePortMax );
		}
		return isequal;
	}

	public int hashCode()
	{
	    // Only the identifier is hashed, which stays consistent with equals because equal objects
	    // always share it.
	    return m_identifier.hashCode();
	}

}
