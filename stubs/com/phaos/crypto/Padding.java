/*
 * Stand-in for the Phaos toolkit's block padding schemes (an outside product that no registry
 * serves); only the one the callers use, as its JCA name.
 */
package com.phaos.crypto;

public class Padding
{
	public static final Padding PKCS5 = new Padding("PKCS5Padding");

	private final String m_name;

	private Padding(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}
}
