/*
 * A callback told that the given PrintStream has been closed.
 */
package com.syrorio.rt.util;

import java.io.PrintStream;

public interface AgiMonitoredStreamNotification
{
	public void notifyClosed(PrintStream stream);
}
