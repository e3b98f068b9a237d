/*
 * Stand-in for the Phaos toolkit's PKCS#12 bundle of a private key and its certificate chain
 * (an outside product that no registry serves), handing on to the JDK's "PKCS12" KeyStore. The
 * first key entry of a loaded file is taken; output writes one key entry, the key protected
 * with the given PBE algorithm, under the bundle's password.
 */
package com.phaos.cert;

import com.phaos.crypto.PBEAlgorithmIdentifier;
import com.phaos.crypto.PrivateKey;
import com.phaos.crypto.PrivateKeyPKCS8;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

public class KeyPairPKCS12
{
	private final String m_password;
	private final PBEAlgorithmIdentifier m_keyProtection;
	private PrivateKey m_key;
	private final Vector m_chain = new Vector();

	public KeyPairPKCS12(String password, InputStream in) throws IOException
	{
		m_password = password;
		m_keyProtection = PBEAlgorithmIdentifier.pbeWithSHAAnd3_KeyTripleDES_CBC;
		try
		{
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, password.toCharArray());
			for (Enumeration e = ks.aliases(); e.hasMoreElements();)
			{
				String alias = (String) e.nextElement();
				if (ks.isKeyEntry(alias))
				{
					m_key = PrivateKey.fromJCA((java.security.PrivateKey) ks.getKey(alias, password.toCharArray()));
					Certificate[] chain = ks.getCertificateChain(alias);
					for (int i = 0; chain != null && i < chain.length; i++)
						m_chain.addElement(new X509((X509Certificate) chain[i]));
					return;
				}
			}
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException("Cannot read the PKCS#12 data: " + e.getMessage(), e);
		}
		throw new IOException("The PKCS#12 data hold no private key");
	}

	public KeyPairPKCS12(String password, PrivateKeyPKCS8 key, Vector certs, PBEAlgorithmIdentifier keyProtection)
			throws IOException
	{
		m_password = password;
		m_keyProtection = keyProtection;
		m_key = key.getKey(password);
		m_chain.addAll(certs);
	}

	public PrivateKey getPrivateKey()
	{
		return m_key;
	}

	/** The chain as com.phaos.cert.X509, the holder's own certificate first. */
	public Vector getCertificateChain()
	{
		return m_chain;
	}

	public void output(OutputStream os) throws IOException
	{
		X509Certificate[] chain = new X509Certificate[m_chain.size()];
		for (int i = 0; i < chain.length; i++)
			chain[i] = ((X509) m_chain.elementAt(i)).toJCA();
		char[] password = m_password.toCharArray();
		try
		{
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(null, null);
			ks.setEntry("key", new KeyStore.PrivateKeyEntry(m_key.toJCA(), chain),
					new KeyStore.PasswordProtection(password, m_keyProtection.getAlgorithm(), null));
			ks.store(os, password);
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			throw new IOException("Cannot write the PKCS#12 data: " + e.getMessage(), e);
		}
	}
}
