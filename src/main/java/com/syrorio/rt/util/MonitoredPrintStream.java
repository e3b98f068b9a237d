package com.syrorio.rt.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Utility class used to monitor a stream.  When the monitored input stream
 * ends, the registered listeners are notified and this stream is closed.
 */
 public class MonitoredPrintStream extends PrintStream implements Runnable
{
	//===========================================================================
	// Public functions
	//===========================================================================
	public MonitoredPrintStream(InputStream monitor, OutputStream stdout)
	{
		super(stdout);

		m_monitor = monitor;

		if (m_monitor != null)
		{
			// No monitor thread is started for a null input stream, so listeners are then never
			// notified and close does not stop any thread.
			m_thread = new Thread(this, "Print Stream Monitor");
			// As a daemon thread, the monitor does not keep the JVM alive.
			m_thread.setDaemon(true);
			m_thread.start();
		}
	}

	public void addListener(AgiMonitoredStreamNotification l)
	{
		// Vector is synchronized, so listeners may be added from other threads while run is
		// iterating. Its enumeration is not fail-fast.
		m_listeners.addElement(l);
	}

	public void removeListener(AgiMonitoredStreamNotification l)
	{
		m_listeners.removeElement(l);
	}

	public void close()
	{
		super.close();

		if (m_thread != null)
		{
			Thread t = m_thread;
			m_thread = null;
			// The monitor thread is interrupted. When close is reached from run itself, m_thread is
			// still set, so the monitor thread interrupts itself at this point and run then returns.
			t.interrupt();
		}
	}

	//===========================================================================
	// Runnable interface
	//===========================================================================
    public void run()
    {
    	try
    	{
	    	int ch = 0;
    		do
    		{
	    		// Reads and discards everything until end of stream. A read error also counts as
	    		// the end, so listeners are still notified.
	    		ch = m_monitor.read();
    		} while (ch >= 0);
    	}
    	catch (Exception ex)
    	{
    	}

		// Listeners are notified before the stream is closed, so they can still write to it inside
		// notifyClosed.
		Enumeration enumer = m_listeners.elements();
		while (enumer.hasMoreElements())
		{
			((AgiMonitoredStreamNotification)enumer.nextElement()).notifyClosed(this);
		}
		close();
	}

	//===========================================================================
	// Private data
	//===========================================================================

	/**
	 * <code>m_listeners</code> is the set of
	 * AgiMonitoredStreamNotification objects that will be notified
	 * when the monitored stream closes.
	 */
	private Vector m_listeners = new Vector();

	/**
	 * <code>m_monitor</code> is the stream that is monitored for all
	 * content.
	 */
	private InputStream m_monitor;

	/**
	 * <code>m_thread</code> is the background thread used to read the
	 * stream.
	 */
	private Thread m_thread;
}
