package com.syrorio.rt.util;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Shutdown hook that's run when a JVM terminates
 * Used to close remote server sessions
 */
class SessionClosingShutdownHook extends Thread
{
    /**
     * Single hook per JVM; later createShutdownHook calls do nothing, even with a different list.
     */
    private static SessionClosingShutdownHook m_hook = null;

    private AgiRemoteServerSessionList m_sessionList;

    /**
     * Not synchronized; two threads calling at once may each create a hook.
     */
    protected static void createShutdownHook(AgiRemoteServerSessionList sessionList)
    {
        if (m_hook == null)
        {
            m_hook = new SessionClosingShutdownHook(sessionList);
        }
    }        

	private SessionClosingShutdownHook(AgiRemoteServerSessionList sessionList)
    {
		// Runtime.addShutdownHook() needs a Java 1.3 compatible JRE
		if (AGC.javaVersionIsCompatible(1, 3, 0))
		{
			try
			{
				m_sessionList = sessionList;
				Runtime.getRuntime().addShutdownHook(this);
			}
			catch (Throwable ignore)
			{
				// Registration fails once shutdown has begun; the message is printed and the hook
				// stays unregistered.
				System.out.println("Unable to add shutdown hook");
			}
		}
	}

	public void run()
	{
		// Flag is set first so code run while sessions close can tell the JVM is exiting.
		AGC.IN_JVM_SHUTDOWN = true;
		if ( m_sessionList != null )
		{
			Enumeration e = m_sessionList.getRemoteServerSessions();
			if ( e != null ) 
			{
				//
				//	Copy the sessions into a new List and close them
				//	from this copy.
				//
				ArrayList sessions = new ArrayList();
				while( e.hasMoreElements() ) { sessions.add(e.nextElement()); }

				for ( int i = 0; i < sessions.size(); i++ )
		        {
		            // Each close is tried on its own so one failure does not leave the remaining
		            // sessions open.
		            try { ((AgrServerSession)sessions.get(i)).close(); }
		            catch( Exception ignore ) {}
		        }
			}
		}
	}

}
