package com.syrorio.rt.event;

/**
 * Receives notice when validation of bound data fails.
 */
public interface AgiValidationFailureListener
{
	/* This gets called when an internal validation of
	 * bound data has failed.
	 */
	public void internalValidationFailed(AgoPropertyChangeEvent evt);
}
