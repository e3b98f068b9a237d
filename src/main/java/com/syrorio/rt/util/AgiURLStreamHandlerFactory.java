package com.syrorio.rt.util;

import java.net.URLStreamHandlerFactory;

/**
 * This interface extends URLStreamHandlerFactory, providing support to set and get the
 * user login information and the user's language.
 *
 */
public interface AgiURLStreamHandlerFactory extends URLStreamHandlerFactory
{
	/**
	 * Set the user login information. Used by the application to pass down the user name and
	 * password.
	 *
	 * @param usrLogin User login information
	 */
	public void setUserLogin(AgiUserLogin usrLogin);

	/**
	 * Get the user login information.
	 */
	public AgiUserLogin getUserLogin();

	/**
	 * Set the language of the user running the client session.
	 *
	 * @param language Language ID for this session
	 */
	public void setLanguage(String language);
}
