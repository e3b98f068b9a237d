/*
 * Checked exception for http failures that can carry a causing throwable, the request that was
 * running, and either a fixed message or a resource-manager message id with two arguments.
 * getMessage builds the text when asked, in the default locale unless one is given. The
 * printStackTrace overrides hand off to AgoException's printer whenever a parent is set.
 */
package com.syrorio.shr.aghttp;

import com.syrorio.rt.util.AgiParentedException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

public class AgoHttpException extends Exception implements AgiParentedException
{
    private String      m_arg1;
    private String      m_arg2;
    private AgoRsrcMgr  m_rsrcMgr;
    private int         m_msgid;
    private Throwable   m_parent;
    private AgoHttpRequest m_request;
    
    /**
     * No message goes to the superclass here, so with rm null getMessage falls back to the unset
     * superclass message and returns null.
     */
    public AgoHttpException(AgoHttpRequest request,
                              Throwable parent, 
                              AgoRsrcMgr rm, int msgid, 
                              String arg1, String arg2)
    {
        m_rsrcMgr = rm;
        m_msgid = msgid;
        m_arg1 = arg1;
        m_arg2 = arg2;
        m_parent = parent;
        m_request = request;
    }

    public AgoHttpException(AgoHttpRequest request,
                              Throwable parent, 
                              String message)
    {
        super(message);
        m_parent = parent;
        m_request = request;
    }

    public AgoHttpException(Throwable parent, 
                              String message)
    {
        super(message);
        m_parent = parent;
    }


    public AgoHttpException(String message)
    {
        super(message);
    }

    public Throwable getExceptionParent()
    {
        return(m_parent);
    }

    public String getMessage()
    {
        return(getMessage(Locale.getDefault()));
    }

    /**
     * A resource manager, when present, wins over any plain message; the id, locale and both
     * arguments, which may be null, are passed to buildMessage.
     */
    public String getMessage(Locale loc)
    {
        if(null == m_rsrcMgr)
        {
            return(super.getMessage());
        }
        return(m_rsrcMgr.buildMessage(m_msgid, 
                                      loc, 
                                      m_arg1, m_arg2));
    }

    public void printStackTrace()
    {
        // Only exceptions with a parent take the AgoException route; without one the standard
        // Throwable trace is printed.
        if(null != getExceptionParent())
        {
            AgoException.printStackTrace(this);
        }
        else
        {
            super.printStackTrace();
        }
    }

    public void printStackTrace(PrintStream out)
    {
        if(null != getExceptionParent())
        {
            AgoException.printStackTrace(this,out);
        }
        else
        {
            super.printStackTrace(out);
        }
    }

    public void printStackTrace(PrintWriter pw)
    {
        if(null != getExceptionParent())
        {
            AgoException.printStackTrace(this,pw);
        }
        else
        {
            super.printStackTrace(pw);
        }
    }

    public AgoHttpRequest getRequest()
    {
        return(m_request);
    }
}
