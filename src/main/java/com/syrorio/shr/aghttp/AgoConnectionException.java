/*
 * Connection failure type for the http library. Each constructor passes its arguments straight to
 * AgoApplicationException, either as a resource manager, message id and two optional arguments, or
 * as a plain message with an optional cause.
 */
package com.syrorio.shr.aghttp;

import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoRsrcMgr;

/***************************************************************************
 *
 * Defines a generic connection exception for the http library.
 *
 ***************************************************************************/

public class AgoConnectionException extends AgoApplicationException
{
    /**
     * Short form for messages with no arguments; delegates with both arguments null.
     */
    public AgoConnectionException(Throwable parent, AgoRsrcMgr rm, int msgid)
    {
        this(parent,rm,msgid,null,null);
    }

    public AgoConnectionException(Throwable parent,
                                   AgoRsrcMgr rm, int msgid,
                                   String arg1, String arg2)
    {
        super(parent, rm, msgid, arg1, arg2);
    }

    public AgoConnectionException(String p1)
    {
        super(p1);
    }

    public AgoConnectionException(Throwable parent,
                                   String p2)
    {
        super(parent,p2);
    }
}
