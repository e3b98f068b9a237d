/*
 * Subtype of AgoNameSpaceException that adds no state or behavior; each constructor forwards
 * unchanged to the matching superclass constructor, letting callers catch this case on its own.
 */
package com.syrorio.rt.jndi;

import com.syrorio.rt.util.AgoRsrcMgr;

public class AgoNameAlreadyBoundException extends AgoNameSpaceException
{

    //    constructors
    public AgoNameAlreadyBoundException (String reason) {
	super(reason);
    }
    public AgoNameAlreadyBoundException () { super(); }

    public AgoNameAlreadyBoundException (Throwable parent, String message) {
	super(parent, message);
    }

    public AgoNameAlreadyBoundException ( AgoRsrcMgr rsrcMgr, int msgid)
    {
	// Resource-based form with a null cause and both message arguments null.
	this((Throwable)null, rsrcMgr, msgid, null, null);
    }

    public AgoNameAlreadyBoundException ( Throwable e, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
    {
	super(e, rsrcMgr, msgid, arg1, arg2);
    }

}
