/*
 * Stand-in for the Phaos toolkit's SSL settings (an outside product that no registry serves).
 * It builds a JSSE SSLContext: trust comes from the TrustedCAPolicy's CA certificates when one
 * is set, from the JDK's default trust store otherwise, and from nothing when a verifier without
 * CA check is set (any server certificate is taken). The client certificate, if set, is offered
 * through a key manager. "TLS 1" allows TLS 1.3 and 1.2, "SSL 3" allows SSLv3 (which the JDK
 * itself refuses). The toolkit's numeric cipher-suite ids name old suites that JSSE no longer
 * enables, so they are kept but do not restrict the socket: JSSE's default suites are used.
 * The server's host name is not matched against its certificate, as the toolkit's verifier
 * checked only the chain.
 */
package com.phaos.SSL;

import com.phaos.cert.TrustedCAPolicy;
import com.phaos.cert.X509;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

public class SSLParams
{
	private boolean m_allowSSL3 = true;
	private boolean m_allowTLS1 = true;
	private short[] m_cipherSuites;
	private boolean m_debug;
	private boolean m_resumable = true;
	private SSLCertificateVerifier m_verifier;
	private TrustedCAPolicy m_trustPolicy;
	private SSLCertificate m_clientCert;

	public void setAllowSSL3(boolean allow)
	{
		m_allowSSL3 = allow;
	}

	public void setAllowTLS1(boolean allow)
	{
		m_allowTLS1 = allow;
	}

	/** Kept only: JSSE can't use the old suites these ids name (see the file comment). */
	public void setClientCipherSuites(short[] suites)
	{
		m_cipherSuites = suites;
	}

	/** Prints the negotiated protocol and suite of each handshake. */
	public void setDebug(boolean debug)
	{
		m_debug = debug;
	}

	/** Kept only: JSSE resumes sessions within an SSLContext by itself. */
	public void setResumableSessions(boolean resumable)
	{
		m_resumable = resumable;
	}

	public void setCertVerifier(SSLCertificateVerifier verifier)
	{
		m_verifier = verifier;
	}

	public void setCertificateTrustPolicy(TrustedCAPolicy policy)
	{
		m_trustPolicy = policy;
	}

	public void setClientCert(SSLCertificate cert)
	{
		m_clientCert = cert;
	}

	String[] getProtocols()
	{
		List<String> protocols = new ArrayList<String>();
		if (m_allowTLS1)
		{
			protocols.add("TLSv1.3");
			protocols.add("TLSv1.2");
		}
		if (m_allowSSL3)
			protocols.add("SSLv3");
		return protocols.toArray(new String[0]);
	}

	SSLContext createContext() throws IOException
	{
		try
		{
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(keyManagers(), trustManagers(), null);
			return ctx;
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException("SSL setup failed: " + e.getMessage(), e);
		}
	}

	/** Sets the protocols and shakes hands. */
	void start(javax.net.ssl.SSLSocket socket) throws IOException
	{
		socket.setEnabledProtocols(getProtocols());
		socket.startHandshake();
		if (m_debug)
			System.out.println("SSL: " + socket.getSession().getProtocol() + " " + socket.getSession().getCipherSuite());
	}

	private KeyManager[] keyManagers() throws GeneralSecurityException, IOException
	{
		if (m_clientCert == null || m_clientCert.getPrivateKey() == null)
			return null;
		Vector certs = m_clientCert.getCertificateList();
		X509Certificate[] chain = new X509Certificate[certs.size()];
		for (int i = 0; i < chain.length; i++)
			chain[i] = ((X509) certs.elementAt(i)).toJCA();
		char[] password = new char[0];
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("client", m_clientCert.getPrivateKey().toJCA(), password, chain);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		return kmf.getKeyManagers();
	}

	private TrustManager[] trustManagers() throws GeneralSecurityException, IOException
	{
		if (m_verifier != null && !m_verifier.checksCA())
			return new TrustManager[] { new TrustAll() };
		if (m_trustPolicy == null)
			return null;   // the JDK's default trust
		Vector anchors = m_trustPolicy.getTrustAnchors();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		for (int i = 0; i < anchors.size(); i++)
			ks.setCertificateEntry("ca" + i, ((X509) anchors.elementAt(i)).toJCA());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(ks);
		return tmf.getTrustManagers();
	}

	/** Takes any server certificate. */
	private static class TrustAll extends X509ExtendedTrustManager
	{
		public void checkClientTrusted(X509Certificate[] chain, String authType) {}
		public void checkClientTrusted(X509Certificate[] chain, String authType, Socket s) {}
		public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine e) {}
		public void checkServerTrusted(X509Certificate[] chain, String authType) {}
		public void checkServerTrusted(X509Certificate[] chain, String authType, Socket s) {}
		public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine e) {}
		public X509Certificate[] getAcceptedIssuers()
		{
			return new X509Certificate[0];
		}
	}
}
