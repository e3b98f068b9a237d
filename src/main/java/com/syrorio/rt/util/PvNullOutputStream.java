package com.syrorio.rt.util;

import java.io.OutputStream;

/**
 * An OutputStream that discards everything written to it.
 */
public class PvNullOutputStream extends OutputStream
{
	public void write(int b)
	{
	}

	/**
	 * Overridden so array writes skip OutputStream's per-byte loop. The bounds are not checked.
	 */
	public void write(byte[] b, int off, int len)
	{
	}
}
