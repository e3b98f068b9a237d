/*
 * Stand-in for the Phaos toolkit's SHA-1 digest (an outside product that no registry serves):
 * the JCA "SHA-1" MessageDigest.
 */
package com.phaos.crypto;

public class SHA extends JCADigest
{
	public SHA()
	{
		super("SHA-1");
	}
}
