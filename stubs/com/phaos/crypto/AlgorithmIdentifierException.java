/*
 * Stand-in for the Phaos toolkit's AlgorithmIdentifierException (an outside product that no registry
 * serves): the checked exception for an algorithm identifier that the cipher can't use.
 */
package com.phaos.crypto;

public class AlgorithmIdentifierException extends Exception
{
	public AlgorithmIdentifierException(String message)
	{
		super(message);
	}
}
