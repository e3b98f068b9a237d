package com.syrorio.shr.aghttp;

/**
 * The unchecked form of AgoLoginCancelledException, for getters that declare no exception.
 */
public class AgoLoginCancelledRuntimeException extends RuntimeException
{
	/**
	 * Carries only a message; no cause is kept with it.
	 */
	public AgoLoginCancelledRuntimeException(String message)
	{
		super(message);
	}
}
