package com.syrorio.rt.util;

import java.net.URL;

/**
 * Indicates there was a problem with the HTTP request to a URL.
 */
public class AgoHTTPStatusException extends AgoException 
{
    private int m_status = 0;

    public AgoHTTPStatusException(int status, URL url) 
    {
        // The message is built eagerly in the default locale, so it is not built again in another
        // locale. A null url throws NullPointerException.
        super(UtilStrings.getIC().buildMessage(UtilStrings.STR_FAILURE_CODE, 
            Integer.toString(status), url.toString()));
        m_status = status;
    }

    public int getStatus() 
    {
        return m_status;
    }
}
