package com.syrorio.shr.aghttp;

import org.w3c.www.http.HeaderDescription;
import org.w3c.www.http.HttpReplyMessage;
import org.w3c.www.mime.MimeParser;

import java.io.InputStream;
import java.util.Enumeration;

/**
 * A reply read by the connection's MimeParser, with the stream of its body.
 */
class AgoHttpReply extends HttpReplyMessage
{
	private InputStream m_input = null;

	/**
	 * The body. Reading it to its end, or closing it, hands the connection back.
	 */
	public InputStream getInputStream()
	{
		return m_input;
	}

	/**
	 * Set by AgoHttpServer.readBody before the reply is handed out.
	 */
	void setInputStream(InputStream input)
	{
		m_input = input;
	}

	/**
	 * The name of the idx-th header (from 0), or null past the last one.
	 */
	public String getValueKey(int idx)
	{
		// Walks the headers from the first on every call, so reading all names one by one costs a
		// full walk each; a negative idx never matches and gives null.
		Enumeration e = enumerateHeaderDescriptions();
		for (int i = 0; e.hasMoreElements(); i++)
		{
			HeaderDescription d = (HeaderDescription) e.nextElement();
			if (i == idx)
				return d.getName();
		}
		return null;
	}

	AgoHttpReply(MimeParser parser)
	{
		super(parser);
	}
}
