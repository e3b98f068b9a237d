package com.syrorio.shr.aghttp;

import java.io.IOException;

/**
 * Thrown when the user cancels the login prompt of a 401 or 407 reply.
 */
public class AgoLoginCancelledException extends IOException
{
	/**
	 * An IOException, so it passes through stream methods that declare only IOException.
	 */
	public AgoLoginCancelledException(String message)
	{
		super(message);
	}
}
