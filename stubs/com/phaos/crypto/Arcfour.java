/*
 * Stand-in for the Phaos toolkit's RC4 stream cipher (an outside product that no registry
 * serves): the JCA "ARCFOUR" cipher.
 */
package com.phaos.crypto;

public class Arcfour extends Cipher
{
	public Arcfour()
	{
		super("ARCFOUR", "ARCFOUR", null);
	}
}
