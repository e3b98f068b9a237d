/*
 * Stand-in for the security failure of the ORB the code was written against (an outside
 * product that no registry serves).
 */
package com.syrorio.jbroker.api.security;

public class SecurityException extends Exception
{
	public SecurityException(String message)
	{
		super(message);
	}
}
