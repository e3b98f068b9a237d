/*
 * Runs the project's HTTP client against local TestWebServer instances, plain and TLS, and against
 * a small CONNECT-only proxy. It covers GET, HEAD, POST, PUT, DELETE, redirects, Basic login
 * prompts, proxying, header lookup, Accept-Language and connection reuse. Every server made
 * through server() is recorded and stopped after each test. stop() also resets state that outlives
 * a test, so one test's setup cannot leak into the next: the login callback set through a fresh
 * factory, the sssw.ssl.nocacheck property and AgoHttpManager's static proxy URL.
 */
package com.syrorio.shr.aghttp;

import static org.junit.Assert.*;

import com.syrorio.TestWebServer;
import com.syrorio.rt.util.AgiUserLogin;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgoUpload;
import com.syrorio.rt.util.AgoUserLoginInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Test;

/**
 * The HTTP client's jobs against servers on 127.0.0.1: each request goes through the project's
 * own handler (AgoURLHelper.createAgHttpURL), AgoHttpURLConnection and AgoHttpManager.
 */
public class AgoHttpURLConnectionTest
{
	/**
	 * server() fills this list, and stop() walks it after each test.
	 */
	private final List<TestWebServer> m_servers = new ArrayList<TestWebServer>();

	private TestWebServer server(boolean https) throws Exception
	{
		TestWebServer s = new TestWebServer(https);
		m_servers.add(s);
		return s;
	}

	@After
	public void stop() throws Exception
	{
		for (TestWebServer s : m_servers)
			s.stop();
		// The login set through one factory instance affects connections in later tests, so
		// setting null on a fresh instance clears it.
		new AgoURLStreamHandlerFactory().setUserLogin(null);
		System.clearProperty("sssw.ssl.nocacheck");
		// Clears the proxy set by setProxyServer by writing null into the private static field
		// m_proxyURL through reflection.
		java.lang.reflect.Field proxy = AgoHttpManager.class.getDeclaredField("m_proxyURL");
		proxy.setAccessible(true);
		proxy.set(null, null);
	}

	private static String text(Object[] read)
	{
		// Element 0 of AgoURLHelper.read's result holds the body, and element 1 the content type,
		// as checked at 883.
		return read[0].toString();
	}

	@Test(timeout = 20000)
	public void getReadsTheBodyAndReportsAnErrorWithItsText() throws Exception
	{
		TestWebServer s = server(false);
		s.files.put("/a.txt", "hello".getBytes());
		Object[] r = AgoURLHelper.read(s.url("/a.txt"));
		assertEquals("hello", text(r));
		assertEquals("text/plain;charset=ISO-8859-1", r[1]);
		try (InputStream in = AgoURLHelper.openStream(s.url("/a.txt"))) {
			assertEquals("hello", new String(in.readAllBytes()));
		}
		try {
			AgoURLHelper.read(s.url("/missing.txt"));
			fail();
		} catch (AgoUnrecoverableSystemException e) {
			// On a missing file, the error exception carries the server's response body as its
			// HTML.
			assertEquals("<html>no such file</html>", e.getHTML());
		}
	}

	@Test(timeout = 20000)
	public void headGivesDateTypeAndExistence() throws Exception
	{
		TestWebServer s = server(false);
		s.files.put("/a.txt", "hello".getBytes());
		assertEquals(1797077617000L, AgoURLHelper.getLastModified(s.url("/a.txt")));
		assertEquals("text/plain;charset=ISO-8859-1", AgoURLHelper.getContentType(s.url("/a.txt")));
		assertTrue(AgoURLHelper.exists(s.url("/a.txt")));
		assertFalse(AgoURLHelper.exists(s.url("/b.txt")));
		// Each of the four helper calls sends one HEAD request. exists adds the query
		// access-mode=nofollow, and a missing file gives false rather than an exception.
		assertEquals(Arrays.asList("HEAD /a.txt", "HEAD /a.txt", "HEAD /a.txt?access-mode=nofollow",
			"HEAD /b.txt?access-mode=nofollow"), s.log);
	}

