package com.syrorio.rt.util;

/**
 * Exception to represent all systemic (non-recoverable) failures in the
 * application (OOM, StackOverflow, DB nonavail, etc)
 * 
 */
public class 
AgoSystemException
extends AgoApiException {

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
    AgoSystemException (final Throwable parent, final AgoRsrcMgr rsrcMgr, final int msgId, final String arg1, final String arg2) {

        super (parent, rsrcMgr, msgId, arg1, arg2);
    }

    /**
     * Creates a new exception
     * 
     * @param message
     *            message for this exception
     */
    public 
    AgoSystemException(final String message) {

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
    AgoSystemException (final Throwable exc, final String message) {

        super (exc, message);
    }

    /**
     * Returns the status (HTTP code)
     * @return int the http return code
     */
    public int 
    getStatus() {

        return  m_status;
    }

    /**
     * Sets the status (HTTP code)
     * 
     * @param status
     *            the http return code
     */
    public void 
    setStatus (final int status) {

        m_status = status;
    }

    /**
     * Walks up the exception tree until a cause is found that has a legitimate
     * HTTP status
     * 
     * @param e
     *            the exception to start looking
     * @return int the http status, or 0
     */
    public static int 
    getStatus (final Throwable e) {
        
        // Walks the parent chain only through AgiParentedException and stops at the first
        // AgoSystemException or AgoHTTPStatusException.
        Throwable x = e;
        while (x != null) {
            // first, SystemExceptions
            try {

                // A status of 0 here is returned as is; the walk does not go on to the parents.
                return  ((AgoSystemException) x).getStatus();
            }
            catch (final ClassCastException ignore) {
            }

            // next, HttpAccessExceptions
            try {

                return  ((AgoHTTPStatusException) x).getStatus();
            }
            catch (final ClassCastException ignore) {
            }

            // finally, see if there is any recursion to do
            if (x instanceof AgiParentedException) {
                // A cycle in the parent chain would loop forever, because visited exceptions are
                // not tracked.
                x = ((AgiParentedException) x).getExceptionParent();
            } else {
                x = null;
            }
        }

        // 0 means no exception in the chain carries a status, including a null argument.
        return  0;
    }

    /**
     * Stays 0 until setStatus is called.
     */
    private int m_status;
}
