/*
 * Extends the status display with plain messages, and with errors and warnings given as a
 * throwable, a text, or both.
 */
package com.syrorio.rt.util;

public interface AgiMessageDisplay extends AgiStatusDisplay
{
	public void displayMessage(String msg);
	public void displayError(Throwable t, String msg);
	public void displayError(Throwable t);
	public void displayError(String msg);
	public void displayWarning(Throwable t, String msg);
	public void displayWarning(Throwable t);
	public void displayWarning(String msg);
}
