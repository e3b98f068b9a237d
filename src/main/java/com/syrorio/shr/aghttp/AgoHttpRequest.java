/*
 * Outgoing http request that adds an Expect: 100-continue header to PUT and POST requests that
 * have a body, while the server is taken to speak 1.1, and streams its body from an InputStream
 * after the headers. A shared Accept-Language setting is kept statically. It is applied to each
 * new request in the constructor and pushed to the manager's template as a global header.
 */
package com.syrorio.shr.aghttp;

import com.syrorio.shr.http.HttpAcceptLanguage;
import com.syrorio.shr.http.HttpExpect;
import com.syrorio.shr.http.HttpRequestMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class 
AgoHttpRequest
    extends HttpRequestMessage
{
    protected AgoHttpManager manager = null;

    protected boolean allowuserinteraction = false;

   	/**
   	 * Source of the request body; endEmit drains it to the output and closes it, so a request's
   	 * body can be sent only once.
   	 */
   	protected InputStream output = null;


   	protected boolean m_http11Server = true; // assume server is 1.1 unless told otherwise.

    protected void startEmit(OutputStream out, int flags) throws IOException
    {

        // Checked each time the request is emitted; setHttp11Server(false) turns the Expect header
        // off.
        if (m_http11Server) // check for 1.1 requests
        {

        	// let's not add the header if we don't have any data.

        	if ( (hasOutputStream())  && 
        		 (getMethod().equals("PUT") ||
        		  getMethod().equals("POST"))) 
        	{
    	    	HttpExpect  expect[]            = new HttpExpect[1];
	            expect[0]                       = new HttpExpect();
	            expect[0].setExpectation("100-continue");
	            
	            this.setExpect(expect);
        	}
        }

        super.startEmit(out, flags);
    }

    protected void endEmit(OutputStream out, int flags)
        throws IOException
    {

        // only emit the body when the data flag is set
        if((flags & 4) != 4)
        {
            return;
        }

		if (output != null) 
		{
		    // Copies in 1 KB chunks until read returns -1 or 0 at end of stream; an empty stream
		    // writes nothing but is still closed.
		    byte[] buffer = new byte[1024];
		    int count_read = 0;
		    int count_total = 0;
		    while ((count_read = output.read(buffer)) > 0) 
		    {
		    	count_total += count_read;
		        out.write(buffer,0,count_read);
		    }		
	   		output.close();
		}

	}
	
    public boolean getAllowUserInteraction()
    {
        return(allowuserinteraction);
    }
    
    public void setHttp11Server(boolean http11Server)
    {
    	m_http11Server = http11Server;
    }

    public void setAllowUserInteraction(boolean allow)
    {
        allowuserinteraction = allow;
    }

    public AgoHttpManager getManager()
    {
        return(manager);
    }

    public void setOutputStream(InputStream data)
    {
		output = data;
	}

	public boolean hasOutputStream()
	{
		return(output != null);		
	}

    AgoHttpRequest(AgoHttpManager m)
    {
        manager = m;
        // Requests made after setLanguage start with its Accept-Language value.
        if (m_acceptLanguage != null)
        	setAcceptLanguage(m_acceptLanguage);	
    }

	private static HttpAcceptLanguage[] m_acceptLanguage = null;;

	/**
	 * Replaces any earlier language with a single-entry array; requests already created keep the
	 * value they were given.
	 */
	static void setLanguage(String strLanguage)
	{
		HttpAcceptLanguage acceptLanguage = new HttpAcceptLanguage();
		acceptLanguage.setLanguage(strLanguage);

		m_acceptLanguage = new HttpAcceptLanguage[1];;
		m_acceptLanguage[0] = acceptLanguage;
		// requests are clones of the manager's template, so the template takes it too
		AgoHttpManager.getManager().setGlobalHeader("Accept-Language", strLanguage);

	}

	static String getLanguage()
	{
		// Null until setLanguage has run.
		String retval = null;
		if (m_acceptLanguage != null)
			retval = m_acceptLanguage[0].getLanguage();
		return retval;
	}

}
