/*
 * Stand-in for the Phaos toolkit's RSA key pair generator (an outside product that no
 * registry serves): a JCA "RSA" KeyPairGenerator drawing on the caller's random source.
 */
package com.phaos.crypto;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

public class RSAKeyPairGenerator
{
	private final KeyPairGenerator m_gen;

	public RSAKeyPairGenerator()
	{
		try
		{
			m_gen = KeyPairGenerator.getInstance("RSA");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void initialize(int bits, RandomBitsSource random)
	{
		m_gen.initialize(bits, random.toSecureRandom());
	}

	public KeyPair generateKeyPair()
	{
		return new KeyPair(m_gen.generateKeyPair());
	}
}
