/*
 * Shared part of the stand-ins for the Phaos toolkit's MD5 and SHA digests (an outside product
 * that no registry serves): a JCA MessageDigest. A String is fed as its UTF-8 bytes.
 * computeCurrent() leaves the digest of all that was fed so far in digestBits and lets more be
 * fed.
 */
package com.phaos.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

abstract class JCADigest
{
	public byte[] digestBits;

	private final MessageDigest m_digest;

	JCADigest(String algorithm)
	{
		try
		{
			m_digest = MessageDigest.getInstance(algorithm);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void init()
	{
		m_digest.reset();
		digestBits = null;
	}

	public void update(byte[] data)
	{
		m_digest.update(data);
	}

	public void update(String text)
	{
		update(text.getBytes(StandardCharsets.UTF_8));
	}

	public void computeCurrent()
	{
		try
		{
			digestBits = ((MessageDigest) m_digest.clone()).digest();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public byte[] getDigestBits()
	{
		return digestBits;
	}
}
