/*
 * Writes a dump of the implementer to the PrintStream it is given.
 */
package com.syrorio.rt.util;

import java.io.PrintStream;

public interface AgiDumpable
{
	public void dump(PrintStream out);
}
