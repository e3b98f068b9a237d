package com.syrorio.shr.aghttp;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgiURLStreamHandlerFactory;
import com.syrorio.rt.util.AgiUserLogin;
import org.w3c.www.http.HttpChallenge;
import org.w3c.www.http.HttpReplyMessage;
import com.syrorio.shr.http.HttpRequestMessage;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Serves the http and https protocols through AgoHttpURLConnection; any other protocol is left
 * to the JDK (null handler). The login and language are shared by every instance.
 */
public class AgoURLStreamHandlerFactory implements AgiURLStreamHandlerFactory
{
	/**
	 * The handlers open connections against this one instance, so every connection uses the shared
	 * login.
	 */
	private static final AgoURLStreamHandlerFactory g_factory = new AgoURLStreamHandlerFactory();

	private static final Handler g_http = new Handler(80);

	private static final Handler g_https = new Handler(443);

	private static AgiUserLogin g_userLogin = null;

	public static URLStreamHandler getURLStreamHandler(String protocol)
	{
		// Matched without case; any other protocol, or null, gives null.
		if ("http".equalsIgnoreCase(protocol))
			return g_http;
		if ("https".equalsIgnoreCase(protocol))
			return g_https;
		return null;
	}

	public URLStreamHandler createURLStreamHandler(String protocol)
	{
		return getURLStreamHandler(protocol);
	}

	public void setUserLogin(AgiUserLogin usrLogin)
	{
		// Static: setting it on any instance changes it for all.
		g_userLogin = usrLogin;
	}

	public AgiUserLogin getUserLogin()
	{
		return g_userLogin;
	}

	/**
	 * Sets the Accept-Language of every later request from a dialect such as "enUS".
	 */
	public void setLanguage(String language)
	{
		AgoHttpRequest.setLanguage(AGC.dialectToLocale(language).toLanguageTag());
	}

	/**
	 * Answers a 401 or 407 reply: prompts through the user login and puts Basic credentials on the
	 * request. Returns the user name, or null when there is no login or the user cancelled.
	 */
	String userLogin(HttpRequestMessage request, HttpReplyMessage reply, int attempt)
	{
		if (g_userLogin == null)
			return null;
		// Only a 407 is answered as a proxy login; any other status is answered as a server login.
		boolean proxy = reply.getStatus() == 407;
		HttpChallenge challenge = proxy ? reply.getProxyAuthenticate() : reply.getWWWAuthenticate();
		URL url = request.getURL();
		AgoAuthenticator.prepareForPasswordAuthentication(null, attempt > 1, g_userLogin, url.toExternalForm());
		// The realm is null when the reply carries no challenge; the scheme asked for is always
		// Basic.
		PasswordAuthentication pa = Authenticator.requestPasswordAuthentication(url.getHost(), null,
			url.getPort(), url.getProtocol(), challenge == null ? null : challenge.getAuthParameter("realm"),
			"Basic", url, proxy ? Authenticator.RequestorType.PROXY : Authenticator.RequestorType.SERVER);
		if (pa == null)
			return null;
		// "user:password" as ISO-8859-1 bytes, then Base64: "ab:cd" gives "YWI6Y2Q=". Characters
		// outside Latin-1 become '?'.
		String credentials = Base64.getEncoder().encodeToString(
			(pa.getUserName() + ":" + new String(pa.getPassword())).getBytes(StandardCharsets.ISO_8859_1));
		request.setValue(proxy ? "Proxy-Authorization" : "Authorization", "Basic " + credentials);
		return pa.getUserName();
	}

	/**
	 * The handler of one protocol.
	 */
	private static class Handler extends URLStreamHandler
	{
		private int m_defaultPort;

		Handler(int defaultPort)
		{
			m_defaultPort = defaultPort;
		}

		protected URLConnection openConnection(URL u)
		{
			// https is taken from the URL's protocol, not from which handler was picked.
			return new AgoHttpURLConnection(u, g_factory, "https".equalsIgnoreCase(u.getProtocol()));
		}

		protected int getDefaultPort()
		{
			// Used by URL when the URL gives no port.
			return m_defaultPort;
		}
	}
}
