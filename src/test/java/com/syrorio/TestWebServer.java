package com.syrorio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.syrorio.rt.util.AgoURLHelper;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A web server on 127.0.0.1 (a free port) that keeps files in memory: GET and HEAD serve them,
 * PUT stores, DELETE removes, POST echoes the body. Each request is logged as "METHOD path",
 * with its headers in lastHeaders. Other paths get their own handler through context().
 */
public final class TestWebServer implements HttpHandler
{
	public final HttpServer server;
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	public final List<String> log = new CopyOnWriteArrayList<String>();
	/** The remote port of each request, to tell a reused connection from a new one. */
	public final List<Integer> clientPorts = new CopyOnWriteArrayList<Integer>();
	/**
	 * Volatile, since handler threads write it and the test reads it.
	 */
	public volatile com.sun.net.httpserver.Headers lastHeaders;

	public TestWebServer() throws Exception
	{
		this(false);
	}

	/** With https true, TLS with the self-signed "user" key of TestCerts. */
	public TestWebServer(boolean https) throws Exception
	{
		this(https, 0);
	}

	public TestWebServer(boolean https, int port) throws Exception
	{
		// Port 0 picks a free port.
		InetSocketAddress addr = new InetSocketAddress("127.0.0.1", port);
		if (https)
		{
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new FileInputStream(TestCerts.file("user.p12")), TestCerts.PASSWORD.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, TestCerts.PASSWORD.toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			// No trust managers are given, so client certificates are never checked.
			ctx.init(kmf.getKeyManagers(), null, null);
			HttpsServer s = HttpsServer.create(addr, 0);
			s.setHttpsConfigurator(new HttpsConfigurator(ctx));
			server = s;
		}
		else
			server = HttpServer.create(addr, 0);
		server.createContext("/", this);
		server.start();
	}

	/** Serves http://127.0.0.1:port/ (args[0]) until stopped, for the README's jar examples. */
	public static void main(String[] args) throws Exception
	{
		System.out.println("serving " + new TestWebServer(false, Integer.parseInt(args[0])).url("/"));
	}

	public void context(String path, HttpHandler handler)
	{
		// Wrapped so these requests are logged like those under "/".
		server.createContext(path, exchange -> {
			note(exchange);
			handler.handle(exchange);
		});
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	/** A URL of this server with the project's own http(s) handler. */
	public URL url(String path) throws Exception
	{
		String scheme = server instanceof HttpsServer ? "https" : "http";
		// Built through AgoURLHelper so the project's handler serves it, not the JDK's.
		return AgoURLHelper.createAgHttpURL(scheme + "://127.0.0.1:" + port() + path);
	}

	public void stop()
	{
		server.stop(0);
	}

	private void note(HttpExchange ex)
	{
		log.add(ex.getRequestMethod() + " " + ex.getRequestURI());
		clientPorts.add(ex.getRemoteAddress().getPort());
		lastHeaders = ex.getRequestHeaders();
	}

	public void handle(HttpExchange ex) throws java.io.IOException
	{
		note(ex);
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		// The request body is read before any reply, for every method.
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] file = files.get(path);
		if (method.equals("PUT"))
		{
			files.put(path, body);
			// -1 means a reply with no body.
			ex.sendResponseHeaders(201, -1);
		}
		else if (method.equals("POST"))
			reply(ex, 200, body);
		else if (file == null)
			reply(ex, 404, "<html>no such file</html>".getBytes());
		else if (method.equals("DELETE"))
		{
			files.remove(path);
			ex.sendResponseHeaders(204, -1);
		}
		else if (method.equals("HEAD"))
		{
			ex.getResponseHeaders().set("Last-Modified", "Sat, 12 Dec 2026 12:13:37 GMT");
			// Announces the file's length, though the -1 below sends no body.
			ex.getResponseHeaders().set("Content-Length", "" + file.length);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
			ex.sendResponseHeaders(200, -1);
		}
		else
		{
			ex.getResponseHeaders().set("Last-Modified", "Sat, 12 Dec 2026 12:13:37 GMT");
			reply(ex, 200, file);
		}
		ex.close();
	}

	public static void reply(HttpExchange ex, int status, byte[] body) throws java.io.IOException
	{
		// A Content-Type set by the handler is kept.
		if (!ex.getResponseHeaders().containsKey("Content-Type"))
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
		// -1 sends no body: used for an empty body and for any HEAD reply.
		ex.sendResponseHeaders(status, body.length == 0 || ex.getRequestMethod().equals("HEAD") ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
