package com.syrorio.rt.util;

public interface AgiTabstop
{
	/**
	 * The object should give the tabstop focus to the appropriate component. Typically the
	 * first component for the tabstop would get focus.
	 */
	public void grabTabstopFocus();
}
