/*
 * Stand-in for the SSL certificate and cipher store of the ORB the code was written against
 * (an outside product that no registry serves); com.syrorio.jbroker.orb.ORB registers it as the
 * initial reference "CertificateManager".
 */
package com.syrorio.jbroker.api.security;

public interface CertificateManager extends org.omg.CORBA.Object
{
	public void setCipherSuites(CipherSuite[] suites);

	/**
	 * Adds a trusted certificate authority, given as a DER or PEM encoded X.509 certificate.
	 */
	public void addCACertificate(byte[] certificate) throws SecurityException;

	/**
	 * Sets this ORB's own identity: its certificate chain (own certificate first) and the
	 * PKCS#8 encoded private key of the first certificate.
	 */
	public void setCertificateChain(byte[][] chain, byte[] privateKey) throws SecurityException;

	public void enableTLS(boolean enable);

	public void enableSSLv3(boolean enable);
}
