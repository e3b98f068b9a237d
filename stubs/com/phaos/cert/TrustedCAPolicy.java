/*
 * Stand-in for the Phaos toolkit's trusted-CA policy (an outside product that no registry
 * serves). It collects the CA certificates that a server's chain must lead to; SSLParams
 * turns them into a JSSE PKIX trust manager. With the CA flag required (the default), only
 * certificates marked as CAs (basic constraints) are taken as trust anchors.
 */
package com.phaos.cert;

import java.util.Vector;

public class TrustedCAPolicy
{
	private final Vector m_cas = new Vector();
	private boolean m_requireCAFlag = true;

	public void addTrustedCA(X509 cert)
	{
		m_cas.addElement(cert);
	}

	public void setRequireCAFlag(boolean require)
	{
		m_requireCAFlag = require;
	}

	/** The trusted certificates that can serve as trust anchors under this policy. */
	public Vector getTrustAnchors()
	{
		Vector anchors = new Vector();
		for (int i = 0; i < m_cas.size(); i++)
		{
			X509 cert = (X509) m_cas.elementAt(i);
			if (!m_requireCAFlag || cert.toJCA().getBasicConstraints() >= 0)
				anchors.addElement(cert);
		}
		return anchors;
	}
}
