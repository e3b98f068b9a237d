package com.syrorio.shr.codec;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The served Base64 encoder (org.w3c.tools.codec) with the constructor this code calls. The
 * served encoder always breaks its output into lines.
 */
public class Base64Encoder extends org.w3c.tools.codec.Base64Encoder
{
	/**
	 * lines is not used; the output is broken into lines either way.
	 */
	public Base64Encoder(InputStream in, OutputStream out, boolean lines)
	{
		super(in, out);
	}
}
