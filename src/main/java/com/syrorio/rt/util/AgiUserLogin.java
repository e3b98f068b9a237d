package com.syrorio.rt.util;

/**
 * Login interface.
 *
 */
public interface AgiUserLogin
{
	/**
	 * Prompt the user for their user ID and password. The indicated title and messages are
	 * displayed. Returns a User Login Info object indicating the result.
	 *
	 * @param title Title to show on the prompt dialog
	 * @param statusMessage Status message showing in dialog
	 * @param retryMessage Retry message, only shown when retry on failure
	 * @param isRetry True only for the retry case when login failure occurred on a previous prompt
	 * @return Return userID/password
	 */
	public AgoUserLoginInfo prompt(String title, String statusMessage, String retryMessage, boolean isRetry);
}
