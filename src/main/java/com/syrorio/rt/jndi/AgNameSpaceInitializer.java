/*
 * Installs a JVM-wide JNDI initial context factory builder whose environment carries name server
 * metadata parsed from a name-space file. The file path comes from a command-line switch, then the
 * ClientNameSpace system property, and otherwise the ClientNameSpace.bin runtime resource. The
 * parsed metadata is stored under a fixed key in the environment handed to
 * AgInitCtxFactoryBuilder.
 */
package com.syrorio.rt.jndi;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiNameSpaceInitializer;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rt.util.UtilStrings;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactoryBuilder;
import javax.naming.spi.NamingManager;

public class AgNameSpaceInitializer implements AgiNameSpaceInitializer
{
    //    name space init string
    private static final String NAMESPACE_OVERRIDE = "-as_namespace=";
    /**
     * Both prefixes have the same length, so the substring below strips either one.
     */
    private static final String NAMESPACE_OVERRIDE_OLD = "-ss_namespace=";

    public void initialize(String[] cmdLineArgs) throws Exception
    {
	try {
	String cmdnamespace = null;
    AgMetaData meta = null;
    InputStream in = null;

	if (cmdLineArgs != null) {
	    // Every argument is scanned, so the last matching switch wins.
	    for ( int i = 0; i < cmdLineArgs.length; i++ ) {
		    if (StringMisc.startsWithIgnoreCase(cmdLineArgs[i], NAMESPACE_OVERRIDE) ||
			StringMisc.startsWithIgnoreCase(cmdLineArgs[i], NAMESPACE_OVERRIDE_OLD)) 
			cmdnamespace = cmdLineArgs[i].substring(NAMESPACE_OVERRIDE.length());
	    }
	}

	if (cmdnamespace == null) {
		cmdnamespace = System.getProperty("ClientNameSpace");
	}

	if (cmdnamespace != null) {
	    	in = new FileInputStream(cmdnamespace);
	} else {
		cmdnamespace = "ClientNameSpace.bin";
	    	in = AGC.getRuntimeResourceAsStream(cmdnamespace);
		Assert.isNonNull(in, "Expected '"+cmdnamespace+"' to be in the classpath!");
	}

	try {
	    	meta = MetaDataParser.fromStreamNE(in);
	} catch (Exception e) {
	    throw new AgoApplicationException(e, "Error getting name server configuration information from: "+cmdnamespace);
	}

	    /*
	     * only do this if an appserver isn't creating the InitialContext
	     */
	    if (!NamingManager.hasInitialContextFactoryBuilder()) {
		Hashtable env = new Hashtable();

		if (meta != null)
		    env.put("SilverStream Context AgMetaData", meta);

		InitialContextFactoryBuilder ICFactory = new AgInitCtxFactoryBuilder(env);
		// NamingManager accepts a builder only once per JVM, and a second call throws
		// IllegalStateException, which the check above avoids.
		NamingManager.setInitialContextFactoryBuilder(ICFactory);
}

	} catch (NamingException ex) {
	    // Only naming failures, such as installing the builder, are translated here; other
	    // exceptions propagate as thrown.
	    throw new AgoApplicationException(ex, UtilStrings.getIC(), UtilStrings.ERROR_INIT_NAMING);
	}
    }
}