	@Test(timeout = 20000)
	public void postSendsTheBodyAndReadsTheAnswer() throws Exception
	{
		TestWebServer s = server(false);
		String[] answer = new String[1];
		// The answer array receives the response body, and "text/xml" is sent as the Content-Type
		// header.
		AgoUpload up = new AgoUpload(s.url("/echo"), answer, true, "text/xml");
		up.getOutputStream().write("<a>1</a>".getBytes());
		assertEquals(200, up.completeWithResult());
		assertEquals("<a>1</a>", answer[0]);
		assertEquals("[POST /echo]", s.log.toString());
		assertEquals("text/xml", s.lastHeaders.getFirst("Content-Type"));
		// The body written before completeWithResult is sent with a fixed length of 8, the byte
		// count of "<a>1</a>", and completeWithResult returns the status 200.
		assertEquals("8", s.lastHeaders.getFirst("Content-Length"));
	}

	@Test(timeout = 20000)
	public void putUploadsAndDeleteRemoves() throws Exception
	{
		TestWebServer s = server(false);
		AgoURLHelper.copyToURL("new text".getBytes(), s.url("/dir/n.txt"), "text/plain");
		assertEquals("new text", new String(s.files.get("/dir/n.txt")));
		assertEquals("text/plain", s.lastHeaders.getFirst("Content-Type"));

		assertTrue(AgoURLHelper.deleteURL(s.url("/dir/n.txt")));
		assertNull(s.files.get("/dir/n.txt"));
		// With true, deleting a missing file returns false. With false, it throws
		// AgoHTTPStatusException carrying 404. Every attempt is still sent as a DELETE, which is
		// why the log shows three.
		assertFalse(AgoURLHelper.deleteURL(s.url("/dir/n.txt"), true));
		try {
			AgoURLHelper.deleteURL(s.url("/dir/n.txt"), false);
			fail();
		} catch (AgoHTTPStatusException e) {
			assertEquals(404, e.getStatus());
		}
		assertEquals("[PUT /dir/n.txt, DELETE /dir/n.txt, DELETE /dir/n.txt, DELETE /dir/n.txt]", s.log.toString());
	}

	@Test(timeout = 20000)
	public void redirectsAreFollowedRelativeAbsoluteAndAcrossSchemesButNotForever() throws Exception
	{
		// The redirect to /tls reaches the self-signed TLS server, so the switch is set before any
		// request; stop() clears it again.
		System.setProperty("sssw.ssl.nocacheck", "1");
		TestWebServer s = server(false);
		TestWebServer tls = server(true);
		s.files.put("/b.txt", "at b".getBytes());
		tls.files.put("/c.txt", "at c".getBytes());
		// The relative Location "b.txt" resolves against /rel to /b.txt.
		s.context("/rel", ex -> { ex.getResponseHeaders().set("Location", "b.txt"); TestWebServer.reply(ex, 302, new byte[0]); });
		s.context("/abs", ex -> { ex.getResponseHeaders().set("Location", "http://127.0.0.1:" + s.port() + "/rel"); TestWebServer.reply(ex, 301, new byte[0]); });
		s.context("/tls", ex -> { ex.getResponseHeaders().set("Location", "https://127.0.0.1:" + tls.port() + "/c.txt"); TestWebServer.reply(ex, 302, new byte[0]); });
		s.context("/loop", ex -> { ex.getResponseHeaders().set("Location", "/loop"); TestWebServer.reply(ex, 302, new byte[0]); });

		// The chain runs /abs (301), then /rel (302), then /b.txt.
		assertEquals("at b", text(AgoURLHelper.read(s.url("/abs"))));
		// redirectURL follows the same chain and returns the final URL instead of the body.
		assertEquals(s.url("/b.txt"), AgoURLHelper.redirectURL(s.url("/abs")));
		// This redirect crosses from the http server to the https server.
		assertEquals("at c", text(AgoURLHelper.read(s.url("/tls"))));

		HttpURLConnection c = (HttpURLConnection) s.url("/loop").openConnection();
		assertEquals(302, c.getResponseCode());
		// The client gives up after six GETs of /loop and hands the last 302 back to the caller
		// instead of throwing.
		assertEquals(6, s.log.stream().filter(l -> l.equals("GET /loop")).count());
	}

