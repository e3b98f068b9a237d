/*
 * Base class that AgoInvalidNameException, AgoNameAlreadyBoundException, AgoNameNotFoundException
 * and AgoOperationNotSupported extend; each constructor forwards to AgoException unchanged.
 */
package com.syrorio.rt.jndi;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;

public class AgoNameSpaceException extends AgoException
{

    //    constructors
    public AgoNameSpaceException (String reason) {
	super(reason);
    }
    public AgoNameSpaceException () { super(); }

    public AgoNameSpaceException (Throwable parent, String message) {
	super(parent, message);
    }

    public AgoNameSpaceException ( AgoRsrcMgr rsrcMgr, int msgid)
    {
	// Resource form without a cause or message arguments, routed through the five-argument
	// constructor.
	this((Throwable)null, rsrcMgr, msgid, null, null);
    }

    public AgoNameSpaceException ( Throwable e, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
    {
	super(e, rsrcMgr, msgid, arg1, arg2);
    }

}
