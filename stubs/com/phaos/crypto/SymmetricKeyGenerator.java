/*
 * Stand-in for the Phaos toolkit's secret key generator (an outside product that no registry
 * serves): a JCA KeyGenerator of the identifier's algorithm and key size, drawing on the
 * caller's random source.
 */
package com.phaos.crypto;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

public class SymmetricKeyGenerator
{
	private final AlgorithmIdentifier m_alg;

	private SymmetricKeyGenerator(AlgorithmIdentifier alg)
	{
		m_alg = alg;
	}

	public static SymmetricKeyGenerator getInstance(AlgorithmIdentifier alg)
	{
		return new SymmetricKeyGenerator(alg);
	}

	public SymmetricKey generateKey(RandomBitsSource random)
	{
		try
		{
			KeyGenerator gen = KeyGenerator.getInstance(m_alg.getAlgorithm());
			gen.init(m_alg.getKeyBits(), random.toSecureRandom());
			return new SymmetricKey(gen.generateKey().getEncoded());
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
