package com.syrorio.rt.event;

import com.syrorio.rt.util.AgiCommandFilter;

/**
 * <p>Title: PvEventNode.java</p>
 *
 * <p>Description: This is used to store events in this
 * objects queue until they can be posted by the system thread.</p>
 */
class PvEventNode extends com.syrorio.rt.util.ListNode
{
	/**
	 * When m_src is null the node is a menu command for m_filter.
	 */
	AgiPrivateEventProducer m_src;
	AgiCommandFilter m_filter;
	int m_eventid;
	Object m_arg;

	/**
	 * Drops references so a pooled node holds no events or objects; the id is left as it was.
	 */
	void reset()
	{
		m_src = null;
		m_filter = null;
		m_arg = null;
	}

	void init(AgiPrivateEventProducer src, AgiCommandFilter filt, int evtid, Object arg)
	{
		m_filter = filt;
		m_src = src;
		m_eventid = evtid;
		m_arg = arg;
	}


}
