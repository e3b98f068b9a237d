package com.syrorio.rt.util;

/**
 * Exception that represents a semantic condition where too many rows were
 * requested or returned
 * 
 */
public class 
AgoTooManyRowsException
extends AgoTransientSystemException {

    /**
     * Creates a new exception
     */
    public 
    AgoTooManyRowsException() {

        // Message is null; no parent or resource manager is given.
        super (null);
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
     */
    public 
    AgoTooManyRowsException (final Throwable parent, final AgoRsrcMgr rsrcMgr, final int msgId) {

        // Null format arguments, as in the five-argument form without args.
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
    AgoTooManyRowsException (final Throwable parent, final AgoRsrcMgr rsrcMgr, final int msgId, final String arg1, final String arg2) {

        super (parent, rsrcMgr, msgId, arg1, arg2);
    }

    /**
     * Creates a new exception
     * 
     * @param message
     *            message for this exception
     */
    public 
    AgoTooManyRowsException(final String message) {

        super (message);
    }
}
