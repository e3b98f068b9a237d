/*
 * Stand-in for the Phaos toolkit's SSL certificate (an outside product that no registry
 * serves): a certificate chain (a Vector of com.phaos.cert.X509, the holder's own first) and
 * its private key, presented as the client certificate.
 */
package com.phaos.SSL;

import com.phaos.crypto.PrivateKey;

import java.util.Vector;

public class SSLCertificate
{
	private Vector m_certs = new Vector();
	private PrivateKey m_key;

	public void setCertificateList(Vector certs)
	{
		m_certs = certs;
	}

	public Vector getCertificateList()
	{
		return m_certs;
	}

	public void setPrivateKey(PrivateKey key)
	{
		m_key = key;
	}

	public PrivateKey getPrivateKey()
	{
		return m_key;
	}
}
