/*
 * Stand-in for the Phaos toolkit's InvalidKeyException (an outside product that no registry
 * serves): the checked exception for a key that the cipher refuses.
 */
package com.phaos.crypto;

public class InvalidKeyException extends Exception
{
	public InvalidKeyException(String message)
	{
		super(message);
	}
}
