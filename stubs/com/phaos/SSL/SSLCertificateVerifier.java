/*
 * Stand-in for the Phaos toolkit's server certificate verifier (an outside product that no
 * registry serves). Built with false it does no CA check: SSLParams then trusts any server
 * certificate.
 */
package com.phaos.SSL;

public class SSLCertificateVerifier
{
	private final boolean m_checkCA;

	public SSLCertificateVerifier(boolean checkCA)
	{
		m_checkCA = checkCA;
	}

	public boolean checksCA()
	{
		return m_checkCA;
	}
}
