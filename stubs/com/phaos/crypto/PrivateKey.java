/*
 * Stand-in for the Phaos toolkit's private key type (an outside product that no registry
 * serves). It carries a JCA private key; RSAPrivateKey and DSAPrivateKey are the two kinds
 * that the callers test for.
 */
package com.phaos.crypto;

import java.io.IOException;
import java.io.OutputStream;

public class PrivateKey
{
	private final java.security.PrivateKey m_key;

	PrivateKey(java.security.PrivateKey key)
	{
		m_key = key;
	}

	/** Wraps a JCA key in the class matching its algorithm. */
	public static PrivateKey fromJCA(java.security.PrivateKey key)
	{
		if (key instanceof java.security.interfaces.RSAPrivateKey)
			return new RSAPrivateKey(key);
		if (key instanceof java.security.interfaces.DSAPrivateKey)
			return new DSAPrivateKey(key);
		return new PrivateKey(key);
	}

	public java.security.PrivateKey toJCA()
	{
		return m_key;
	}

	/** The unencrypted PKCS#8 PrivateKeyInfo (DER). */
	public byte[] getEncoded()
	{
		return m_key.getEncoded();
	}

	/** Writes the unencrypted PKCS#8 PrivateKeyInfo (DER). */
	public void output(OutputStream os) throws IOException
	{
		os.write(getEncoded());
	}
}
