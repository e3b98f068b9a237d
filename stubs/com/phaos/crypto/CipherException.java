/*
 * Stand-in for the Phaos toolkit's CipherException (an outside product that no registry
 * serves): the checked exception for a failed encryption or decryption.
 */
package com.phaos.crypto;

public class CipherException extends Exception
{
	public CipherException(String message)
	{
		super(message);
	}
}
