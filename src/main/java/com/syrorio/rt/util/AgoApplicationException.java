package com.syrorio.rt.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

public class AgoApplicationException extends RuntimeException
	implements AgiParentedException
{
	private AgoRsrcMgr m_rsrcMgr;
	private int m_msgid;
	private String m_arg1;
	private String m_arg2;
	private Throwable m_parent;

	public AgoApplicationException(Throwable t, AgoRsrcMgr rsrcmgr, int msgid)
	{
		this(t, rsrcmgr, msgid, null, null);
	}

	/**
	 * Stores a message code and up to two arguments that are resolved later by the resource
	 * manager. It does not pass a message to the superclass.
	 */
	public AgoApplicationException(Throwable t, AgoRsrcMgr rsrcmgr, int msgid, String arg1, String arg2)
	{
		m_rsrcMgr = rsrcmgr;
		m_msgid   = msgid;
		m_arg1 = arg1;
		m_arg2 = arg2;
		m_parent  = t;
	}

	public AgoApplicationException(String msg)
	{
		super(msg);
		m_parent = null;
	}

	public AgoApplicationException(Throwable t, String msg)
	{
		super(msg);
		m_parent = t;
	}

	public Throwable getExceptionParent()
	{
		return m_parent;
	}

	@Override
	public String getMessage()
	{
		// A message code is only used when a resource manager was supplied. Otherwise the plain
		// message from the string constructors is returned.
		if (null == m_rsrcMgr)
			return super.getMessage();

		return m_rsrcMgr.buildMessage(m_msgid, m_arg1, m_arg2);
	}

	public String getMessage(Locale locale)
	{
		if (null == m_rsrcMgr)
			return super.getMessage();

		// Same rule as getMessage(), except the code is built for the given locale. Without a
		// resource manager the locale is ignored.
		return m_rsrcMgr.buildMessage(m_msgid, locale, m_arg1, m_arg2);
	}

	@Override
	public void printStackTrace()
	{
		// A parented exception prints through AgoException so the parent's trace is included. A
		// parentless one uses the standard trace.
		if (getExceptionParent() != null)
			AgoException.printStackTrace(this);
		else
			super.printStackTrace();
	}

	@Override
	public void printStackTrace(PrintStream s)
	{
		if (getExceptionParent() != null)
			AgoException.printStackTrace(this, s);
		else
			super.printStackTrace(s);
	}

	@Override
	public void printStackTrace(PrintWriter s)
	{
		if (getExceptionParent() != null)
			AgoException.printStackTrace(this, s);
		else
			super.printStackTrace(s);
	}
}
