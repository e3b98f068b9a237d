/*
 * Adapts the base initializer to the JBroker ORB: each initialize overload funnels into one
 * process-wide OrbLoader, whose synchronized load does the real setup and whose result is
 * returned. shutdown delegates to the same loader.
 */
package com.syrorio.orb.objectera.jbroker;

import com.syrorio.orb.AgBaseOrbInit;

import java.util.Properties;

public class AgoOrbInit extends AgBaseOrbInit {

  static final public String PROP_NAMESERVER = "AgOrbInit.nameServer";
  static final public String PROP_STARTNAMESERVER = "AgOrbInit.startnameServer";
  static final public String PROP_CHECKNAMESERVER = "AgOrbInit.checknameServer";
  static final public String PROP_HOSTNAME = "AgOrbInit.hostName"; 
  /**
   * Static, so all AgoOrbInit instances share one loader and its success flag, and load calls are
   * serialized on it.
   */
  static OrbLoader g_OrbLoader = new OrbLoader();

  public boolean initialize(Properties props) 
  {
    // Passing null for every security argument lets OrbLoader default ORBEnableNoProtection to
    // "true" when neither the properties nor the system properties set it.
    return initialize(props,null,null,(byte[][]) null,(byte[][])null);
  }    
     
  public boolean initialize(Properties props, 
                            int[] cipherSuites, 
                            byte[] priKey,
                            byte[][] serverCertChain, 
                            byte[][] CACertificates) 
  {
      // This overload has no protocol flags, so SSL3 and TLS1 are both allowed.
      boolean rc = g_OrbLoader.load(props, cipherSuites, true, true, priKey, serverCertChain, CACertificates);
      super.initialize(props);
      return rc;
  }

  public boolean initialize(Properties props, 
                            int[] cipherSuites, 
                            boolean allowSSL3, 
                            boolean allowTLS1, 
                            byte[] priKey,
                            byte[][] serverCertChain, 
                            byte[][] CACertificates) 
  {
      boolean rc = g_OrbLoader.load(props, cipherSuites, allowSSL3, allowTLS1, priKey, serverCertChain, CACertificates);
      super.initialize(props);
      return rc;
  }

  public void shutdown()
  {
    g_OrbLoader.shutdown(); 
  }
}
