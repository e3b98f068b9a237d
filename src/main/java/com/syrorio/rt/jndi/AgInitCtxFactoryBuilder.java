package com.syrorio.rt.jndi;

import com.syrorio.rt.util.AgMetaData;

import java.util.Hashtable;

import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.InitialContextFactoryBuilder;

/**
 * Chooses the InitialContextFactory class. An explicit factory name in env wins, then the
 * metadata, then AgInitCtxFactory.
 */
public class AgInitCtxFactoryBuilder implements InitialContextFactoryBuilder {
	
	/**
	 * Static, so each constructor replaces it for all builders.
	 */
	protected static Hashtable m_env;
	

public AgInitCtxFactoryBuilder()
{
	m_env = null;
}

public AgInitCtxFactoryBuilder(Hashtable env)
{
	m_env = env;
}

/**
 * Creates a new factory object for creating the initial context
 * 
 * Merges the builder's environment with the one passed in
 */
public InitialContextFactory createInitialContextFactory(Hashtable env) 
{
	InitialContextFactory ctxFact = null;
	AgMetaData meta = null;
	String factName = null;
	
	// A null or empty env uses the builder's table as it is.
	if (env == null || env.isEmpty())
		env = m_env;
	else {
		// if the InitCtxFactoryBuilder is configured to load the runtime specific factory,
		// then only merge in the builder's env if the requested factory is unset or
		// is also a runtime specific factory
		factName = (String) env.get("java.naming.factory.initial");
		// Only an unset factory or one starting with "com.syrorio." gets the builder's entries merged
		// in, and the caller's entries override them. Other factories see the caller's env
		// unchanged.
		if (m_env != null && (factName == null || factName.startsWith("com.syrorio."))) {
			Hashtable newEnv = new Hashtable();
			newEnv.putAll(m_env);
			newEnv.putAll(env);
			env = newEnv;
		}
	}

	if (factName == null) {
		if (env != null) {
			meta = (AgMetaData)env.get("SilverStream Context AgMetaData");
			if (meta != null) {
				AgMetaData metaChild = meta.findChild("Context","Name","InitialContextFactory");
				if (metaChild != null) {
					factName = metaChild.getStringValue("ClassName","com.syrorio.rt.jndi.AgInitCtxFactory");
				}
			}
		}
		
		if (factName == null)
			factName = "com.syrorio.rt.jndi.AgInitCtxFactory";
	}
		
		
	try {
		// Loaded through the thread context class loader so classes visible to application code
		// can be found. On failure the message is printed and null is returned.
		Class cClass = Class.forName(factName, true, Thread.currentThread().getContextClassLoader());
		ctxFact = (InitialContextFactory)cClass.newInstance();

		// Only the runtime's own factory receives the merged environment.
		if (ctxFact instanceof AgInitCtxFactory) {
			 ((AgInitCtxFactory)ctxFact).init(env);
		}
	} catch  (Exception e) {
		String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.LOOKUP_NAME_NOT_FOUND, factName, null);
		System.out.println("Exception = "+msg);
	}
		
	return ctxFact;
}

} /* AgInitCtxFactoryBuilder */
