package com.syrorio.shr.aghttp;

import com.syrorio.shr.util.LRUNode;
import org.w3c.www.mime.MimeParser;
import org.w3c.www.mime.MimeParserFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * One plain TCP connection to a server (or to the http proxy); the socket opens on first use and
 * stays open while the server keeps it alive. A member of the manager's LRU list while idle.
 */
class AgoHttpConnection extends LRUNode
{
	AgoHttpServer server;

	int id;

	InetAddress inetaddr;

	int port;

	MimeParserFactory reply_factory;

	OutputStream output = null;

	InputStream input = null;

	/**
	 * Reads every reply on this connection, in turn.
	 */
	MimeParser parser = null;

	/**
	 * The thread using the connection; null while it is idle.
	 */
	Thread th = null;

	private Socket socket = null;

	/**
	 * A second call finds socket null and does nothing. Streams and parser go with the socket, so
	 * the next markUsed opens a new one.
	 */
	synchronized public void close()
	{
		if (socket != null)
		{
			try {
				socket.close();
			} catch (java.io.IOException e) {
				//
			}
			socket = null;
			output = null;
			input = null;
			parser = null;
		}
	}

	synchronized public boolean markUsed() throws java.io.IOException
	{
		// Only one thread may hold the connection. A second markUsed while th is set throws
		// RuntimeException.
		if (th != null)
		{
			throw new RuntimeException(this + " already used by " + th);
		}
		th = Thread.currentThread();

		if (socket == null)
		{
			try {
				socket = new Socket(inetaddr, port);
				output = socket.getOutputStream();
				input = new BufferedInputStream(socket.getInputStream());
				parser = new MimeParser(input, reply_factory);
			} catch (java.io.IOException e) {
				close();
				server.unregisterConnection(this);
				server.deleteConnection(this);
				throw new java.io.IOException("Unable to connect: " + e.getMessage());
			}
		}

		// Runs whether the socket is new or reused.
		server.unregisterConnection(this);

		return true;
	}

	/**
	 * Does not connect; the socket opens on the first markUsed.
	 */
	AgoHttpConnection(AgoHttpServer sv, int i, InetAddress ina, int p, MimeParserFactory pf)
		throws java.io.IOException
	{
		server = sv;
		id = i;
		inetaddr = ina;
		port = p;
		reply_factory = pf;
	}

	public String toString()
	{
		// getHostName may do a reverse DNS lookup, so toString can block.
		return "connection " + id + " to " + inetaddr.getHostName() + ":" + port;
	}
}
