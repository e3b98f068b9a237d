/*
 * Subtype of AgoNameSpaceException that adds no state or behavior; each constructor forwards its
 * arguments to the matching superclass constructor, so this case can be caught on its own.
 */
package com.syrorio.rt.jndi;

import com.syrorio.rt.util.AgoRsrcMgr;

public class AgoOperationNotSupported extends AgoNameSpaceException
{

    //    constructors
    public AgoOperationNotSupported (String reason) {
	super(reason);
    }
    public AgoOperationNotSupported () { super(); }

    public AgoOperationNotSupported (Throwable parent, String message) {
	super(parent, message);
    }

    public AgoOperationNotSupported( AgoRsrcMgr rsrcMgr, int msgid)
    {
	// Resource-based form with a null cause and no message arguments.
	this((Throwable)null, rsrcMgr, msgid, null, null);
    }

    public AgoOperationNotSupported( Throwable e, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
    {
	super(e, rsrcMgr, msgid, arg1, arg2);
    }

}
