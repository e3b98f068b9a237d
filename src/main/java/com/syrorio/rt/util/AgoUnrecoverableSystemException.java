package com.syrorio.rt.util;

/**
 * Exception which represents all non-recoverable systemic failures in the
 * application (OOM, stackoverflow, nonavail db, etc)
 * 
 */
public class 
AgoUnrecoverableSystemException
extends AgoSystemException {

    /**
     * Creates a new exception
     * 
     * @param parent
     *            the parent of this exception
     * @param rsrcMgr
     *            resource mgr for localized message text
     * @param msgId
     *            base for resource IDs for message / FFDC formatting
     */
    public 
    AgoUnrecoverableSystemException(final Throwable parent, final AgoRsrcMgr rsrcMgr, final int msgId) {

        // Both format arguments are passed as null.
        super (parent, rsrcMgr, msgId, null, null);
    }

    /**
     * Creates a new exception
     * 
     * @param parent
     *            the parent of this exception
     * @param rsrcMgr
     *            resource mgr for localized message text
     * @param msgId
     *            base for resource IDs for message / FFDC formatting
     * @param arg1
     *            arg used in FFDC step formatting
     * @param arg2
     *            arg used in FFDC step formatting
     */
    public 
    AgoUnrecoverableSystemException(final Throwable parent, final AgoRsrcMgr rsrcMgr, final int msgId, final String arg1, final String arg2) {

        super (parent, rsrcMgr, msgId, arg1, arg2);
    }

    /**
     * Creates a new exception
     * 
     * @param message
     *            message for this exception
     */
    public 
    AgoUnrecoverableSystemException(final String message) {

        super (message);
    }

    /**
     * Creates a new exception
     * 
     * @param exc
     *            the parent of this exception
     * @param message
     *            message for this exception
     */
    public 
    AgoUnrecoverableSystemException(final Throwable exc, final String message) {

        // The parent is passed through as the exception's parent.
        super (exc, message);
    }
}
