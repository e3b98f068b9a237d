/*
 * Stand-in for the Phaos toolkit's key pair (an outside product that no registry serves): a
 * JCA key pair whose private half is given as a toolkit PrivateKey.
 */
package com.phaos.crypto;

import java.security.PublicKey;

public class KeyPair
{
	private final java.security.KeyPair m_pair;

	KeyPair(java.security.KeyPair pair)
	{
		m_pair = pair;
	}

	public PrivateKey getPrivate()
	{
		return PrivateKey.fromJCA(m_pair.getPrivate());
	}

	/** The public key; getEncoded() gives its X.509 SubjectPublicKeyInfo. */
	public PublicKey getPublic()
	{
		return m_pair.getPublic();
	}
}
