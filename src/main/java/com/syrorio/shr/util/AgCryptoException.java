/*
 * Exception for the crypto wrapper that carries a message and an optional numeric native code,
 * which defaults to 0.
 */
package com.syrorio.shr.util;

import com.syrorio.rt.util.AgoException;

public class AgCryptoException extends AgoException
{
	// Variable
	public int    natCode;

	// Constructors

	AgCryptoException(String message)
	{
		this(null, message, 0);
	}
	
	AgCryptoException(String message, int code)
	{
		this(null, message, code);
	}

	AgCryptoException(Throwable t, String message, int code)
	{
		super(message);
		natCode = code;
	}

}
