/*
 * Locates or starts a CORBA naming service for JBroker and hands the resulting ORB to the shared
 * AgoOrbSingleton. load reads settings from the given properties with system-property fallbacks
 * and builds the ORB properties. It then optionally probes for an existing name service through
 * JNDI; if none is found, it creates an ORB and binds a NamingContextImpl as "NameService". The
 * outcome is recorded in the success field and returned. shutdown forwards to the singleton's
 * shutdown(true).
 */
package com.syrorio.orb.objectera.jbroker;

import com.syrorio.jbroker.api.bootstrap.InitialReferencesService;
import com.syrorio.jbroker.naming.NamingContextImpl;
import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.orb.util.ORBRsrc;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.omg.CORBA.ORB;

class OrbLoader {

  /**
   * Kept across calls: once a load succeeds, later loads skip starting the name service but still
   * reinitialize the singleton; an exception in the final step resets it to false.
   */
  boolean success = false;

  synchronized boolean load(Properties props, 
                            int[] cipherSuites, 
                            boolean allowSSL3, 
                            boolean allowTLS1, 
                            byte[] priKey,
                            byte[][] serverCertChain, 
                            byte[][] CACertificates) 
  {
    String autoStart = 
             props.getProperty("AgOrbInit.startnameServer", "true");
    String autoCheck = 
             props.getProperty("com.syrorio.srv.checkNameService", "false");
    String hostName = props.getProperty("com.syrorio.srv.hostName", "localhost");
    // When startnameServer is anything other than "true" (case-insensitive), nothing is set up and
    // the current success value is returned.
    if (autoStart.equalsIgnoreCase("true"))
    {
      String jbrokerListenPort = 
               props.getProperty("com.syrorio.srv.nameServicePort");

      if (jbrokerListenPort == null ||
          jbrokerListenPort.equals("")) 
      {
        // A missing or empty nameServicePort falls back to 54890, making the naming URL below
        // "corbaname:iiop:localhost:54890".
        jbrokerListenPort = Integer.toString(54890);
      }

      String OrbDefaultRef = "iiopboot://localhost:" + jbrokerListenPort;
      String tNameServer = "corbaname:iiop:localhost:" + jbrokerListenPort;
      // Set JVM-wide before any ORB is created in this call, and left in place afterwards.
      System.setProperty("ORBDefaultInitRef", OrbDefaultRef);

      Properties jprops = new Properties();
      ORB orb = null;
      int orbSingletonDebug = 0;
      try {
        String orbDebug = props.getProperty("com.syrorio.srv.orbDebug");
        String orbDump = System.getProperty("ORBDump");
        if (orbDebug == null) 
        {
          orbDebug = System.getProperty("ORBDebug");
        }
        else
        {
          // Any value of the orbDebug property, even "false", turns ORBDebug on; the system
          // property is used as-is only when that property is absent.
          orbDebug = "true";
        }

        // allow "ORBEnableNoProtection" to be set through either //
        // the given properties or the system properties          //
        String ORBEnableNoProtection 
            = props.getProperty("ORBEnableNoProtection");
        if (null == ORBEnableNoProtection)
        {
          ORBEnableNoProtection = System.getProperty("ORBEnableNoProtection");
          if (null == ORBEnableNoProtection)
          {
            // When neither source names it, protection is disabled only if no cipher suites, key
            // or certificates were given; the one-argument initialize path therefore yields
            // "true".
            if (null == cipherSuites &&
                null == priKey &&
                null == serverCertChain &&
                null == CACertificates)
              ORBEnableNoProtection = "true";
            else
              ORBEnableNoProtection = "false";
          }
        }
        jprops.put("ORBEnableNoProtection", ORBEnableNoProtection);

        if (null != orbDebug)
          jprops.put("ORBDebug", orbDebug);
        if (null != orbDump)
          jprops.put("ORBDump", orbDump);
        

        String orbSingletonDebugStr = props.getProperty("ORBSingletonDebug");
        if (orbSingletonDebugStr == null)
          orbSingletonDebugStr = System.getProperty("ORBSingletonDebug");

        if (orbSingletonDebugStr != null)
        {
          try {
            // A non-numeric value is ignored and leaves the level at 0, and only levels above 0
            // are passed to the singleton.
            orbSingletonDebug = Integer.parseInt(orbSingletonDebugStr);
          } catch (NumberFormatException ex) {
            // ignore this
          }
        }

      }
      catch (Throwable t) 
      {
        t.printStackTrace();
      }

      InitialContext ctx = null;
      Context ctxns = null;
      try
      {
        if (autoCheck.equalsIgnoreCase("true"))
        {
          // message ids below refer to ORBRsrc resources
          System.out.println(
                   ORBRsrc.getIC().getString(ORBRsrc.CHECK_ORB_NAMING_SERVICE));
          if (ctx == null) 
          {
            Hashtable ctxProps = new Hashtable();
            ctxProps.put(Context.URL_PKG_PREFIXES, "com.syrorio.rt.jndi:com.syrorio.jbroker.web.naming");
            ctx = new InitialContext(ctxProps);
          }
          // A successful lookup means a name service already answers on that port, so starting one
          // is skipped; any exception is swallowed and startup continues below.
          ctxns = (Context) ctx.lookup(tNameServer);
          success = true;
          System.out.println(
                   ORBRsrc.getIC().getString(ORBRsrc.ORB_NAMINGSERV_ALREADY_STARTED));
        }
     }
     catch (Exception e)
     {
       // exception can arise when NameServer can not be located
     }
      
      try
      {
        if (!success) 
        {
          System.out.println(ORBRsrc.getIC().buildMessage(ORBRsrc.STARTING_ORB_NAMING_SERVICE,
              jbrokerListenPort, hostName));
          // ORBHost and ORBPort are added only on this path, so an ORB created after a successful
          // probe gets jprops without them.
          jprops.put("ORBHost", hostName);
          jprops.put("ORBPort", jbrokerListenPort);
          orb = ORB.init((String[])null, jprops);
          NamingContextImpl impl = null;
          impl = new NamingContextImpl(orb);
          orb.connect(impl);
          InitialReferencesService irs;
          irs = (InitialReferencesService)
                 orb.resolve_initial_references("InitialReferencesService");
          // Binds the connected naming context as "NameService" through the ORB's
          // InitialReferencesService.
          irs.bind("NameService", impl, false);
          success = true;
          System.out.println(
                   ORBRsrc.getIC().getString(ORBRsrc.NAMINGSERV_START_SUCCESS));
        }
      
        if (success)
        {
          if (null == orb)
            orb = ORB.init((String[]) null, jprops);
          AgoOrbSingleton orbSingleton = 
                            AgoOrbSingleton.getOrbSingleton();
          if(orbSingletonDebug > 0)
          {
            orbSingleton.setDebug(orbSingletonDebug);
          }
          // A non-numeric port makes Integer.valueOf throw here, and the catch below turns that
          // into a false result.
          orbSingleton.initializeOrb(orb, 
                                     hostName,
                                     Integer.valueOf(jbrokerListenPort).intValue());
          // Server SSL is set up only when checkNameService is not "true", whether or not the
          // probe found a running service.
          if (!autoCheck.equalsIgnoreCase("true"))
            orbSingleton.initializeSSLForServer(cipherSuites,
                                                allowSSL3,
                                                allowTLS1,
                                                priKey, 
                                                serverCertChain, 
                                                CACertificates);
        }
      }
      catch (Exception x) 
      {
          x.printStackTrace();
          System.out.println(x.getMessage());
          // Any failure while starting, binding or initializing the singleton clears success, even
          // if the probe had set it.
          success = false;
      }
    }
    if (!success)
    {
      System.out.println(ORBRsrc.getIC().getString(ORBRsrc.ORB_NAMINGSERV_NOT_AVAILABLE));
    }
    return success;
  }

  public void shutdown()
  {
    AgoOrbSingleton.getOrbSingleton().shutdown(true);
  }
}
