/*
 * Stand-in for the Phaos toolkit's entropy source (an outside product that no registry
 * serves): seed bytes from the JDK's SecureRandom.generateSeed.
 */
package com.phaos.crypto;

import java.security.SecureRandom;

public class SpinnerEntropySource
{
	public byte[] generateBytes(int count)
	{
		return new SecureRandom().generateSeed(count);
	}
}
