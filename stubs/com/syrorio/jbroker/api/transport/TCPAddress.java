/*
 * Stand-in for the TCP endpoint value of the ORB the code was written against (an outside
 * product that no registry serves).
 */
package com.syrorio.jbroker.api.transport;

import java.io.Serializable;

public class TCPAddress implements Serializable
{
	private String m_host;
	private int m_port;

	public TCPAddress(String host, int port)
	{
		m_host = host;
		m_port = port;
	}

	public String getHost()
	{
		return m_host;
	}

	public boolean equals(Object obj)
	{
		return obj instanceof TCPAddress && m_port == ((TCPAddress)obj).m_port
			&& m_host.equals(((TCPAddress)obj).m_host);
	}

	public int hashCode()
	{
		return m_host.hashCode() ^ m_port;
	}

	public String toString()
	{
		return m_host + ":" + m_port;
	}
}
