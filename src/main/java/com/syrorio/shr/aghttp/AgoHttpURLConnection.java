package com.syrorio.shr.aghttp;

import com.syrorio.rt.util.AgByteBuffer;
import com.syrorio.rt.util.AgiLoginNotify;
import com.syrorio.rt.util.AgiParentedException;
import com.syrorio.rt.util.AgoURLConnectionEx;
import com.syrorio.rt.util.ByteBufferOutputStream;
import org.w3c.www.http.HttpReplyMessage;
import com.syrorio.shr.http.HttpRequestMessage;
import org.w3c.www.mime.MimeType;
import org.w3c.www.mime.MimeTypeFormatException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class AgoHttpURLConnection extends AgoURLConnectionEx {

	// fields

	private boolean isHttps;

	private AgoURLStreamHandlerFactory factory;

	private AgoHttpRequest request;

	private AgoHttpReply reply;

	private ByteBufferOutputStream output;

	private static boolean debug = false;

	// Notified of a successful login, if set
	private static AgiLoginNotify loginNotify;

	private static final int MAX_REDIRECTS = 5;


	/**
	 * The request is created lazily on first use as a GET for the current url. Every setter calls
	 * this first, so request settings made before connect() are kept on the same object.
	 */
	protected final void checkRequest() {
		if (request == null) {
			request = AgoHttpManager.getManager().createRequest();
			request.setMethod("GET");
			request.setURL(url);
		}
	}
	
	/**
	 * Opens the connection on demand for the reply getters. Login cancellation becomes
	 * AgoLoginCancelledRuntimeException and any other IOException becomes AgoConnectionException,
	 * because the getters declare no checked exceptions.
	 */
	protected final void checkReply() {
		if (reply == null && connected) {
			error("Was connected but didn't get any reply !");
		} else if (!connected) {
			try {
				// Cancellation is caught first so it surfaces apart from ordinary connection
				// failures.
				connect();
			} catch (AgoLoginCancelledException e) {
				if (debug) {
					debugout("USER CANCELLED");
				}
				throw new AgoLoginCancelledRuntimeException("Authentication cancelled");
			} catch (java.io.IOException e) {
				if (debug) {
					debugout("ERROR:\n" + e.getMessage());
				}
				/*
				 * This catches all connection errors.
				 */
				throw new AgoConnectionException(e, null);
			}
		}

	}

	protected void error(String message) {
		if (debug) {
			debugout("ERROR:\n" + message + "");
		}
		throw new RuntimeException(message);
	}

	protected void debugout(String message) {
		System.out.println("[https]: " + ((request == null) ? "]: " : (":"
				+ request.getURL().toExternalForm() + "]: "))
				+ message);
	}

	// implemented methods

	public void connect() throws java.io.IOException {
		if (debug) {
			debugout("connect");
		}
		if (connected) {
			// return at once !
			return;
		}

		// Sends the request and follows redirects and authentication challenges until a final
		// reply is held in reply. On return connected is true even if the last reply is a 3xx,
		// 401-free 503 or an unfollowed redirect.
		checkRequest();

		AgByteBuffer o = null;
		if (doOutput) {
			o = output.getBuffer();
			// An explicit Content-Length or Content-Type header always wins over the buffered
			// body's size and the guessed type.
			if (!request.hasHeader(AgoHttpRequest.H_CONTENT_LENGTH)) {
				// automagically do this
				request.setContentLength(o.size());
			}
			if (!request.hasHeader(AgoHttpRequest.H_CONTENT_TYPE)) {
				// guess this
				MimeType mt = (request.getMethod().equals("POST"))
						? MimeType.APPLICATION_X_WWW_FORM_URLENCODED
						: MimeType.TEXT_PLAIN;
				request.setContentType(mt);
			}
		}
		boolean newAuthentication = false;
		boolean didAuthentication = false;
		String login = null; // we only keep one login string but provide a
							 // seperate method for the credentials

		try{
			// authentication attempts and redirects are counted apart
			int i = 0;
			int redirects = 0;
			while (i < MAX_REDIRECTS) {
				reply = request.getManager().runRequest(request,isHttps,doOutput ? o : null);
	
				// 304 Not Modified is a final reply, not a redirect.
				if (reply.getStatus() / 100 == 3 && reply.getStatus() != 304) {
	
					// The post-increment lets 5 redirects through. A 6th 3xx reply ends the loop
					// and is returned as is.
					if (instanceFollowRedirects && reply.hasHeader("location") && redirects++ < MAX_REDIRECTS) {
	
						/*
						 * follow the redirect with the same request, through the handler of
						 * the new URL's protocol
						 */
						closeReplyInputStream();
						URL current = request.getURL();
						try {
							// The Location value is resolved against the current URL, so relative
							// redirects work.
							URL next = new URL(current,reply.getLocation());
							// The URL is rebuilt with the factory's handler for the new protocol
							// so an http to https redirect goes through the matching handler.
							// getFile() carries path and query but not the fragment.
							url = new URL(next.getProtocol(),next.getHost(),next.getPort(),next.getFile(),
									AgoURLStreamHandlerFactory.getURLStreamHandler(next.getProtocol()));
							// Keeps the TLS choice passed to runRequest in step with the
							// redirected URL.
							isHttps = "https".equalsIgnoreCase(url.getProtocol());
							request.setURL(url);
						} catch (MalformedURLException e) {
							// An unparsable Location ends the loop with the 3xx reply as the
							// result.
							break;
						}
					} else {
						break;
					}
	
				} else if (reply.getStatus() == 401 || reply.getStatus() == 407) {
					try {
						closeReplyInputStream(); // do that here also at last try
					} catch (IOException e) {
					} // no nothing
					// With MAX_REDIRECTS of 5, logins are asked for attempts 1 to 4. A 5th 401/407
					// throws instead.
					if (i == MAX_REDIRECTS - 1) {
						throw new IOException("Access denied - maximum number of authentication requests exceeded.");
					}
					didAuthentication = true;
					// This throws AgoLoginCancelledException when no factory is set or the factory
					// returns null. That ends connect() without setting connected.
					login = userLogin(request, reply, i + 1);
					i++;
	
				} else {
					if (reply.getStatus() == 503) {
						/*
						 * invalidate credentials on the server because this
						 * status is returned also when credentials are wrong
						 */
						if (didAuthentication) {
							// Credentials are only invalidated if this connect() sent a login. A
							// plain 503 leaves them alone.
							AgoHttpServer server = request.getManager().getServerForRequest(request, isHttps);
							if (server != null) {
								server.invalidateUserCredentials();
							}
						}
						break;
					}
	
					// Any other final status after a login counts as a new authentication,
					// including 4xx and 5xx codes other than 401, 407 and 503.
					if (didAuthentication) {
						newAuthentication = true;
						// break because we should only fetch the reply when
						// request succeeds, in this case we did 'authenticate' ok
					}
					break;
				}
			}
		} catch (AgoHttpException e){
			// Wrapped so it fits the IOException contract while keeping the cause reachable
			// through getExceptionParent.
			throw new AgoIOException(e);
		}


		connected = true;
		// The listener hears only of logins made during this connect() and only once per
		// connection.
		if (newAuthentication && loginNotify != null) {
			loginNotify.loggedIn(request.getURL(), login);
		}
		return;
	}

	private String userLogin(HttpRequestMessage request, HttpReplyMessage reply, int attempt) throws AgoLoginCancelledException {
		String result = null;
		if (factory != null) {
			result = factory.userLogin(request, reply, attempt);
		}

		// Null is the cancellation signal from the factory.
		if (result == null) {
			throw new AgoLoginCancelledException("Authentication cancelled");
		} else {
			return result;

		}
	}


	public static void setLoginNotify(AgiLoginNotify loginNotify) {
		AgoHttpURLConnection.loginNotify = loginNotify;
	}

	/**
	 * @throws java.io.IOException
	 *             if closing the reply stream fails
	 */
	private void closeReplyInputStream() throws java.io.IOException {
		if (reply == null) {
			return;
		}
		InputStream in = reply.getInputStream();
		if (in != null)
			in.close();
		return;
	}

	public int getContentLength() {
		if (debug) {
			debugout("getContentLength");
		}
		checkReply();
		return reply.getContentLength();
	}

	public String getContentType() {
		if (debug) {
			debugout("getContentType");
		}
		checkReply();
		MimeType m = reply.getContentType();
		if (m == null) {
			return null;
		}
		return m.toString();
	}

	public void setContentType(String ctype) {
		if (debug) {
			debugout("setContentType(" + ctype + ")");
		}
		MimeType m = null;
		try {
			m = new MimeType(ctype);
		} catch (MimeTypeFormatException e) {
			System.out.println("Illegal content type " + ctype + ": " + e.getMessage());
			return;
		}
		checkRequest();
		request.setContentType(m);
	}

	public void setContentType(String mimeType, String charset) {
		MimeType m = null;
		m = new MimeType(mimeType, charset);
		checkRequest();
		request.setContentType(m);
	}

	/**
	 * Return the first value of the Content-Encoding header.
	 */
	public String getContentEncoding() {
		if (debug) {
			debugout("getContentEncoding");
		}

		checkReply();

		// Only the first value is returned; null when the header is absent.
		String[] ret = reply.getContentEncoding();
		return ret != null ? ret[0] : null;
	}

	public long getExpiration() {

		if (debug) {
			debugout("getExpiration");
		}
		checkReply();
		return reply.getExpires();
	}

	public long getDate() {
		if (debug) {
			debugout("getDate");
		}
		checkReply();
		return reply.getDate();
	}

	public long getLastModified() {

		if (debug) {
			debugout("getLastModified");
		}
		checkReply();
		return reply.getLastModified();
	}

	public String getHeaderField(String name) {
		if (debug) {
			debugout("getHeaderField");
		}
		checkReply();
		return reply.getValue(name);
	}

	public String getHeaderFieldKey(int idx) {
		if (debug) {
			debugout("getHeaderFieldKey");
		}
		checkReply();
		return reply.getValueKey(idx);
	}

	public String getHeaderField(int idx) {
		if (debug) {
			debugout("getHeaderField(int)");
		}
		checkReply();
		String key = reply.getValueKey(idx);
		return key == null ? null : reply.getValue(key);
	}

	public java.io.InputStream getInputStream() throws java.io.IOException {
		if (debug) {
			debugout("getInputStream");
		}

		checkReply();
		return reply.getInputStream();
	}

	public InputStream getErrorStream() {
		InputStream ret = null;
		if (debug) {
			debugout("getErrorStream");
		}
		try {
			// This returns the same stream as getInputStream, whatever the status. Only
			// IOException is swallowed to give null; runtime exceptions from checkReply propagate.
			ret = getInputStream(); // not very good because this will be 'faulty'
			// if 'good results' been delivered
		} catch (IOException e) {
			//
		}
		return ret;
	}

	public OutputStream getOutputStream() throws java.io.IOException {
		if (debug) {
			debugout("getOutputStream");
		}

		// The first call turns on output, which may switch the method to POST. Calling after
		// connect() throws.
		if (!connected && !doOutput) {
			setDoOutput(true);
			// this will add info to the request, if it is not done already...
		} else if (connected) {
			error("Already connected, too late for getOutputStream.");
		}

		// Every call replaces the buffer, so only bytes written to the stream from the last call
		// before connect() are sent.
		output = new ByteBufferOutputStream();
		return output;
	}

	public int getStatus() {
		if (debug) {
			debugout("getStatus");
		}
		checkReply();
		return reply.getStatus();
	}

	public void setIfModifiedSince(long lastModified) {
		if (debug) {
			debugout("setIfModifiedSince");
		}

		checkRequest();
		request.setIfModifiedSince(lastModified);
	}

	public long getIfModifiedSince() {
		if (debug) {
			debugout("getIfModifiedSince");
		}

		checkRequest();
		return request.getIfModifiedSince();
	}

	public void setRequestProperty(String key, String value) {
		if (debug) {
			debugout("setRequestProperty");
		}
		checkRequest();
		request.setValue(key, value);
		return;
	}

	public void setHeaderField(String key, String value) {
		setRequestProperty(key, value);
	}

	/**
	 * @return the request property value
	 */
	public String getRequestProperty(String key) {
		if (debug) {
			debugout("getRequestProperty");
		}

		checkRequest();
		return request.getValue(key);
	}

	/**
	 * Set a global default request property
	 */
	public static void setGlobalRequestProperty(String key, String value) {
		AgoHttpManager.getManager().setGlobalHeader(key, value);
	}

	/**
	 * Get the global default request property
	 */
	public static String getDefaultRequestProperty(String key) {
		return AgoHttpManager.getManager().getGlobalHeader(key);
	}

	public void setDoOutput(boolean doOutput) {
		if (debug) {
			debugout("DoOutput !!");
		}
		super.setDoOutput(doOutput);
		//
		// add the content type header:
		// a setDoOutput(true) means getInputStream() will follow
		// 
		checkRequest();
		if (request.getContentType() == null && !"PUT".equals(request.getMethod())) {
			request.setMethod("POST");
			request.setContentType(MimeType.APPLICATION_X_WWW_FORM_URLENCODED);
		}
	}

	/**
	 * Set the output method and note that we have a request for output.
	 */
	public void setOutputMethod(String method) {
		// This bypasses setDoOutput, so the chosen method is kept instead of being forced to POST.
		super.setDoOutput(true);
		checkRequest();
		request.setMethod(method);
		if (method.equals("POST")) {
			request.setContentType(MimeType.APPLICATION_X_WWW_FORM_URLENCODED);
		}
	}

	/**
	 * Set the input method and note that we have a request without output.
	 */
	public void setInputMethod(String method) {
		super.setDoOutput(false);
		checkRequest();
		request.setMethod(method);
	}

	/**
	 * Sets the content length of the request.
	 */
	public int setRequestContentLength(int l) {
		checkRequest();
		request.setContentLength(l);
		return l;
	}

	/**
	 * @return the http method string
	 */
	public String getRequestMethod() {
		if (debug) {
			debugout("getRequestMethod");
		}
		// Before any request exists, this returns the inherited method field. Afterwards the field
		// is synced from the request.
		if (request == null) {
			return method;
		}
		method = request.getMethod();
		return method;
	}

	public int getResponseCode() throws java.io.IOException {
		if (debug) {
			debugout("getResponseCode");
		}

		try {
			checkReply();
		} catch (AgoLoginCancelledRuntimeException e) {
			throw new java.io.IOException(e.getMessage());
		}

		responseCode = reply.getStatus();
		return responseCode;
	}

	public String getResponseMessage() throws java.io.IOException {
		if (debug) {
			debugout("getResponseMessage");
		}

		try {
			checkReply();
		} catch (AgoLoginCancelledRuntimeException e) {
			throw new java.io.IOException(e.getMessage());
		}
		responseMessage = reply.getStandardReason(reply.getStatus());
		return responseMessage;
	}

	public void setRequestMethod(String method) throws ProtocolException {
		super.setRequestMethod(method);
		if (debug) {
			debugout("getResponseMethod");
		}

		if (connected) {
			throw new ProtocolException("Changing the method while connected is not allowed");
		}

		// This clears output, so a body written through an earlier getOutputStream is not sent
		// after a method change.
		super.setDoOutput(false);
		checkRequest();
		request.setMethod(method);

	}

	public boolean usingProxy() {
		// Reports the manager-wide proxy setting, not whether this particular request went through
		// it.
		return AgoHttpManager.getManager().getProxyURL() != null;
	}

	// end of implemented methods

	AgoHttpURLConnection(URL u) {
		super(u);
	}
	
	AgoHttpURLConnection(URL u, AgoURLStreamHandlerFactory factory, boolean https) {
		super(u);
		this.factory = factory;
		this.isHttps = https;
	}

	public void disconnect() {
		try {
			closeReplyInputStream();
		} catch (IOException e) {
			//
		}
	}

	/**
	 * Method to check if the throwable might have been inflicted by user action.
	 * 
	 * @param e
	 *            the throwable to check, following its parent chain
	 * @return TRUE if the throwable might be because the user cancelled, FALSE otherwise
	 */
	public static final boolean userCancelled(Throwable e) {
		// Walks the parent chain until a cancellation type is found. Null or any non-parented
		// throwable gives false.
		while (!(e instanceof AgoLoginCancelledException) && !(e instanceof AgoLoginCancelledRuntimeException)) {
			if (e instanceof AgiParentedException) {
				e = ((AgiParentedException) e).getExceptionParent();
			} else {
				return false;
			}
		}
		return true;

	}

}
