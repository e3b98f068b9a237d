/*
 * EventObject carrying an integer id, an argument and a consumed flag; when one instance is shared
 * by several listeners, any of them can call consume and the firer then reads wasConsumed.
 */
package com.syrorio.rt.event;

public class AgoEvent extends java.util.EventObject
{
	protected Object m_argument;
	protected int m_id;
	protected boolean m_consumed;

	public AgoEvent(Object src, Object arg)
	{
		// Events built without an id get -1, as the row set events do.
		this(src, -1, arg);
	}

	public AgoEvent(Object src, int id, Object arg)
	{
		super(src);
		m_argument = arg;
		m_id = id;
		m_consumed = false;
	}

	public boolean wasConsumed()
	{
		return m_consumed;
	}

	public void consume()
	{
		m_consumed = true;
	}

	public Object getArgument()
	{
		return m_argument;
	}

	public int getID()
	{
		return m_id;
	}
}
