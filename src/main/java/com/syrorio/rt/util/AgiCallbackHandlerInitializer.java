package com.syrorio.rt.util;

import javax.security.auth.callback.CallbackHandler;

/**
 * A JAAS CallbackHandler whose named properties can be preset before callbacks are handled.
 */
public interface AgiCallbackHandlerInitializer extends CallbackHandler
{
	/**
	 * Initialize the CallbackHandler with name and value if possible.
	 * @param name the name of the property to set (e.g. username, password).
	 * @param value the String value to set the property to.
	 * @return true if the property was recognized and set, false otherwise.
	 */
	public boolean init(String name, String value);
}
