package com.syrorio.rt.event;

import com.syrorio.rt.util.AgiCommandFilter;

/**
 * <p>Title: AgoPrivateSupport.java</p>
 *
 * <p>Description: This is a coomon class used to implement the interface
 * AgiPrivateEventProducer by embedding it in the producing class.</p>
 */
public class AgoPrivateSupport
{
	private transient Object m_source;
	private transient java.util.Vector m_listeners;
	/**
	 * One poster is shared by every instance and created on first use.
	 */
	private static transient PvEventPoster m_poster;

	public AgoPrivateSupport(Object source)
	{
		m_source = source;
	}

	public void addPrivateListener(AgiPrivateListener l)
	{
		if (m_listeners == null)
			m_listeners = new java.util.Vector();// We'll hope collection sizes stay small here
		// Each listener is kept only once, so it cannot receive one event twice.
		if (!m_listeners.contains(l))
			m_listeners.addElement(l);
	}

	public void removePrivateListener(AgiPrivateListener l)
	{
		if (m_listeners != null)
		{
			m_listeners.removeElement(l);
		}
	}

	public boolean firePrivateEvent(int id, Object arg)
	{
		int ct;

		// With no listeners no event is built and the result is false.
		if (m_listeners == null || (ct = m_listeners.size()) <= 0)
			return false;

		// One event is shared by all listeners; any of them can consume it.
		AgoEvent evt = new AgoEvent(m_source, id, arg);
		// We know we have a list since we have enteted this far
		Object[] list = m_listeners.toArray();

		for (int i = 0; i < list.length; i++)
		{
			AgiPrivateListener l = (AgiPrivateListener) list[i];
			l.privateEvent(evt);
		}

		// True if any listener called consume(); every listener is still called.
		return evt.wasConsumed();
	}

	/**
	 * Post evt on this listener within the event thread on
	 * the internal event poster
	 * @param source AgiPrivateEventProducer
	 * @param evtid int
	 * @param val Object
	 */
	public static void postPrivateEvent(AgiPrivateEventProducer source, int evtid, Object val)
	{
		// Lazy creation is unsynchronized, so two first posts racing could each create a poster.
		if (m_poster == null)
			m_poster = new PvEventPoster();
		// A null filter marks this node as a private event for the source.
		m_poster.postEvent(source, null, evtid, val);
	}

	/**
	 * Post a menu command to the command filter.
	 * This is used to ensure the code works fine
	 * if some other object might consume the command
	 * not necessarily the AgiCommandDispatcher.
	 * @param filt AgiCommandFilter
	 * @param evtid int
	 * @param val Object
	 */
	public static void postMenuCommand(AgiCommandFilter filt, int evtid, Object val)
	{
		if (m_poster == null)
			m_poster = new PvEventPoster();
		// A null source makes the poster send this to the filter as a menu command.
		m_poster.postEvent(null, filt, evtid, val);
	}

	/**
	 * This is used when a simple class is used in several
	 * places thus moving it around in its parent, but leaving
	 * both parents as event sources.  Since we do not expect
	 * a control to have a listener added to it twice for the
	 * same object.
	 * @param dst AgoPrivateSupport
	 */
	public void copyListenersTo(AgoPrivateSupport dst)
	{
		int ct;

		if (m_listeners == null || (ct = m_listeners.size()) <= 0)
			return;

		for (int i = 0; i < ct; i++)
		{
			Object src = m_listeners.elementAt(i);
			// addPrivateListener skips duplicates, so listeners already on dst are not added
			// again.
			dst.addPrivateListener((AgiPrivateListener) src);
		}

	}


}
