/*
 * Creates the initial context. It merges the environment given to init with the caller's, loads
 * client naming metadata when no factory builder is installed, and picks the context class named
 * by that metadata, defaulting to AgInitCtx.
 */
package com.syrorio.rt.jndi;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.MetaDataParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.NamingManager;

public class AgInitCtxFactory implements InitialContextFactory { // implements InitialContextFactory Interface
	/**
	 * Set by init, typically from the builder; may stay null.
	 */
	Hashtable m_env = null;

public void init(Hashtable env) {
	m_env = env;
}

public Context getInitialContext(Hashtable env) {

	AgCtx agCtx = null;
	AgMetaData meta = null;
	AgMetaData metaChild = null;

	String ctxName = "com.syrorio.rt.jndi.AgInitCtx";

	// With both tables present, a new table is built from m_env first and then env, so the
	// caller's entries win on duplicate keys.
	if (env == null){
		env = m_env;
	}
	else if (m_env != null) {
 		Hashtable newEnv = new Hashtable();
		newEnv.putAll(m_env);
		newEnv.putAll(env);
		env = newEnv;
	}

	// Metadata is loaded only when no InitialContextFactoryBuilder is installed. The file named by
	// the ClientNameSpace system property wins over the classpath resource.
	if (!NamingManager.hasInitialContextFactoryBuilder()) {
		InputStream in = null;
		String clientNameSpace = null;

		// Initialize the the Runtime.
		AgRuntime.init();

		clientNameSpace = System.getProperty("ClientNameSpace");

		try {
		// if the file is specified on the command line..
		// use it. else use the one in the classpath
			if (clientNameSpace != null) {
				in = new FileInputStream(clientNameSpace);
			} else {
				clientNameSpace = "ClientNameSpace.bin";
				in = AGC.getRuntimeResourceAsStream(clientNameSpace);
			Assert.isNonNull(in, "Expected '" + clientNameSpace + "' to be in the classpath!");
			}
			meta = MetaDataParser.fromStreamNE(in);
			env.put("SilverStream Context AgMetaData", meta);

		} catch (Exception e)  {
			// Load failures are only printed; resolution continues with whatever metadata the
			// environment already holds.
			e.printStackTrace();
		}
	}

	if (env != null) {
		meta = (AgMetaData)env.get("SilverStream Context AgMetaData");
		if (meta != null) {
			metaChild = meta.findChild("Context","Name","InitialContext");
			if (metaChild != null) {
				// The child entry is cloned before use and later passed to init, which receives
				// null when no InitialContext child exists.
				metaChild = (AgMetaData)metaChild.clone();
				ctxName = metaChild.getStringValue("ClassName","com.syrorio.rt.jndi.AgInitCtx");
			}
		}
	}

	try {
		Class cClass = Class.forName(ctxName);
		agCtx = (AgCtx)cClass.newInstance();
		if (agCtx instanceof AgCtx) {
			agCtx.cloneEnvironment(env);
			agCtx.init(metaChild);
		}
	} catch  (Exception e) {
		String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.LOOKUP_NAME_NOT_FOUND, ctxName, null);
		msg += "    " + e;
		System.out.println("!!!!!!!!!!!! Exception in AgInitCtxFactory msg=" + msg);
		e.printStackTrace();
	}
	return agCtx;
}
}
