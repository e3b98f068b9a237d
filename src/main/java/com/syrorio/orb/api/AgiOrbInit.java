package com.syrorio.orb.api;

import java.util.Properties;

/**
 * Sets up and tears down an ORB; the boolean results report whether setup succeeded.
 */
public interface AgiOrbInit {

  /**
   * Initialize the ORB environment by passing in server properties.
   *
   * @param    orbProps            Properties specifying how a specific ORB is configured.
   *
   */
  public boolean initialize(Properties orbProps);

  /**
   * SSL variant; the arrays carry the cipher suites, private key, server certificate chain and CA
   * certificates.
   */
  public boolean initialize(Properties orbProps, 
                            int cipherSuites[], 
                            byte priKey[],
                            byte serverCertChain[][], 
                            byte CACertificates[][]);
  /**
   * Same as the SSL variant, with explicit switches for allowing SSL3 and TLS1.
   */
  public boolean initialize(Properties orbProps, 
                            int cipherSuites[], 
                            boolean allowSSL3,
                            boolean allowTLS1,
                            byte priKey[],
                            byte serverCertChain[][], 
                            byte CACertificates[][]);

  public void shutdown();
}
