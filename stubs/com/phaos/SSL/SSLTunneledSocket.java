/*
 * Stand-in for the Phaos toolkit's SSL socket through a web proxy (an outside product that no
 * registry serves). It asks the proxy for a tunnel with HTTP CONNECT, requires a 2xx answer,
 * and then runs TLS to the destination over that connection with JSSE.
 */
package com.phaos.SSL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SSLTunneledSocket extends SSLSocket
{
	public SSLTunneledSocket(String destHost, int destPort, String proxyHost, int proxyPort, SSLParams params)
			throws IOException
	{
		super(tunnel(destHost, destPort, proxyHost, proxyPort, params), params);
	}

	private static javax.net.ssl.SSLSocket tunnel(String destHost, int destPort, String proxyHost, int proxyPort,
			SSLParams params) throws IOException
	{
		Socket proxy = new Socket(proxyHost, proxyPort);
		try
		{
			String target = destHost + ":" + destPort;
			OutputStream out = proxy.getOutputStream();
			out.write(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			InputStream in = proxy.getInputStream();
			String status = readLine(in);
			String[] parts = status.split(" ");
			if (parts.length < 2 || !parts[0].startsWith("HTTP/") || !parts[1].startsWith("2"))
				throw new IOException("Proxy refused the tunnel to " + target + ": " + status);
			while (readLine(in).length() > 0)
				;   // skip the headers up to the blank line
			return (javax.net.ssl.SSLSocket) params.createContext().getSocketFactory()
					.createSocket(proxy, destHost, destPort, true);
		}
		catch (IOException e)
		{
			proxy.close();
			throw e;
		}
	}

	/** One line without its end; byte by byte, so nothing past the proxy's answer is read. */
	private static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n')
		{
			if (c < 0)
				throw new IOException("Proxy closed the connection");
			if (c != '\r')
				line.write(c);
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}
}
