package com.syrorio.rt.toolkit;

import java.awt.Frame;

/**
 * Designer who can be asked to know what designer they are (Page, Form, JAR, etc.) and
 * return their display/Window title as used for searches, icon loading, etc.
 */
public interface AgiDesignerTypeable
{
	/**
	 * Expected to match one of the *_ICO values in AgToolkit.
	 */
	public abstract int getCurrentDesignerType ();

	public abstract String getTitle ();

	public abstract Frame getFrame ();
}
