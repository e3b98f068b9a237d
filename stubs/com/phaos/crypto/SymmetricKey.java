/*
 * Stand-in for the Phaos toolkit's secret key (an outside product that no registry serves):
 * the raw key bytes. getBytes() hands them out only when the key is marked exportable and the
 * FIPS switch (com.phaos.fips.FIPS_140_2) allows key export; otherwise it gives null.
 */
package com.phaos.crypto;

import com.phaos.fips.FIPS_140_2;

import javax.crypto.spec.SecretKeySpec;

public class SymmetricKey
{
	private final byte[] m_bytes;
	private boolean m_allowExport = false;

	public SymmetricKey(byte[] bytes)
	{
		m_bytes = bytes.clone();
	}

	public void setAllowExport(boolean allow)
	{
		m_allowExport = allow;
	}

	public byte[] getBytes()
	{
		if (!m_allowExport || !FIPS_140_2.isKeyExportAllowed())
			return null;
		return m_bytes.clone();
	}

	/** The key for a JCA cipher of the given algorithm. */
	public SecretKeySpec toJCA(String algorithm)
	{
		return new SecretKeySpec(m_bytes, algorithm);
	}
}
