/*
 * Stand-in for the Phaos toolkit's X.509 certificate (an outside product that no registry
 * serves). It parses DER or PEM with the JDK's CertificateFactory and hands on to the JDK
 * certificate. The fingerprint is the MD5 digest of the DER encoding (the digest the toolkit
 * used is not known from the callers).
 */
package com.phaos.cert;

import com.phaos.crypto.AuthenticationException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class X509
{
	private final X509Certificate m_cert;

	public X509(InputStream in) throws IOException
	{
		try
		{
			m_cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
		catch (CertificateException e)
		{
			throw new IOException("Not an X.509 certificate: " + e.getMessage(), e);
		}
	}

	public X509(byte[] encoded) throws IOException
	{
		this(new ByteArrayInputStream(encoded));
	}

	public X509(File file) throws IOException
	{
		this(readAll(new FileInputStream(file)));
	}

	public X509(URL url) throws IOException
	{
		this(readAll(url.openStream()));
	}

	public X509(X509Certificate cert)
	{
		m_cert = cert;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		try (in)
		{
			return in.readAllBytes();
		}
	}

	public X509Certificate toJCA()
	{
		return m_cert;
	}

	/** Writes the DER encoding. */
	public void output(OutputStream os) throws IOException
	{
		try
		{
			os.write(m_cert.getEncoded());
		}
		catch (CertificateException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}

	public byte[] getFingerprint()
	{
		try
		{
			return MessageDigest.getInstance("MD5").digest(m_cert.getEncoded());
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public Principal getHolder()
	{
		return new X500Name(m_cert.getSubjectX500Principal());
	}

	public X500Name getIssuer()
	{
		return new X500Name(m_cert.getIssuerX500Principal());
	}

	/**
	 * Checks the signature. Only a self-signed certificate carries the key that signed it; for
	 * any other the issuer's key is not at hand and AuthenticationException is thrown.
	 */
	public boolean verify() throws AuthenticationException
	{
		if (!m_cert.getIssuerX500Principal().equals(m_cert.getSubjectX500Principal()))
			throw new AuthenticationException("The issuer's certificate is not available: " + getIssuer());
		try
		{
			m_cert.verify(m_cert.getPublicKey());
			return true;
		}
		catch (SignatureException | InvalidKeyException e)
		{
			return false;
		}
		catch (GeneralSecurityException e)
		{
			throw new AuthenticationException(e.toString());
		}
	}

	public String toString()
	{
		return m_cert.toString();
	}
}
