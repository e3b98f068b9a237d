/*
 * Repeatedly sleeps for the delay, then delivers an AWT Event carrying EVENT_ID and the stored
 * data to the component, with no exit from the loop.
 */
package com.syrorio.rt.util;

import java.awt.Component;
import java.awt.Event;

public class TimerThread extends Thread {
    public static final int EVENT_ID    = 100000007;
    private long m_delay;
    private Component m_recipient;
    private Object m_arg;
    public TimerThread(long millisecs, Component dest, Object data) {
	m_delay = millisecs;
	m_recipient = dest;
	m_arg = data;

    }

    public void run() {
	    while (true) {
	    try {
		sleep(m_delay);
		m_recipient.deliverEvent(new Event(m_recipient, EVENT_ID, m_arg ));
	    }
	    catch(InterruptedException e) {
		// An interrupt skips that round's delivery and starts a fresh sleep.
		continue;
	    }
	    
	}
    }
}
