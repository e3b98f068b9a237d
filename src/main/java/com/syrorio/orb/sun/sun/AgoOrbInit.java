/*
 * Launches an external name server process when auto-start is enabled, polls it through JNDI until
 * it answers or the retries run out, and then runs the base initialization whether or not that
 * worked. The launched process is kept in a field so that shutdown can destroy it and wait for it
 * to exit; shutdown does nothing when no process was started.
 */
package com.syrorio.orb.sun.sun;

import com.syrorio.orb.AgBaseOrbInit;

import java.util.Properties;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;

public class AgoOrbInit extends AgBaseOrbInit
{
	/**
	 * Property names read from the initialization properties.
	 */
	public static final String PROP_NAMESERVER = "AgOrbInit.nameServer";
	public static final String PROP_STARTNAMESERVER = "AgOrbInit.startnameServer";
	private Process g_tnameserv = null;

	public AgoOrbInit()
	{
	}

	/**
	 * Returns true only when the name server was launched and a probe lookup succeeded. With
	 * auto-start off, or after any launch or probe failure, it returns false.
	 */
	public boolean initialize( Properties props)
	{
		boolean successFlag = false;
		String cmd;
		try
		{
			Runtime theRuntime = Runtime.getRuntime();
			String autoStart = 
				props.getProperty( PROP_STARTNAMESERVER, "true");
			// Any value other than "true" (case ignored) skips the launch, and an absent property
			// counts as "true".
			if( autoStart.equalsIgnoreCase("true") )
			{
				String nameServer =
					props.getProperty( PROP_NAMESERVER );

				// The port defaults to 54890. A non-empty com.syrorio.srv.nameServicePort replaces
				// it as a string and is not parsed.
				String     port     = Integer.toString(54890);
				String jListenPort  = props.getProperty("com.syrorio.srv.nameServicePort");

				if (jListenPort != null && jListenPort.length() > 0)
					port          = jListenPort;

				cmd = nameServer + " -ORBInitialPort " + port;
				g_tnameserv =
					theRuntime.exec( cmd );

				// check to see if the nameserver is running...
				String testNS = "iiop://localhost";

				// The probe URL uses the same port as the launch command.
				testNS += (":" + port);

				// Up to five lookups are made. Each CommunicationException raises nTries and
				// sleeps 250 ms, and the fifth failure (nTries becomes 5) ends the loop with
				// successFlag still false, after about one second of sleeping. Any other exception
				// ends the loop at once.
				boolean bTest = true;
				int nTries = 0;
				while( bTest )
				{
					try
					{
						// A fresh default InitialContext is built on each attempt, so every probe
						// uses the process-wide JNDI environment.
						Context ctx = new InitialContext();

						ctx.lookup( testNS );
						bTest = false;
						successFlag = true;
					}
					catch( javax.naming.CommunicationException cx )
					{
						// Exit the loop if we try too often!
						nTries++;
						if( nTries > 4 )
						{
							bTest = false;
						}
						else
						{
							Thread.sleep( 250 );
						}
					}
					catch( Exception ex2 )
					{
						// any other error ends the check
						bTest = false;
					}
				}
			} 
		} // end of try
		catch ( Exception x )
		{
			System.out.println("Error initializing ORB: " + x);
		}
		// initialize the super anyway
		super.initialize( props );
		return successFlag;
	}

	/**
	 * destroy is followed by waitFor, which blocks until the process exits. The field is cleared
	 * afterwards, even after an interruption, so a second call does nothing.
	 */
	public void shutdown()
	{
		if( g_tnameserv != null )
		{
			System.out.println("destroy tnameserv process");
			g_tnameserv.destroy();
			System.out.println("wait for tnameserv process to terminate");
			try
			{
				g_tnameserv.waitFor();
			}
			catch( InterruptedException x )
			{
				System.out.println("InterruptedException thrown:" + x.getMessage() );
			}

			System.out.println("tnameserv process terminated");
			g_tnameserv = null;
		}
	}
}
