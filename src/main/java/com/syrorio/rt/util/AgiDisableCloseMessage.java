/*
 * A single hook that turns off a close message on the implementer.
 */
package com.syrorio.rt.util;

public interface AgiDisableCloseMessage
{
	public void disableCloseMessage();
}
