package com.syrorio.shr.aghttp;

import com.syrorio.rt.util.AgByteBuffer;
import org.w3c.www.http.ChunkedInputStream;
import org.w3c.www.http.ContentLengthInputStream;
import org.w3c.www.http.HttpMessage;
import org.w3c.www.http.HttpStreamObserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.Vector;

/**
 * One host and port (or one proxy, or one https tunnel through a proxy) with its idle
 * connections and the credentials last accepted there.
 */
class AgoHttpServer
{
	boolean isHttps = false;

	private AgoHttpManager m_manager = null;

	private InetAddress m_address = null;

	private int m_port = -1;

	/**
	 * The target of an https tunnel through a proxy, else null.
	 */
	private URL m_tunnelURL = null;

	private Vector m_idle = new Vector();

	private int m_nextId = 0;

	private String m_credentials = null;

	private String m_proxyCredentials = null;

	void initialize(AgoHttpManager manager, String host, int port, URL url, boolean https)
		throws AgoHttpException
	{
		m_manager = manager;
		m_port = port;
		m_tunnelURL = url;
		isHttps = https;
		try {
			// keep the name as given, for the TLS host check
			m_address = InetAddress.getByAddress(host, InetAddress.getByName(host).getAddress());
		} catch (IOException e) {
			throw new AgoHttpException(e, "Unknown host " + host);
		}
	}

	/**
	 * Sends the request and its body (which may be null, and is not consumed) and reads the reply
	 * headers. A kept-alive connection that the server has closed meanwhile is replaced once.
	 */
	AgoHttpReply runRequest(AgoHttpRequest request, AgByteBuffer body) throws AgoHttpException
	{
		// Stored credentials are added only where the request has none, so a caller's own header
		// wins; the lock keeps both from changing mid-read.
		synchronized (this) {
			if (m_credentials != null && !request.hasHeader("Authorization"))
				request.setValue("Authorization", m_credentials);
			if (m_proxyCredentials != null && !request.hasHeader("Proxy-Authorization"))
				request.setValue("Proxy-Authorization", m_proxyCredentials);
		}
		// At most two passes: a failure on a new connection, or on the second pass, throws at
		// once.
		for (int attempt = 0; ; attempt++)
		{
			AgoHttpConnection conn = null;
			boolean reused = false;
			try {
				synchronized (this) {
					if (!m_idle.isEmpty())
					{
						// Takes the most recently idled connection first.
						conn = (AgoHttpConnection) m_idle.remove(m_idle.size() - 1);
						reused = true;
					}
				}
				if (conn == null)
					conn = newConnection();
				conn.markUsed();
				m_manager.notifyUse(conn);

				// Head and body are built in memory and go out in one write.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				request.emit(out, HttpMessage.EMIT_ALL);
				if (body != null)
					body.writeTo(out);
				out.writeTo(conn.output);
				conn.output.flush();

				AgoHttpReply reply = (AgoHttpReply) conn.parser.parse();
				// Interim 1xx replies, such as 100 Continue, are skipped; the final reply follows
				// on the same connection.
				while (reply.getStatus() / 100 == 1)
					reply = (AgoHttpReply) conn.parser.parse();
				rememberCredentials(request, reply.getStatus());
				readBody(conn, request, reply);
				return reply;
			} catch (Exception e) {
				// Any failure, even while setting up the body, closes and drops the connection so
				// it never goes back to the idle pool.
				if (conn != null)
				{
					conn.close();
					deleteConnection(conn);
				}
				// Only a reused idle connection is retried, once, since the server may have closed
				// it meanwhile; the request is sent again as it stands.
				if (!reused || attempt > 0)
					throw new AgoHttpException(request, e, "HTTP request to " + request.getURL() + " failed: " + e.getMessage());
			}
		}
	}

	private AgoHttpConnection newConnection() throws IOException, InterruptedException
	{
		// Blocks until the manager allows one more connection to this server.
		while (!m_manager.negotiateConnection(this))
			m_manager.waitForConnection(this);
		AgoHttpConnection conn;
		int id;
		// Ids are unique per server; taken under the lock because newConnection runs outside it.
		synchronized (this) {
			id = m_nextId++;
		}
		if (m_tunnelURL != null)
			conn = new AgoHttpsProxyConnection(this, id, m_address, m_port, m_tunnelURL.getHost(),
				m_tunnelURL.getPort(), m_manager.getReplyFactory());
		else if (isHttps)
			conn = new AgoHttpsConnection(this, id, m_address, m_port, m_manager.getReplyFactory());
		else
			conn = new AgoHttpConnection(this, id, m_address, m_port, m_manager.getReplyFactory());
		m_manager.notifyConnection(conn);
		return conn;
	}

