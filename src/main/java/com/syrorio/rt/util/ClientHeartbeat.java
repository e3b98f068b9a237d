package com.syrorio.rt.util;

import java.net.MalformedURLException;
import java.net.URL;

/** 
 * This class can be used as a client-side heartbeat to ensure that the server
 * is still active.
 */
public class ClientHeartbeat implements AgiTimerHandler
{
	/**
	 * Milliseconds between successful beats: 240000 ms is four minutes.
	 */
	private final int INTERVAL = 240000;
	private boolean m_alive = true;
	/**
	 * Static, so one daemon timer thread is shared by every heartbeat instance and created lazily
	 * on first use.
	 */
	private static AgTimerManager m_timermgr = null;
	private URL m_url;
	private Object m_timer;

	/**
	 * Default constructor.
	 */
	public ClientHeartbeat()
	{
	}

	/**
	 * This constructor takes a string representing the home page of the web
	 * server to ping.  It constructs a URL object for that page.
	 * <p>The server reference must be a 'dynamic' reference to ensure that
	 * a call back to the server is made rather than just serving out a
	 * cached file, or returning 'not modified'.
	 * @param host The URL string representing the home page of the web server.
	 *  
	 * @see AgoURLHelper#createAgHttpURL
	 */
	public ClientHeartbeat(String host) throws MalformedURLException
	{
		this(AgoURLHelper.createAgHttpURL(host));
	}

	/**
	 * This constructor takes a url object for the host to ping.
	 * 
	 * @param url The host to ping
	 */
	public ClientHeartbeat(URL url)
	{
		setURL(url);
	}

	/**
	 * Sets the host
	 * 
	 * @param url The address of the host to ping.
	 */
	public void setURL(URL url)
	{
		/* If the user wants to disable ClientHeartbeat, then they'd call 
		 * <i>setURL(null)</i>.  It's important that we release references
		 * to the timer and the host.
		 */ 
		if (url != null)
		{
			m_url = url;
			
			// This lazy creation is unsynchronized; two first calls on different threads could
			// each create a manager.
			if (m_timermgr == null)
			{
				m_timermgr = new AgTimerManager ("ClientHeartbeat");
				m_timermgr.setDaemon(true);
				m_timermgr.start ();
			}
	
			// The URL object doubles as the timer key that handleTimerEvent matches by identity.
			m_timer = m_timermgr.allocateTimer(this, m_url);
		}
		else
		{
			stop();
			// m_url is kept, so doHeartbeat still pings if called directly; only the timer handle
			// is dropped.
			m_timer = null;
		}
	}

	/**
	 * Starts the execution of the ClientHeartbeat.  It is important to note
	 * that the heartbeat is implemented as a daemon thread and therefore it will
	 * not stop a JVM from exiting.
	 */ 
	public void start()
	{
		try
		{
			startThrows();
		}
		catch (AgoUnrecoverableSystemException e)
		{
			AGC.printStackTrace(e);
			System.out.println ("Received exception " + AgoException.getExceptionMessage(e));
		}
	}
	
	/**
	 * Beats once right away; the next beat is scheduled only if that ping succeeds.
	 */
	public void startThrows() throws AgoUnrecoverableSystemException
	{
		/*  Beat once if a timer has been allocated */
		if (m_timer != null)
		{
			m_timermgr.recallTimer(m_timer);
			doHeartbeat();
		}
	}

	/**
	 * Stops the execution of the ClientHeartbeat.
	 */
	public void stop()
	{
		if (m_timer != null)
		{
			m_timermgr.recallTimer(m_timer);
		}
	}

	public void handleTimerEvent(Object timer, long now)
	{
		// Identity comparison: only events keyed by this instance's own URL object trigger a beat.
		if (timer == m_url)
			doHeartbeat();
	}
	
	/**
	 * Returns the most recently beat status of the server.
	 * @return <code>true</code> if the server was available to this client at the last
	 * heartbeat interval, <code>false</code> otherwise.
	 */
	public boolean isServerAlive()
	{
		return m_alive;
	}

	/**
	 * This is the method that actually pings the server.  It requests the
	 * last-modified date of the home page URL and, on success, schedules
	 * the next beat.
	 */
	private void doHeartbeat()
	{
		if (m_url != null)
		{
			try
			{
				// The result is ignored; the request is made only to see whether the server
				// answers without throwing.
				AgoURLHelper.getLastModifiedDate(m_url);

				m_alive = true;
				// Rescheduling happens only on success, so after one failure beats stop and
				// m_alive stays false until start is called again.
				m_timermgr.registerTimer ((long)INTERVAL, m_timer);
 			}
			catch (Exception e)
			{ 
				// Any exception fails the heartbeat
				m_alive = false;
			}
		}
	}
};
