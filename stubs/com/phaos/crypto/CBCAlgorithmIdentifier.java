/*
 * Stand-in for the Phaos toolkit's CBC algorithm identifier (an outside product that no
 * registry serves): a block cipher in CBC mode together with its initialisation vector.
 */
package com.phaos.crypto;

public class CBCAlgorithmIdentifier extends AlgorithmIdentifier
{
	private final byte[] m_iv;

	public CBCAlgorithmIdentifier(AlgorithmIdentifier cipher, byte[] iv)
	{
		super(cipher.getAlgorithm(), "CBC", cipher.getKeyBits());
		m_iv = iv.clone();
	}

	public byte[] getIV()
	{
		return m_iv.clone();
	}
}
