/*
 * Stand-in for the Phaos toolkit's random bit source (an outside product that no registry
 * serves): a JCA SecureRandom that the caller seeds.
 */
package com.phaos.crypto;

import java.security.SecureRandom;

public abstract class RandomBitsSource
{
	private static final int SEED_BYTES = 20;

	private final SecureRandom m_random;

	RandomBitsSource(SecureRandom random)
	{
		m_random = random;
	}

	public void seed(byte[] seed)
	{
		m_random.setSeed(seed);
	}

	public void seed(SpinnerEntropySource entropy)
	{
		seed(entropy.generateBytes(SEED_BYTES));
	}

	public void randomBytes(byte[] bytes)
	{
		m_random.nextBytes(bytes);
	}

	public SecureRandom toSecureRandom()
	{
		return m_random;
	}
}
