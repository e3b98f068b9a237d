/*
 * Queues private events and menu commands for later delivery. postEvent appends a node and calls
 * the inherited post, and eventReceived drains the queue, sending each entry to its producer's
 * firePrivateEvent or, when no producer was given, to the command filter. Both lists are static,
 * so every instance shares one queue and one pool of recycled nodes, all guarded by LISTLOCK.
 */
package com.syrorio.rt.event;

import com.syrorio.rt.util.AgiCommandFilter;
import com.syrorio.rt.util.AtEventPoster;

class PvEventPoster extends AtEventPoster
{
	private static final com.syrorio.rt.util.AgoLinkedList m_eventlist = new com.syrorio.rt.util.AgoLinkedList();
	private static final com.syrorio.rt.util.AgoLinkedList m_freelist = new com.syrorio.rt.util.AgoLinkedList();
	private static final Object LISTLOCK = new Object();

	void postEvent(AgiPrivateEventProducer src, AgiCommandFilter filt, int evtid, Object arg)
	{
		appendNode(src, filt, evtid, arg);
		post();
	}

	public void eventReceived()
	{
		Object arg;
		int evtid;
		AgiPrivateEventProducer src;
		AgiCommandFilter filt;

		for (;;)
		{
			synchronized (LISTLOCK)
			{
				PvEventNode node = (PvEventNode) m_eventlist.removeHead();
				if (null == node)
					return;

				// The fields are copied out and the lock is released before dispatch, so entries
				// posted during dispatch are appended and handled by this same loop.
				arg = node.m_arg;
				evtid = node.m_eventid;
				src = node.m_src;
				filt = node.m_filter;
				node.reset();
				// Recycle the node for later posts
				m_freelist.appendTail(node);
			}

			// Without a producer the event is a menu command for the filter
			if (src == null)
				filt.filterAtCommand(evtid, arg);
			else
				src.firePrivateEvent(evtid, arg);
		}
	}

	private static void appendNode(AgiPrivateEventProducer src, AgiCommandFilter filt, int evtid, Object arg)
	{
		synchronized (LISTLOCK)
		{
			PvEventNode node = (PvEventNode) m_freelist.removeTail();
			if (null == node)
				node = new PvEventNode();
			node.init(src, filt, evtid, arg);
			m_eventlist.appendTail(node);
		}
	}
}
