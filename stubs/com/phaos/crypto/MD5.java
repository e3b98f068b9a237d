/*
 * Stand-in for the Phaos toolkit's MD5 digest (an outside product that no registry serves):
 * the JCA "MD5" MessageDigest.
 */
package com.phaos.crypto;

public class MD5 extends JCADigest
{
	public MD5()
	{
		super("MD5");
	}
}
