/*
 * A single, lazily built manager holds a template request for global headers, a table of server
 * entries keyed by host and port, and a least-recently-used list of idle connections with a
 * running count. getServerForRequest applies any global proxy, then finds or creates the server
 * entry that runs the request. Connections report use, idle and deletion back here, which keeps
 * the count and the idle list in step. Once the count passes conn_max, the connection that has
 * been idle longest is closed.
 */
package com.syrorio.shr.aghttp;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgByteBuffer;
import com.syrorio.rt.util.AgVersionNumber;
import org.w3c.www.mime.MimeParserFactory;
import com.syrorio.shr.util.LRUList;
import com.syrorio.shr.util.SyncLRUList;

import java.net.URL;
import java.util.Hashtable;

public class 
AgoHttpManager 
{
    private boolean             debug = false;

    private static AgoHttpManager           manager = null;

    private AgoHttpRequest      template = null;
    private MimeParserFactory   factory = null;
    /**
     * Static global proxy; once setProxyServer sets it, it is applied to every request routed here
     * that has no proxy of its own.
     */
    private static URL      m_proxyURL = null;

    protected Hashtable         servers = null;
    /**
     * Idle connections: notifyIdle moves one to the head, notifyUse takes it out, and
     * closeAnyConnection closes the tail, the one idle longest.
     */
    protected LRUList           connectionsLru = null;
    protected int               conn_count = 0;
    protected int               conn_max = 1000;

    public AgoHttpRequest createRequest()
    {
        return((AgoHttpRequest)template.getClone());
    }

    public void setGlobalHeader(String name, String value)
    {
        template.setValue(name,value);
    }

    public String getGlobalHeader(String name)
    {
        return(template.getValue(name));
    }

    public URL getProxyURL()
    {
    	return(m_proxyURL);
    }

    /**
     * Synchronized so that concurrent first calls build only one manager; the reply factory and
     * the Accept and user-agent headers are set on the template once, at creation.
     */
    public static synchronized AgoHttpManager getManager()
    {
        if(null == manager)
        {
            manager = new AgoHttpManager();
            manager.factory = new AgoHttpReplyFactory();
            
                /*
                 * Accept anything.
                 */
            manager.template.setValue("Accept","*/*");

            /*
             * Set the user-agent from the ini file. 
             */
            String userAgentStr = null;
            
            // The user-agent prefix comes from the ini key, with a fixed default, and the current
            // version number is appended to it.
            userAgentStr = AGC.getStringFromIni(
            	"com.syrorio.UserAgentString",
            	"SilverStream Client/");
            
            userAgentStr += AgVersionNumber.CUR_VALUE.toString();
            
            manager.template.setValue("user-agent", userAgentStr);

        }
        return(manager);
    }
    
    /**
     * A null URL leaves any earlier proxy in place, so this cannot clear the global proxy.
     */
    public static synchronized void setProxyServer(URL proxyURL) throws AgoHttpException
    {
        getManager(); // Force creation...

    	if(null != proxyURL)
    	{
    		m_proxyURL = proxyURL;
    	}
    }


    public MimeParserFactory getReplyFactory()
    {
        return(factory);
    }

   	/**
   	 * Used for https through a proxy: the target url is passed on so that the server key names the
   	 * tunnel target, and a port of -1 is replaced by 80 before the private lookup runs.
   	 */
   	public AgoHttpServer lookupServer(String name, int port, URL url)
   		throws AgoHttpException
   	{
		if (port == -1) port = 80;
			
   		return lookupServer(name, port, url, true);
   	}

    public AgoHttpServer lookupServer(String name, int port, boolean isHttps)
    	throws AgoHttpException
    {
		return(lookupServer(name, port, null, isHttps));
    }

	/**
	 * The key is "name:port" whatever the protocol (an https tunnel adds its target). Http and https
	 * on the same host and port share one entry, and a protocol mismatch only prints a warning.
	 * Port -1 becomes 443 for https and 80 otherwise.
	 */
	private synchronized AgoHttpServer lookupServer(String name, int port, URL url, boolean isHttps)
		throws AgoHttpException
	{
		String serverKey = null;

		// Example: a proxy at proxy:8080 tunnelling to host:443 gives the key
		// "proxy:8080->host:443", while plain http to host gives "host:80".
		if(isHttps)
		{
			if (port==-1) port = 443;
			// a tunnel through a proxy is kept apart for each target host and port
			serverKey = name + ":"+port + (url == null ? "" : "->" + url.getHost() + ":" + url.getPort());
		}
		else
		{
			if (port == -1) port = 80;
			serverKey = name + ":"+port;
		}

		if(debug)
		{
			dbgprint("lookup server[" + serverKey + "]");
		}
		AgoHttpServer si = (AgoHttpServer)servers.get(serverKey);
		if(si != null)
		{
			if(debug)
			{
				dbgprintln(" found [" + si + "]");
			}
			if( si.isHttps != isHttps)
				System.out.println("\n--> Warning Protocol Mismatch in URL\n");
			return(si);
		}
		// Creation happens under the manager lock, so two threads asking for the same key get the
		// same entry.
		si = new AgoHttpServer();
		si.initialize(this,name,port, url, isHttps);
		servers.put(serverKey,si);
		if(debug)
		{
			dbgprintln(" created [" + si + "]");
		}
		return(si);
	}

    public AgoHttpReply runRequest(AgoHttpRequest request, 
                                              boolean https,
                                              AgByteBuffer replyBuf)
        throws AgoHttpException
    {
        return(getServerForRequest(request,https).
			runRequest(request,replyBuf));
    }

    AgoHttpServer getServerForRequest(AgoHttpRequest request, 
                                                 boolean https)
        throws AgoHttpException
    {
        AgoHttpServer server = null;
        URL proxyURL = request.getProxy();
        
        // Writes the global proxy into the request, so the request itself records the proxy it was
        // routed through.
        if ((null == proxyURL) && (null != m_proxyURL))
        {
	        request.setProxy(m_proxyURL);
    	    proxyURL = m_proxyURL;
        }
        
        if(null == proxyURL)
        {
            URL url = request.getURL();
			server = lookupServer(url.getHost(),
                url.getPort(),
                https);
        }
        else
        {
        	// Https through a proxy is keyed by the proxy's host and port and the target, with the
        	// target URL passed along for the tunnel.
        	if (https)
        	{
        		/*
        		 * Also pass the URL of the tunneled https request,
        		 * not only the proxy server's host and port.
        		 */
        		server = lookupServer(proxyURL.getHost(), proxyURL.getPort(), request.getURL());
        	}
        	else
        	{
            	server = lookupServer(proxyURL.getHost(), proxyURL.getPort(), https);
        	}
        }

        return(server);
    }

    /**
     * A connection in use is taken off the idle list, so closeAnyConnection cannot pick it.
     */
    public void notifyUse(AgoHttpConnection connection)
    {
        connectionsLru.remove(connection);
    }

    public void notifyIdle(AgoHttpConnection connection)
    {
        connectionsLru.toHead(connection);
    }

    /**
     * Example with conn_max 1000: the 1001st connection raises the count to 1001, the longest-idle
     * connection is closed, and deleteConnection brings the count back to 1000.
     */
    protected synchronized void notifyConnection(AgoHttpConnection connect)
    {
        conn_count++;
        if(conn_count > conn_max)
        {
            closeAnyConnection();
        }
    }

    protected synchronized boolean tooManyConnections()
    {
        boolean val = true;
        if(conn_count <= conn_max)
        {
            val = false;
        }
        return(val);
    }

    /**
     * Returns true when under the limit. When over it, an idle connection is closed only if the
     * server table has grown past conn_max; otherwise false is returned.
     */
    protected boolean negotiateConnection(AgoHttpServer server)
    {
        if(!tooManyConnections()) return(true);
        if(servers.size() > conn_max)
        {
            return(closeAnyConnection());
        }

        return(false);
    }

    /**
     * Blocks until another thread calls notifyAll on the manager, as deleteConnection does when a
     * connection goes away.
     */
    protected synchronized void waitForConnection(AgoHttpServer server)
        throws InterruptedException
    {
        wait();
    }

    protected void deleteConnection(AgoHttpConnection connection)
    {
        connectionsLru.remove(connection);
        // The count drops and waiters are woken in one locked step, so a thread in
        // waitForConnection sees the new count.
        synchronized(this)
        {
            conn_count--;
            notifyAll();
        }
    }

    protected boolean closeAnyConnection()
    {
        AgoHttpConnection connection = null;

        // A null tail means there is no idle connection, and false is returned without touching
        // the count.
        connection = (AgoHttpConnection)connectionsLru.removeTail();
        if(null != connection)
        {
            connection.close();
            deleteConnection(connection);
            return(true);
        }
        return(false);
    }

    AgoHttpManager()
    {
        template = new AgoHttpRequest(this);      
        servers = new Hashtable();
        connectionsLru = new SyncLRUList();
    }

    private static void dbgprint(String msg)
    {
        System.out.print(msg);
        System.out.flush();
    }

    private static void dbgprintln(String msg)
    {
        System.out.println(msg);
        System.out.flush();
    }
}
