package com.syrorio.rt.util;

import java.net.URL;
import java.net.URLConnection;

/** A TDSConnection combines a URLConnection with a 
  * TransactionHandle.
  */
public class TDSConnection implements AgiTransactionHandle
{
	private URL                    m_url;
	private URLConnection          m_urlConn;
	private AmbryOutputStream      m_out;
	

	/** Constructor requires these parameters.
	  */
	public TDSConnection(URL url, URLConnection urlConn,
					     AmbryOutputStream out)
	{
		m_url = url;
		m_urlConn = urlConn;
		m_out = out;
	}

	/** Returns the URL.
	  */
	public final URL getURL()
	{
	    return m_url;
	}
	
	/** Returns the URLConnection.
	  */
	public final URLConnection getURLConnection()
	{
	    return m_urlConn;
	}
	
	/** Returns the AmbryOutputStream.
	  */
	public final AmbryOutputStream getOutputStream()
	{
	    return m_out;
	}
}
