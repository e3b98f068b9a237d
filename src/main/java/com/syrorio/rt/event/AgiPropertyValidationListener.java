/*
 * Property validation listener: validationTest and validationFailed may throw
 * AgoValidationException, while valueChanged cannot; all receive AgoPropertyChangeEvent.
 */
package com.syrorio.rt.event;

import com.syrorio.rt.util.AgoValidationException;

public interface AgiPropertyValidationListener extends java.util.EventListener
{
	void validationTest(AgoPropertyChangeEvent evt) throws AgoValidationException;
	void validationFailed(AgoPropertyChangeEvent evt) throws AgoValidationException;
	void valueChanged(AgoPropertyChangeEvent evt);
}
