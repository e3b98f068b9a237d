package com.syrorio.rt.util;

public interface AgiStatusDisplay
{
	/**
	 * Shows a status message to the user.
	 */
	public void displayStatus(String message);
}
