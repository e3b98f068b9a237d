/*
 * Subtype of AgoNameSpaceException with no state or behavior of its own; every constructor hands
 * its arguments to the matching superclass constructor, so this case can be caught separately.
 */
package com.syrorio.rt.jndi;

import com.syrorio.rt.util.AgoRsrcMgr;

public class AgoNameNotFoundException extends AgoNameSpaceException
{

    //    constructors
    public AgoNameNotFoundException (String reason) {
	super(reason);
    }
    public AgoNameNotFoundException () { super(); }

    public AgoNameNotFoundException (Throwable parent, String message) {
	super(parent, message);
    }

    public AgoNameNotFoundException ( AgoRsrcMgr rsrcMgr, int msgid)
    {
	// Resource-based form with no cause and no message arguments.
	this((Throwable)null, rsrcMgr, msgid, null, null);
    }

    public AgoNameNotFoundException ( Throwable e, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
    {
	super(e, rsrcMgr, msgid, arg1, arg2);
    }

}
