/*
 * Stand-in for the Phaos toolkit's password-based encryption identifier (an outside product
 * that no registry serves); the one the callers name is the JCA "PBEWithSHA1AndDESede"
 * (PKCS#12 pbeWithSHAAnd3-KeyTripleDES-CBC).
 */
package com.phaos.crypto;

public class PBEAlgorithmIdentifier extends AlgorithmIdentifier
{
	public static final PBEAlgorithmIdentifier pbeWithSHAAnd3_KeyTripleDES_CBC =
			new PBEAlgorithmIdentifier("PBEWithSHA1AndDESede", 192);

	PBEAlgorithmIdentifier(String algorithm, int keyBits)
	{
		super(algorithm, null, keyBits);
	}
}
