package com.syrorio.orb.sun.rmi;

import com.syrorio.orb.AgBaseOrbInit;

import java.rmi.registry.LocateRegistry;
import java.util.Properties;

public class AgoOrbInit extends AgBaseOrbInit
{
	/**
	 * Property names read from the initialization properties.
	 */
	public static final String PROP_NAMESERVER = "AgOrbInit.nameServer";
	public static final String PROP_STARTNAMESERVER = "AgOrbInit.startnameServer";
	private Process g_tnameserv = null;

	/**
	 * Default Constructor
	 */
	public AgoOrbInit()
	{
	}

	/**
	 * Initialize the assoc. Orb
	 * @param props the Properties to intialize with
	 * @returns true always
	 */
	public boolean initialize( Properties props)
	{
		/* 
		*  For Sun RMI, start the registry now
		*  on the default port, or the JListen port property if it exists.
		*/
		try
		{
			String autoStart = 
				props.getProperty(PROP_STARTNAMESERVER, "true");

			// Only "true" in any case starts the registry; a missing property counts as "true".
			if (autoStart.equalsIgnoreCase("true"))
			{
				props.getProperty(PROP_NAMESERVER);

				// The registry listens on 54890 unless com.syrorio.srv.nameServicePort is set and
				// non-empty; a non-numeric value makes parseInt throw, which the catch below
				// swallows.
				int    registryPort = 54890;
				String     port     = Integer.toString(registryPort);
				String jListenPort  = props.getProperty("com.syrorio.srv.nameServicePort");

				if (jListenPort != null && jListenPort.length() > 0)
				{
					port         = jListenPort;
					registryPort = Integer.parseInt(port);
				}

				// Creates the registry inside this JVM, so no separate process is started and
				// g_tnameserv stays null.
				LocateRegistry.createRegistry(registryPort);

				// ??? need a means of verifying that the registry is successfully started
				// and if necessary, report back a failure ???
			} 
		}
		catch (Exception x)
		{
			// failures to start the registry are ignored
		}

		// initialize the super anyway
		super.initialize(props);
		// Always reports success, even when the registry could not be created.
		return true;
	}

	public void shutdown()
	{
		// ??? need a means of shutting down the bound server ???
	}
}
