/*
 * Stand-in for the Phaos toolkit's table of algorithm identifiers (an outside product that no
 * registry serves); only the one the callers use.
 */
package com.phaos.crypto;

public class AlgID
{
	/** AES with a 128-bit key in CBC mode. */
	public static final AlgorithmIdentifier aes128_CBC = new AlgorithmIdentifier("AES", "CBC", 128);
}
