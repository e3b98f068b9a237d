package com.syrorio.rt.util;

/**
 * Exception which represents all transient / transitional system failures in
 * the application (connection loss, synchronize failure, etc)
 * 
 */
public class 
AgoTransientSystemException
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
    AgoTransientSystemException (final Throwable parent, final AgoRsrcMgr rsrcMgr, final int msgId) {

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
    AgoTransientSystemException (final Throwable parent, final AgoRsrcMgr rsrcMgr, final int msgId, final String arg1, final String arg2) {

        super (parent, rsrcMgr, msgId, arg1, arg2);
    }

    /**
     * Creates a new exception
     * 
     * @param message
     *            message for this exception
     */
    public 
    AgoTransientSystemException(final String message) {

        super (message);
    }
}
