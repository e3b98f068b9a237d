/*
 * Stand-in for the SSL cipher suite constants of the ORB the code was written against (an
 * outside product that no registry serves). Each suite carries its standard (JSSE) name.
 */
package com.syrorio.jbroker.api.security;

public class CipherSuite
{
	public static final CipherSuite SSL_RSA_WITH_NULL_MD5 = new CipherSuite("SSL_RSA_WITH_NULL_MD5");
	public static final CipherSuite SSL_RSA_WITH_NULL_SHA = new CipherSuite("SSL_RSA_WITH_NULL_SHA");
	public static final CipherSuite SSL_RSA_EXPORT_WITH_RC4_40_MD5 = new CipherSuite("SSL_RSA_EXPORT_WITH_RC4_40_MD5");
	public static final CipherSuite SSL_RSA_WITH_RC4_128_MD5 = new CipherSuite("SSL_RSA_WITH_RC4_128_MD5");
	public static final CipherSuite SSL_RSA_WITH_RC4_128_SHA = new CipherSuite("SSL_RSA_WITH_RC4_128_SHA");
	public static final CipherSuite SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5 = new CipherSuite("SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5");
	public static final CipherSuite SSL_RSA_EXPORT_WITH_DES40_CBC_SHA = new CipherSuite("SSL_RSA_EXPORT_WITH_DES40_CBC_SHA");
	public static final CipherSuite SSL_RSA_WITH_DES_CBC_SHA = new CipherSuite("SSL_RSA_WITH_DES_CBC_SHA");
	public static final CipherSuite SSL_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("SSL_RSA_WITH_3DES_EDE_CBC_SHA");
	public static final CipherSuite SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA = new CipherSuite("SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA");
	public static final CipherSuite SSL_DHE_DSS_WITH_DES_CBC_SHA = new CipherSuite("SSL_DHE_DSS_WITH_DES_CBC_SHA");
	public static final CipherSuite SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA = new CipherSuite("SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA");
	public static final CipherSuite SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA = new CipherSuite("SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA");
	public static final CipherSuite SSL_DHE_RSA_WITH_DES_CBC_SHA = new CipherSuite("SSL_DHE_RSA_WITH_DES_CBC_SHA");
	public static final CipherSuite SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA");
	public static final CipherSuite SSL_DH_anon_EXPORT_WITH_RC4_40_MD5 = new CipherSuite("SSL_DH_anon_EXPORT_WITH_RC4_40_MD5");
	public static final CipherSuite SSL_DH_anon_WITH_RC4_128_MD5 = new CipherSuite("SSL_DH_anon_WITH_RC4_128_MD5");
	public static final CipherSuite SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA = new CipherSuite("SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA");
	public static final CipherSuite SSL_DH_anon_WITH_DES_CBC_SHA = new CipherSuite("SSL_DH_anon_WITH_DES_CBC_SHA");
	public static final CipherSuite SSL_DH_anon_WITH_3DES_EDE_CBC_SHA = new CipherSuite("SSL_DH_anon_WITH_3DES_EDE_CBC_SHA");
	public static final CipherSuite TLS_RSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_RSA_WITH_AES_128_CBC_SHA");
	public static final CipherSuite TLS_RSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_RSA_WITH_AES_256_CBC_SHA");
	public static final CipherSuite TLS_DHE_DSS_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_DHE_DSS_WITH_AES_128_CBC_SHA");
	public static final CipherSuite TLS_DHE_RSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_DHE_RSA_WITH_AES_128_CBC_SHA");
	public static final CipherSuite TLS_DHE_DSS_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_DHE_DSS_WITH_AES_256_CBC_SHA");
	public static final CipherSuite TLS_DHE_RSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_DHE_RSA_WITH_AES_256_CBC_SHA");
	public static final CipherSuite TLS_DH_anon_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_DH_anon_WITH_AES_128_CBC_SHA");
	public static final CipherSuite TLS_DH_anon_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_DH_anon_WITH_AES_256_CBC_SHA");
	public static final CipherSuite TLS_RSA_EXPORT1024_WITH_DES_CBC_SHA = new CipherSuite("TLS_RSA_EXPORT1024_WITH_DES_CBC_SHA");
	public static final CipherSuite TLS_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA = new CipherSuite("TLS_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA");
	public static final CipherSuite TLS_RSA_EXPORT1024_WITH_RC4_56_SHA = new CipherSuite("TLS_RSA_EXPORT1024_WITH_RC4_56_SHA");
	public static final CipherSuite TLS_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA = new CipherSuite("TLS_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA");
	public static final CipherSuite TLS_DHE_DSS_WITH_RC4_128_SHA = new CipherSuite("TLS_DHE_DSS_WITH_RC4_128_SHA");

	/** Suites that encrypt the data */
	public static final CipherSuite[] CIPHER_SUITES_CONFIDENTIALITY = {
		SSL_RSA_EXPORT_WITH_RC4_40_MD5,
		SSL_RSA_WITH_RC4_128_MD5,
		SSL_RSA_WITH_RC4_128_SHA,
		SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5,
		SSL_RSA_EXPORT_WITH_DES40_CBC_SHA,
		SSL_RSA_WITH_DES_CBC_SHA,
		SSL_RSA_WITH_3DES_EDE_CBC_SHA,
		SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA,
		SSL_DHE_DSS_WITH_DES_CBC_SHA,
		SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA,
		SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA,
		SSL_DHE_RSA_WITH_DES_CBC_SHA,
		SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA,
		SSL_DH_anon_EXPORT_WITH_RC4_40_MD5,
		SSL_DH_anon_WITH_RC4_128_MD5,
		SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA,
		SSL_DH_anon_WITH_DES_CBC_SHA,
		SSL_DH_anon_WITH_3DES_EDE_CBC_SHA,
		TLS_RSA_WITH_AES_128_CBC_SHA,
		TLS_RSA_WITH_AES_256_CBC_SHA,
		TLS_DHE_DSS_WITH_AES_128_CBC_SHA,
		TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
		TLS_DHE_DSS_WITH_AES_256_CBC_SHA,
		TLS_DHE_RSA_WITH_AES_256_CBC_SHA,
		TLS_DH_anon_WITH_AES_128_CBC_SHA,
		TLS_DH_anon_WITH_AES_256_CBC_SHA,
		TLS_RSA_EXPORT1024_WITH_DES_CBC_SHA,
		TLS_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA,
		TLS_RSA_EXPORT1024_WITH_RC4_56_SHA,
		TLS_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA,
		TLS_DHE_DSS_WITH_RC4_128_SHA
	};

	/** Suites that protect integrity only */
	public static final CipherSuite[] CIPHER_SUITES_INTEGRITY_ONLY = {
		SSL_RSA_WITH_NULL_MD5,
		SSL_RSA_WITH_NULL_SHA
	};

	private String m_name;

	private CipherSuite(String name)
	{
		m_name = name;
	}

	public String toString()
	{
		return m_name;
	}
}
