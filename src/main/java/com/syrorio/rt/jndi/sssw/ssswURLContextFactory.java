package com.syrorio.rt.jndi.sssw;

import com.syrorio.rt.jndi.AgCtx;
import com.syrorio.rt.jndi.AgInitCtx;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.MetaDataParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.NamingManager;
import javax.naming.spi.ObjectFactory;

/**
 *
 * This factory is responsible for resolving names in 
 * javax.naming.InitialContext.lookup() calls. 
 * 
 * @see javax.naming.InitialContext#lookup(String)
 *
 */
public class ssswURLContextFactory
    implements ObjectFactory {

  /**
   *
   * Constructor
   */
  public ssswURLContextFactory() {
  }


  /**
   *
   * Build and return a new context based on the jndi name supplied. 
   * 
   * @param obj The name of the object to lookup.  It is only looked up
   * if it is a {@link java.lang.String } or a String array (first element).
   * 
   * @return The newly built context, or the object obj names when obj is a name; null on failure.
   */
  public Object getObjectInstance(Object obj, Name name,
                                  Context nameCtx, Hashtable env) {
    // Holds the instance built from the configured class; a lookup result is returned as is, and
    // null signals failure to the caller.
    AgInitCtx agCtx = null;
    AgMetaData meta = null, metaChild = null;
    String ctxName = "com.syrorio.rt.jndi.AgInitCtx";

    /* Check with NamingManager to determine if there is an initial
       context factory builder that can service these requests.
     */
    if (!NamingManager.hasInitialContextFactoryBuilder()) {
      InputStream in = null;
      String clientNameSpace = null;

      /* Initialize the AGClient runtime.
       */
      AgRuntime.init();

      // A file path given by the system property wins over the classpath resource of the same
      // default name.
      clientNameSpace = System.getProperty("ClientNameSpace");
      try {
        if (clientNameSpace != null) {
          in = new FileInputStream(clientNameSpace);
        } else {
          clientNameSpace = "ClientNameSpace.bin";
          in = AGC.getRuntimeResourceAsStream(clientNameSpace);
          Assert.isNonNull(in, "Expected '" + clientNameSpace + "' " +
                           "to be in the classpath!");
        }
        // Any failure here, including the assertion, only prints a trace, so resolution goes on
        // with the default class.
        meta = MetaDataParser.fromStreamNE(in);
        // This put would throw on a null env; the exception is caught below with the rest.
        env.put("SilverStream Context AgMetaData", meta);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (env != null) {
      // Read back from env, so metadata put there by an earlier call or a builder is used too.
      meta = (AgMetaData) env.get("SilverStream Context AgMetaData");
    }

    if (meta != null) {
      metaChild = meta.findChild("Context", "Name", "InitialContext");
      if (metaChild != null) {
        // The configured class name replaces the default only when the InitialContext entry
        // exists.
        ctxName = metaChild.getStringValue("ClassName", ctxName);
      }
    }

    try {
      // attempt to resolve the name...
      Class ctxClass = Class.forName(ctxName);
      // The class must have a public no-argument constructor and be an AgInitCtx, otherwise the
      // catch returns null.
      agCtx = (AgInitCtx) ctxClass.newInstance();
      if (agCtx instanceof AgCtx) {
        // copy the environment
        agCtx.cloneEnvironment(env);
        // initialize the context
        agCtx.init(metaChild);
      }

      if (obj instanceof java.lang.String) {
        return agCtx.lookup( (java.lang.String) obj);
      }
      else if (obj instanceof String[]) {
        // Only the first element of a String array is used; an empty array throws and yields null.
        return agCtx.lookup( ( (String[]) obj)[0]);
      }
    }
    catch (Exception e) {
      // Every failure in building or looking up collapses to a null result.
      agCtx = null;
      String msg = "Exception looking up name for sssw context factory.";
      System.out.println(msg);
    }

    return agCtx;
  }
}
