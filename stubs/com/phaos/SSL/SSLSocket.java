/*
 * Stand-in for the Phaos toolkit's SSL client socket (an outside product that no registry
 * serves): a JSSE socket made from an SSLParams, connected and handshaken on construction.
 */
package com.phaos.SSL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SSLSocket
{
	private final javax.net.ssl.SSLSocket m_socket;

	public SSLSocket(String host, int port, SSLParams params) throws IOException
	{
		this((javax.net.ssl.SSLSocket) params.createContext().getSocketFactory().createSocket(host, port), params);
	}

	SSLSocket(javax.net.ssl.SSLSocket socket, SSLParams params) throws IOException
	{
		m_socket = socket;
		try
		{
			params.start(socket);
		}
		catch (IOException e)
		{
			socket.close();
			throw e;
		}
	}

	public InputStream getInputStream() throws IOException
	{
		return m_socket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException
	{
		return m_socket.getOutputStream();
	}

	public void close() throws IOException
	{
		m_socket.close();
	}
}
