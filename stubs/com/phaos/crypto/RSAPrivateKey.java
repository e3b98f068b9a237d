/*
 * Stand-in for the Phaos toolkit's RSA private key (an outside product that no registry
 * serves): a PrivateKey holding a JCA RSA key.
 */
package com.phaos.crypto;

public class RSAPrivateKey extends PrivateKey
{
	RSAPrivateKey(java.security.PrivateKey key)
	{
		super(key);
	}
}