	/** Answers 401 unless the request carries Basic u:p. */
	private TestWebServer protectedServer() throws Exception
	{
		TestWebServer s = server(false);
		// HTTP Basic credentials are the Base64 form of "u:p".
		String good = "Basic " + Base64.getEncoder().encodeToString("u:p".getBytes());
		s.context("/secret", ex -> {
			if (good.equals(ex.getRequestHeaders().getFirst("Authorization")))
				TestWebServer.reply(ex, 200, "in".getBytes());
			else
			{
				// The realm in WWW-Authenticate becomes the prompt's status message, seen at 1006
				// as "the realm".
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"the realm\"");
				TestWebServer.reply(ex, 401, "out".getBytes());
			}
		});
		return s;
	}

	private static class Login implements AgiUserLogin
	{
		/**
		 * Each prompt is recorded as title|statusMessage|isRetry.
		 */
		final List<String> prompts = new CopyOnWriteArrayList<String>();
		final AgoUserLoginInfo answer;

		Login(AgoUserLoginInfo answer)
		{
			this.answer = answer;
		}

		/**
		 * Returning null makes the client treat the login as cancelled, as checked at 1016.
		 */
		public AgoUserLoginInfo prompt(String title, String statusMessage, String retryMessage, boolean isRetry)
		{
			prompts.add(title + "|" + statusMessage + "|" + isRetry);
			return answer;
		}
	}

	@Test(timeout = 20000)
	public void unauthorizedPromptsOnceThenSendsTheAcceptedCredentials() throws Exception
	{
		TestWebServer s = protectedServer();
		Login login = new Login(new AgoUserLoginInfo("u", "p"));
		new AgoURLStreamHandlerFactory().setUserLogin(login);
		// The first read costs two requests, a 401 and then a retry with credentials. The second
		// read sends the accepted credentials at once, so three requests and one prompt are
		// logged.
		assertEquals("in", text(AgoURLHelper.read(s.url("/secret"))));
		assertEquals("in", text(AgoURLHelper.read(s.url("/secret"))));
		// The prompt title is the requested URL, and the first prompt is not a retry.
		assertEquals("[" + s.url("/secret") + "|the realm|false]", login.prompts.toString());
		assertEquals(3, s.log.size());
	}

	@Test(timeout = 20000)
	public void aCancelledOrFailingLoginEndsTheRequest() throws Exception
	{
		TestWebServer s = protectedServer();
		new AgoURLStreamHandlerFactory().setUserLogin(new Login(null));
		try {
			// With a null answer, connect throws an IOException that userCancelled recognizes.
			s.url("/secret").openConnection().connect();
			fail();
		} catch (IOException e) {
			assertTrue(AgoHttpURLConnection.userCancelled(e));
		}

		Login wrong = new Login(new AgoUserLoginInfo("u", "x"));
		new AgoURLStreamHandlerFactory().setUserLogin(wrong);
		try {
			((HttpURLConnection) s.url("/secret").openConnection()).getResponseCode();
			fail();
		} catch (AgoConnectionException e) {
			assertFalse(AgoHttpURLConnection.userCancelled(e));
		}
		// With a wrong password the server keeps answering 401. The client prompts four times,
		// from the second prompt on with isRetry true, then throws AgoConnectionException, which
		// does not count as a cancel.
		assertEquals(4, wrong.prompts.size());
		assertTrue(wrong.prompts.get(1).endsWith("|true"));
	}

	@Test(timeout = 20000)
	public void httpsGetFromASelfSignedServerWithTheNoCaCheckSwitch() throws Exception
	{
		System.setProperty("sssw.ssl.nocacheck", "1");
		TestWebServer s = server(true);
		s.files.put("/a.txt", "secure".getBytes());
		assertEquals("https", s.url("/a.txt").getProtocol());
		assertEquals("secure", text(AgoURLHelper.read(s.url("/a.txt"))));
	}

	@Test(timeout = 20000)
	public void aProxyGetsTheAbsoluteURL() throws Exception
	{
		TestWebServer origin = server(false);
		TestWebServer proxy = server(false);
		proxy.files.put("/a.txt", "via proxy".getBytes());
		// The proxy setting is static in AgoHttpManager, so stop() resets it after the test.
		AgoHttpManager.setProxyServer(new URL("http://127.0.0.1:" + proxy.port() + "/"));
		HttpURLConnection c = (HttpURLConnection) origin.url("/a.txt").openConnection();
		assertEquals("via proxy", new String(c.getInputStream().readAllBytes()));
		// The proxy got the absolute URL in its request line, and the origin server saw no request
		// at all.
		assertTrue(c.usingProxy());
		// contains, not equals: an earlier test's finalized data store may send its own request
		assertTrue(proxy.log.toString(), proxy.log.contains("GET " + origin.url("/a.txt")));
		assertTrue(origin.log.isEmpty());
	}

	@Test(timeout = 20000)
	public void httpsThroughAProxyTunnelsToEachHost() throws Exception
	{
		System.setProperty("sssw.ssl.nocacheck", "1");
		TestWebServer a = server(true);
		TestWebServer b = server(true);
		a.files.put("/x", "from a".getBytes());
		b.files.put("/x", "from b".getBytes());
		// Closing the proxy shuts its listening socket, which ends its accept loop.
		try (TunnelProxy proxy = new TunnelProxy()) {
			AgoHttpManager.setProxyServer(new URL("http://127.0.0.1:" + proxy.port() + "/"));
			assertEquals("from a", text(AgoURLHelper.read(a.url("/x"))));
			assertEquals("from b", text(AgoURLHelper.read(b.url("/x"))));
			// The client opens one CONNECT tunnel per target host, in request order.
			assertEquals("[127.0.0.1:" + a.port() + ", 127.0.0.1:" + b.port() + "]", proxy.targets.toString());
		}
	}

	@Test(timeout = 20000)
	public void headerFieldByIndexGivesTheValue() throws Exception
	{
		TestWebServer s = server(false);
		s.context("/h", ex -> { ex.getResponseHeaders().set("X-Test", "yes"); TestWebServer.reply(ex, 200, "h".getBytes()); });
		HttpURLConnection c = (HttpURLConnection) s.url("/h").openConnection();
		String value = null;
		// Keys come back in lower case, so "x-test" finds the server's "X-Test". The loop ends
		// when getHeaderFieldKey returns null.
		for (int i = 0; c.getHeaderFieldKey(i) != null; i++)
			if (c.getHeaderFieldKey(i).equals("x-test"))
				value = c.getHeaderField(i);
		assertEquals("yes", value);
	}

	@Test(timeout = 20000)
	public void aLanguageSetAfterTheFirstRequestIsSent() throws Exception
	{
		TestWebServer s = server(false);
		s.files.put("/a.txt", "hello".getBytes());
		AgoURLHelper.read(s.url("/a.txt"));
		// "deDE" is sent as "de-DE", and it takes effect even though it was set after a request
		// had already been made.
		new AgoURLStreamHandlerFactory().setLanguage("deDE");
		AgoURLHelper.read(s.url("/a.txt"));
		assertEquals("de-DE", s.lastHeaders.getFirst("Accept-Language"));
	}

	@Test(timeout = 20000)
	public void repliesAreReadToTheirEndAndTheConnectionReused() throws Exception
	{
		TestWebServer s = server(false);
		s.files.put("/a.txt", "hello".getBytes());
		s.context("/chunked", ex -> {
			// With the JDK HttpServer, a response length of 0 sends the body chunked, here in two
			// flushed parts.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("part one, ".getBytes());
			ex.getResponseBody().flush();
			ex.getResponseBody().write("part two".getBytes());
			ex.close();
		});
		assertEquals("part one, part two", text(AgoURLHelper.read(s.url("/chunked"))));
		assertEquals(1797077617000L, AgoURLHelper.getLastModified(s.url("/a.txt")));
		assertEquals("hello", text(AgoURLHelper.read(s.url("/a.txt"))));
		// The GET, HEAD and GET all come from one client port. This shows the chunked reply was
		// read to its end and the connection was reused.
		assertEquals(3, s.clientPorts.size());
		assertEquals(1, s.clientPorts.stream().distinct().count());
	}

	/** An http proxy that only tunnels (CONNECT), on 127.0.0.1; records each target. */
	private static class TunnelProxy extends Thread implements AutoCloseable
	{
		/**
		 * Port 0 lets the system choose a free port on the loopback address, with a queue of 50
		 * pending connections.
		 */
		final ServerSocket m_socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		final List<String> targets = new CopyOnWriteArrayList<String>();

		TunnelProxy() throws IOException
		{
			// As a daemon thread it cannot keep the JVM alive. Because the socket is bound when
			// the field is set, port() works before any client connects.
			setDaemon(true);
			start();
		}

		int port()
		{
			return m_socket.getLocalPort();
		}

		public void run()
		{
			try {
				while (true)
				{
					// Each client gets its own thread, so two tunnels can run at once. Once
					// close() shuts the socket, accept throws and the loop ends.
					Socket client = m_socket.accept();
					new Thread(() -> tunnel(client)).start();
				}
			} catch (IOException e) {
				// closed
			}
		}

		private void tunnel(Socket client)
		{
			try {
				// The first line is "METHOD target version", and the remaining header lines are
				// read and discarded up to the blank line.
				String[] request = readLine(client.getInputStream()).split(" ");
				while (readLine(client.getInputStream()).length() > 0)
					;
				// Other requests (a finalized data store of an earlier test closing its download)
				// are not tunnels.
				if (!request[0].equals("CONNECT")) {
					client.close();
					return;
				}
				String target = request[1];
				targets.add(target);
				// The target has the form "host:port". Only the port is used, and the proxy always
				// connects to 127.0.0.1.
				Socket server = new Socket("127.0.0.1", Integer.parseInt(target.split(":")[1]));
				// After the 200 reply, bytes are copied both ways: a new thread carries server to
				// client, and this thread carries client to server.
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
				new Thread(() -> pump(server, client)).start();
				pump(client, server);
			} catch (IOException e) {
				// the client went away
			}
		}

		private static void pump(Socket from, Socket to)
		{
			try {
				from.getInputStream().transferTo(to.getOutputStream());
			} catch (IOException e) {
				// one side closed
			} finally {
				// Closing both sockets when one direction ends makes the opposite pump's read
				// fail, so that pump ends too.
				try { from.close(); to.close(); } catch (IOException e) { }
			}
		}

		private static String readLine(InputStream in) throws IOException
		{
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			// Reads up to '\n' or end of stream and drops '\r'. At end of stream it returns what
			// it has, possibly "", which also ends the header loop in tunnel.
			for (int c = in.read(); c != '\n' && c >= 0; c = in.read())
				if (c != '\r')
					line.write(c);
			return line.toString();
		}

		public void close() throws IOException
		{
			m_socket.close();
		}
	}
}
