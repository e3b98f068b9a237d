/*
 * Stand-in for the Phaos toolkit's algorithm identifier (an outside product that no registry
 * serves): names a JCA algorithm, its block mode and its key size.
 */
package com.phaos.crypto;

public class AlgorithmIdentifier
{
	private final String m_algorithm;
	private final String m_mode;
	private final int m_keyBits;

	AlgorithmIdentifier(String algorithm, String mode, int keyBits)
	{
		m_algorithm = algorithm;
		m_mode = mode;
		m_keyBits = keyBits;
	}

	/** The JCA algorithm name, e.g. "AES". */
	public String getAlgorithm()
	{
		return m_algorithm;
	}

	/** The JCA block mode, e.g. "CBC"; null for a stream or PBE cipher. */
	public String getMode()
	{
		return m_mode;
	}

	public int getKeyBits()
	{
		return m_keyBits;
	}

	/** The initialisation vector; none here. */
	public byte[] getIV()
	{
		return null;
	}
}
