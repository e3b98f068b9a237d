package com.syrorio.shr.http;

import com.syrorio.rt.util.AgiParentedException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;

import java.util.Locale;

import javax.servlet.ServletException;

/**
 * AgoServletException allows nested exceptions and other enhancements
 * to be added to ServletException without affecting the behaviour of
 * existing catch and throw clauses.  
 */
public class AgoServletException extends ServletException implements AgiParentedException {
	public AgoServletException() {
		super();
	}

	public AgoServletException(String message) {
		this(null, message);
	}

	/**
	 * Parent may be null; it only decides which stack trace printer is used.
	 */
	public AgoServletException(Throwable parent, String message) {
		super(message);
		m_parent = parent;
	}

	public AgoServletException(Throwable parent, String message, int status) {
		super(message);
		m_parent = parent;
		m_status = status;
	}

	public AgoServletException(AgoRsrcMgr resmgr, int msgid) {
		this(null, resmgr, msgid, null, null);
	}

	/**
	 * Message text is built from the resource manager on each getMessage call, so the superclass
	 * message stays null here.
	 */
	public AgoServletException(Throwable parent, AgoRsrcMgr resmgr, int msgid, String arg1, String arg2) {
		m_rsrcMgr = resmgr;
		m_msgid = msgid;
		m_arg1 = arg1;
		m_arg2 = arg2;
		m_parent = parent;
	}

	/**
	 * Status defaults to 0 when a constructor without it is used.
	 */
	public AgoServletException(Throwable parent, AgoRsrcMgr resmgr, int status, int msgid, String arg1, String arg2) {
		m_rsrcMgr = resmgr;
		m_status = status;
		m_msgid = msgid;
		m_arg1 = arg1;
		m_arg2 = arg2;
		m_parent = parent;
	}

	public String getMessage() {
		return getMessage(Locale.getDefault());
	}

	/**
	 * Without a resource manager the plain message given at construction is returned, ignoring the
	 * locale.
	 */
	public String getMessage(Locale locale) {
		if (null == m_rsrcMgr)
			return super.getMessage();
		return m_rsrcMgr.buildMessage(m_msgid, locale, m_arg1, m_arg2);
	}

	/**
	 * Return the parent exception from which this exception was created.
	 *
	 * @return the parent Throwable
	 */
	public Throwable getExceptionParent() {
		return m_parent;
	}

	public int getStatus() {
		return m_status;
	}

	/**
	 * Print a stack trace including the nested exceptions.
	 */
	public void printStackTrace() {
		// Nested printing is used only when a parent exists, so exceptions without one print
		// exactly as a plain ServletException would.
		if (getExceptionParent() != null)
			AgoException.printStackTrace(this);
		else
			super.printStackTrace();
	}

	/**
	 * Print the stack trace including the nested exceptions.
	 * ex.printStackTrace(System.out);
	 *
	 * @param stream the print stream to print the stack trace
	 */
	public void printStackTrace(java.io.PrintStream stream) {
		if (getExceptionParent() != null)
			AgoException.printStackTrace(this, stream);
		else
			super.printStackTrace(stream);
	}

	/**
	 * Print the stack trace including the nested exceptions.
	 * ex.printStackTrace(new PrintWriter(System.out));
	 *
	 * @param writer the writer to print the stack trace
	 */
	public void printStackTrace(java.io.PrintWriter writer) {
		if (getExceptionParent() != null)
			AgoException.printStackTrace(this, writer);
		else
			super.printStackTrace(writer);
	}

	private String m_arg1;
	private String m_arg2;
	private AgoRsrcMgr m_rsrcMgr;
	private int m_msgid;

	private String m_html;
	private int m_status = 0;

	/**
	 * Public and mutable, so the parent can be replaced after construction; getExceptionParent
	 * reflects any such change.
	 */
	public Throwable m_parent;
}
