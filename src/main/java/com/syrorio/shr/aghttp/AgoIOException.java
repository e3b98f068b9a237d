/*
 * An `IOException` that carries a parent Throwable through `AgiParentedException`, so code such as
 * `userCancelled` can walk the chain. When a resource manager is given, its message is built from
 * a message id and two arguments for a locale; otherwise the plain message is used. Stack traces
 * go through `AgoException` whenever a parent is set.
 */
package com.syrorio.shr.aghttp;

import com.syrorio.rt.util.AgiParentedException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

public class AgoIOException extends IOException implements AgiParentedException {
	private String m_arg1;

	private String m_arg2;

	private AgoRsrcMgr m_rsrcMgr;

	/**
	 * Used only when `m_rsrcMgr` is non-null.
	 */
	private int m_msgid;

	/**
	 * Kept here rather than passed to the superclass.
	 */
	private Throwable m_parent;

	public AgoIOException(Throwable cause) {
		// With no manager and `super()` called without text, `getMessage` returns null for this
		// form.
		this(cause, null, 0, null, null);
	}

	public AgoIOException(Throwable cause, AgoRsrcMgr rMgr, int msgid) {
		this(cause, rMgr, msgid, null, null);
	}

	public AgoIOException(Throwable cause, AgoRsrcMgr rMgr, int msgid, String arg1, String arg2) {
		super();
		m_rsrcMgr = rMgr;
		m_msgid = msgid;
		m_arg1 = arg1;
		m_arg2 = arg2;
		m_parent = cause;
	}

	public AgoIOException(String s) {
		super(s);
	}

	public Throwable getExceptionParent() {
		return m_parent;
	}

	/**
	 * Uses the JVM default locale.
	 */
	public String getMessage() {
		return getMessage(Locale.getDefault());
	}

	/**
	 * Get the localized exception message
	 * 
	 * @param l
	 *            The locale
	 * @return A localized message, or a non-localized message if no resource manager was passed to the constructor
	 */
	public String getMessage(Locale l) {
		if (null == m_rsrcMgr) {
			return super.getMessage();
		}
		return m_rsrcMgr.buildMessage(m_msgid, l, m_arg1, m_arg2);
	}

	public void printStackTrace() {
		// With a parent set, printing is delegated to `AgoException`; otherwise the standard trace
		// is printed.
		if (getExceptionParent() != null) {
			AgoException.printStackTrace(this);
		} else {
			super.printStackTrace();
		}
	}

	public void printStackTrace(PrintStream s) {
		if (getExceptionParent() != null) {
			AgoException.printStackTrace(this, s);
		} else {
			super.printStackTrace(s);
		}
	}

	public void printStackTrace(PrintWriter s) {
		if (getExceptionParent() != null) {
			AgoException.printStackTrace(this, s);
		} else {
			super.printStackTrace(s);
		}
	}

}
