package com.syrorio.service.srv;

import com.syrorio.service.api.AgiServiceSubject;

import java.util.Date;

/** 
 * The NtSvcShutdownCtrl class is responsible for managing the proper
 * shutdown of NT services.  It asks the server to shut down and waits
 * until the server reports that its shutdown sequence is complete.
 */
public class NtSvcShutdownCtrl
{
	private AgiServiceSubject m_server = null;
	private boolean m_shutdownSequenceComplete = false;
	private boolean m_shutdownAcknowledged = false;
	private boolean m_debug = false;
	private void dp (String str) { System.out.println ("NtSvcCtrl== " + str); }
	/**
	 * Construct the service shutdown controller for the given server, <code>server</code>
	 *
	 * @param server The server that we're managing here
	 * 
	 */
	public NtSvcShutdownCtrl (AgiServiceSubject server)
	{
		m_server = server;
		m_shutdownSequenceComplete = false;
	}

	/** Called via the NT Service Controller framework, overseeShutdown waits
	 * till the server indicates that it's completed its shutdown sequence. */
	public void overseeShutdown()
	{
		System.out.println ("Started shutdown at " + new Date());

		// Now start interrogating the server; see how its shutdown is going
		synchronized (this) {
			if (m_debug) dp ("WAITING:: before calling shutdown");
			m_server.shutdown();
			if (m_debug) dp ("WAITING:: after calling shutdown");

			while (!m_shutdownSequenceComplete) {
				
				try {
					if (m_debug) dp ("WAITING:: before wait");
					 wait();
				} catch (InterruptedException ie) {
				}
			}
			
			if (m_debug) dp ("WAITING:: before naotify");
			// Wakes the thread parked in notifyShutdownComplete, so the server's call returns only
			// after this method has seen the flag.
			m_shutdownAcknowledged = true;
			notify();
			if (m_debug) dp ("WAITING:: after notify");
		}
	}

	/**
	 * Called from the server instance when it has completed its shutdown sequence
	 */
	public void notifyShutdownComplete()
	{
		// Flag shutdown complete
		m_shutdownSequenceComplete = true;
		final boolean calledFromOverseer = Thread.holdsLock(this);

		// Notify that we've shutdown; cause the overseeShutdown to return...
		try {
			synchronized (this) {
				notify();  // so overseeShutdown can return.
				if (m_debug) dp ("CLEANUP:: notified");

				// Unless called on the overseer's own thread, blocks until overseeShutdown has
				// seen the flag, then pauses another 500 ms before returning.
				while (!m_shutdownAcknowledged && !calledFromOverseer) {
					wait();
				}
				if (m_debug) dp ("CLEANUP:: done waiting");
				Thread.sleep(500);
				if (m_debug) dp ("CLEANUP:: done sleeping");
			}
		} catch (Throwable T) {
		}

		return;
	}
}
