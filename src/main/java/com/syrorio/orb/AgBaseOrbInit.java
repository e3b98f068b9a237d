/*
 * A no-op base for the ORB initialization contract: each initialize overload ignores its arguments
 * and returns true, and shutdown does nothing. AgoOrbInit does its real loading first, then calls
 * the one-argument initialize here and discards the result.
 */
package com.syrorio.orb;

import com.syrorio.orb.api.AgiOrbInit;

import java.util.Properties;

public class AgBaseOrbInit implements AgiOrbInit {

  public boolean initialize(Properties props) {
    return true;
  }

  public boolean initialize(Properties props, 
                            int[] cipherSuites, 
                            byte[] priKey,
                            byte[][] serverCertChain, 
                            byte[][] CACertificates) 
  {
    return true;
  }    
  public boolean initialize(Properties props, 
                            int[] cipherSuites, 
                            boolean allowSSL3, 
                            boolean allowTLS1, 
                            byte[] priKey,
                            byte[][] serverCertChain, 
                            byte[][] CACertificates) 
  {
    return true;
  }    
  public void shutdown() {
  }
}
