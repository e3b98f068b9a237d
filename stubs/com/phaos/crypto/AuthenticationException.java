/*
 * Stand-in for the Phaos toolkit's AuthenticationException (an outside product that no registry
 * serves): the checked exception for a certificate or signature could not be checked.
 */
package com.phaos.crypto;

public class AuthenticationException extends Exception
{
	public AuthenticationException(String message)
	{
		super(message);
	}
}
