/*
 * Stand-in for the Phaos toolkit's DSA private key (an outside product that no registry
 * serves): a PrivateKey holding a JCA DSA key.
 */
package com.phaos.crypto;

public class DSAPrivateKey extends PrivateKey
{
	DSAPrivateKey(java.security.PrivateKey key)
	{
		super(key);
	}
}
