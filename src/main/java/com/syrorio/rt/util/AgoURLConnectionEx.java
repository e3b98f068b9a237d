package com.syrorio.rt.util;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Adds request and response encoding controls on top of HttpURLConnection; subclasses provide the
 * transport.
 */
public abstract class
AgoURLConnectionEx
extends HttpURLConnection {

    protected
    AgoURLConnectionEx (URL url) {

        super (url);
    }


    /**
    * Instructs how to encode the response for the output stream.  If not called,
    * a GET encoding is assumed.  Note that if you set a 'contenttype', you 
    * should NOT call this method.
    */

    public abstract void 
    setInputMethod (String name);


    /**
    * Instructs how to encode the request to the input stream.  If not called,
    * a GET encoding is assumed
    */

    public abstract void 
    setOutputMethod (String name);


    /**
    * Instructs how to encode the response for the returned output stream.
    *
    * @param contentType  the Content-Type of the request
    * @param version      the MIME VERSION # to transmit as a request header
    */

    public abstract void 
    setContentType (String contentType, String version);


    /**
    * Simplified version (no version #)
    */

    public abstract void 
    setContentType (String contentType);
    

    /**
    * Instructs the request length (when POSTing, doing PUT).
    * In general, if you do a 'setContentType', this is much easier:  you don't
    * need to count bytes or anything.
    */

    public abstract int 
    setRequestContentLength (int length);

    /**
    * Sets a request header field
    */

    public abstract void 
    setHeaderField (String name, String value);

    /**
    * Returns an integer status from an http result.
    */

    public abstract int  
    getStatus();
}
