/*
 * Signals that an unsupported version was used, optionally carrying a preferred version number set
 * after construction. The constructors pass detail text, a cause, or a message id with up to two
 * arguments resolved through AgoRsrcMgr on to AgoException.
 */
package com.syrorio.rt.util;

/**
 *  Thrown when an unsupported version is used
 */
public class AgoVersionUnsupportedException extends AgoException {

    public AgoVersionUnsupportedException(String detail) {
        super(detail);
    }
    
    public AgoVersionUnsupportedException() {
        super();
    }
    
    public AgoVersionUnsupportedException(Throwable ex, String detail) {
        super(ex,detail);
    }
    
    public AgoVersionUnsupportedException(AgoRsrcMgr rm, int msgid) {
        this(null, rm, msgid, null, null);
    }

    public AgoVersionUnsupportedException(Throwable ex, AgoRsrcMgr rm, int msgid, String arg1, String arg2) {
        super(ex,rm,msgid,arg1,arg2);
    }

    
    /**
     * Nothing in this class sets this value; it stays null unless a caller sets it before
     * throwing.
     */
    public void setPreferredVersionNumber(AgVersionNumber vn) {
        preferredVerNo = vn;
    }
    
    public AgVersionNumber getPreferredVersionNumber() {
        return preferredVerNo;
    }
    
    private AgVersionNumber preferredVerNo = null;
    
}