	/**
	 * Gives the reply its body stream. No body follows HEAD, 1xx, 204 or 304; else the body is
	 * chunked, Content-Length long, or runs to the end of the connection.
	 */
	private void readBody(AgoHttpConnection conn, AgoHttpRequest request, AgoHttpReply reply)
		throws IOException
	{
		int status = reply.getStatus();
		int length = reply.getContentLength();
		boolean chunked = reply.hasTransferEncoding("chunked");
		// Only a delimited body (chunked or of known length) leaves the connection reusable.
		// HTTP/1.1 and later 1.x keep it unless "Connection: close"; other versions need
		// "Connection: keep-alive".
		boolean keepAlive = (chunked || length >= 0)
			&& (reply.getMinorVersion() >= 1 && reply.getMajorVersion() == 1 ?
				!reply.hasConnection("close") : reply.hasConnection("keep-alive"));
		// No body to read, so the connection is released before the reply is even returned.
		if ("HEAD".equals(request.getMethod()) || status == 204 || status == 304 || (!chunked && length == 0))
		{
			reply.setInputStream(new ByteArrayInputStream(new byte[0]));
			release(conn, keepAlive);
			return;
		}
		// A chunked body has no known length and is counted as -1.
		Body b = new Body(conn, keepAlive, chunked ? -1 : length);
		InputStream in = conn.parser.getInputStream();
		if (chunked)
			b.setIn(new ChunkedInputStream(b, in));
		else if (length > 0)
			b.setIn(new ContentLengthInputStream(b, in, length));
		else
			b.setIn(in);
		reply.setInputStream(b);
	}

	private synchronized void rememberCredentials(AgoHttpRequest request, int status)
	{
		// A 401 or 407 drops the stored value so the refused credentials are not sent again; any
		// other status keeps what this request sent.
		if (status == 401)
			m_credentials = null;
		else if (request.hasHeader("Authorization"))
			m_credentials = request.getValue("Authorization");
		if (status == 407)
			m_proxyCredentials = null;
		else if (request.hasHeader("Proxy-Authorization"))
			m_proxyCredentials = request.getValue("Proxy-Authorization");
	}

	/**
	 * Hands a connection whose reply has been read back to the idle pool, or closes it.
	 */
	private void release(AgoHttpConnection conn, boolean keepAlive)
	{
		if (keepAlive)
		{
			synchronized (conn) {
				conn.th = null;
			}
			synchronized (this) {
				m_idle.addElement(conn);
			}
			// Told outside this server's lock.
			m_manager.notifyIdle(conn);
		}
		else
		{
			conn.close();
			deleteConnection(conn);
		}
	}

	synchronized void invalidateUserCredentials()
	{
		m_credentials = null;
		m_proxyCredentials = null;
	}

	/**
	 * A connection not in the idle list is left as it is.
	 */
	synchronized void unregisterConnection(AgoHttpConnection conn)
	{
		m_idle.removeElement(conn);
	}

	void deleteConnection(AgoHttpConnection conn)
	{
		unregisterConnection(conn);
		m_manager.deleteConnection(conn);
	}

	/**
	 * The body of one reply. The connection goes back once the body has been read to its end;
	 * closing the body before that closes the connection.
	 */
	private class Body extends FilterInputStream implements HttpStreamObserver
	{
		private AgoHttpConnection m_conn;

		private boolean m_keepAlive;

		private boolean m_eof = false;

		/**
		 * The bytes still to come of a body of known length, else -1.
		 */
		private int m_remaining;

		Body(AgoHttpConnection conn, boolean keepAlive, int length)
		{
			// The stream is given by setIn right after construction.
			super(null);
			m_conn = conn;
			m_keepAlive = keepAlive;
			m_remaining = length;
		}

		void setIn(InputStream input)
		{
			in = input;
		}

		public int read() throws IOException
		{
			try {
				// Once closed (m_conn null), reads give -1 without touching the connection.
				int c = done(m_conn == null ? -1 : in.read());
				// For a chunked body m_remaining starts at -1 and only falls further; available()
				// ignores it through max.
				m_remaining -= (c < 0 ? 0 : 1);
				return c;
			} catch (IOException e) {
				// m_eof is still false unless the end was seen, so a failed read closes the
				// connection rather than reusing it.
				close();
				throw e;
			}
		}

		public int read(byte[] b, int off, int len) throws IOException
		{
			try {
				int n = done(m_conn == null ? -1 : in.read(b, off, len));
				m_remaining -= Math.max(n, 0);
				return n;
			} catch (IOException e) {
				close();
				throw e;
			}
		}

		/**
		 * What is buffered, or, for a body of known length, what remains of it: a body that is
		 * still on its way counts.
		 */
		public int available() throws IOException
		{
			// Example: a 1000-byte body with 200 bytes read and 50 buffered gives max(50, 800) =
			// 800.
			return m_conn == null ? 0 : Math.max(in.available(), m_remaining);
		}

		/**
		 * Closing before the end of the body closes the connection.
		 */
		public synchronized void close()
		{
			// Runs once: m_conn is null afterwards, so a second close does nothing.
			if (m_conn != null)
				release(m_conn, m_eof && m_keepAlive);
			m_conn = null;
		}

		/**
		 * When notifyEOF has already fired, the read that returns the last bytes hands the
		 * connection back; later reads give -1.
		 */
		private int done(int result)
		{
			if (result < 0)
				m_eof = true;
			if (m_eof)
				close();
			return result;
		}

		/**
		 * Called by the chunked or content-length stream when the body ends, before any -1 read.
		 */
		public void notifyEOF(InputStream input)
		{
			m_eof = true;
		}

		public void notifyClose(InputStream input)
		{
		}

		public void notifyFailure(InputStream input)
		{
		}
	}
}
