package com.syrorio.rt.util;

import java.net.URL;

/**
 * Listener that receives the repository URL and user name of a login.
 */
public interface AgiLoginNotify
{
	// Called after a successful login.
	public void loggedIn(URL repUrl, String username);
}
