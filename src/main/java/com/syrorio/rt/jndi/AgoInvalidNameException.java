/*
 * Subtype of AgoNameSpaceException that adds no state or behavior; each constructor passes
 * straight to the matching superclass constructor, so callers can catch this type separately.
 */
package com.syrorio.rt.jndi;

import com.syrorio.rt.util.AgoRsrcMgr;

public class AgoInvalidNameException extends AgoNameSpaceException
{

    //    constructors
    public AgoInvalidNameException (String reason) {
	super(reason);
    }
    public AgoInvalidNameException () { super(); }

    public AgoInvalidNameException (Throwable parent, String message) {
	super(parent, message);
    }

    public AgoInvalidNameException ( AgoRsrcMgr rsrcMgr, int msgid)
    {
	// Resource-based form with no cause and no message arguments.
	this((Throwable)null, rsrcMgr, msgid, null, null);
    }

    public AgoInvalidNameException ( Throwable e, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
    {
	super(e, rsrcMgr, msgid, arg1, arg2);
    }

}
