package com.syrorio.rt.util;

import java.util.Locale;

public interface AgiParentedException
{
	/**
	 * Returns the wrapped cause, or null when there is none.
	 */
	public Throwable getExceptionParent();

	public String getMessage(Locale locale);
}
