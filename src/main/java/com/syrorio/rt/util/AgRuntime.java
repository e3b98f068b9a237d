package com.syrorio.rt.util;

import com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory;

import java.applet.Applet;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandlerFactory;
import java.util.Hashtable;

/**
* The entry point class for initializing an application and connecting to an
* Application Server
* or object dispatch server.
*/
public class AgRuntime
{
    private  static  boolean
                        g_initialized = false;
    private  static  AgiRemoteServerSessionList
                        g_serverSessions = null;
    private static AgiURLStreamHandlerFactory
                        g_URLStreamHandlerFactory = null;
    private static Exception g_nsInitException = null;

    private AgRuntime()
    {
    }


    /**
    * Runtime initialization for the application.  Reads configuration
    * information needed from AGWise.INI file.
    * @param configDir - object dispatch config directory
    * @param causeServers - list of servers to perform initializations for
    * @param userLogin - user information/context
    */
    public static void init(File configDir, String[] causeServers, AgiUserLogin userLogin)
    {
        init(configDir, causeServers, userLogin, userLogin != null);
    }

    /**
    * Runtime initialization for the application.  Reads configuration
    * information needed from AGWise.INI file.
    * @param configDir - object dispatch config directory
    * @param causeServers - list of servers to perform initializations for
    * @param userLogin - user information/context
    * @param imHandlerNeeded - do we need to support an in-memory protocol handler
    */
    public static void init(File configDir, String[] causeServers, AgiUserLogin userLogin,
                            boolean imHandlerNeeded)
    {
        init(configDir, null, causeServers, userLogin, null, imHandlerNeeded);
    }

    /**
    * Runtime initialization for the application.  Reads configuration
    * information needed from AGWise.INI file.
    * @param configDir - object dispatch config directory
    * @param userDir - user directory (if different from object dispatch user directory)
    * @param causeServers - list of servers to perform initializations for
    * @param userLogin - user information/context
    * @param crbServerURL - URL for cartridge server
    */
    public static void init(File configDir, String userDir, String[] causeServers,
                            AgiUserLogin userLogin, String crbServerURL)
    {
        init(configDir, userDir, causeServers, userLogin, crbServerURL, false);
    }

    /**
    * Runtime initialization for the application.  Reads configuration
    * information needed from AGWise.INI file.
    * @param configDir - object dispatch config directory
    * @param userDir - user directory (if different from object dispatch user directory)
    * @param causeServers - list of servers to perform initializations for
    * @param userLogin - user information/context
    * @param crbServerURL - URL for cartridge server
    * @param imHandlerNeeded - do we need to support an in-memory protocol handler
    */
    public static void init(File configDir, String userDir, String[] causeServers,
                            AgiUserLogin userLogin, String crbServerURL,
                            boolean imHandlerNeeded)
    {
        // Every init variant is guarded by g_initialized, so only the first call takes effect;
        // later calls with other arguments are silently ignored and do not reconfigure the
        // runtime. The flag is not synchronized, so concurrent first calls can both run the body.
        if (!g_initialized)
        {
            try
            {
                if (imHandlerNeeded)
                {
                    // The handler factory is installed before AGC.initFromApplication so that it
                    // is in place before configuration is read; if installing it throws an
                    // Exception, the application exception below is raised and g_initialized stays
                    // false.
                    initURLStreamHandlerFactory();
                    if (userLogin != null)
                    {
                        // Only reached when the factory was just created here; a null login is
                        // skipped so an existing factory login is not cleared.
                        g_URLStreamHandlerFactory.setUserLogin(userLogin);
                    }
                }
                AGC.initFromApplication(configDir, userDir, causeServers,
                                        crbServerURL);
            }
            catch(Exception ex)
            {
                // if init fails, there can be no recovery
                throw new AgoApplicationException(ex,UtilStrings.getIC(),
                                        UtilStrings.ERROR_INIT_RUNTIME);
            }

            // A namespace failure is deliberately not fatal: the runtime still counts as
            // initialized, and the failure stays hidden until checkInitNameSpace() is called.
            try
            {
                AgiNameSpaceInitializer nsInitializer = (AgiNameSpaceInitializer)
                            AGC.createObjectInstanceT("com.syrorio.rt.jndi.AgNameSpaceInitializer", null);

                nsInitializer.initialize(causeServers);
            }
            catch (Exception nse)
            {
                // Save this exception.  It is rethrown by
                // checkInitNameSpace()
                g_nsInitException = nse;
            }

            // g_initialized is set last, so a failure in AGC.initFromApplication leaves the
            // runtime uninitialized and a later init call tries again.
            g_serverSessions = new AgrRemoteServerSessionList();
            g_initialized = true;
        }
    }

    /**
    * Runtime initialization for the application.  Reads configuration
    * information needed from AGWise.INI file.
    */
    public static void init()
    {
        init(false);
    }

    /**
    * Runtime initialization for the application.  Reads configuration
    * information needed from AGWise.INI file.
    * @param imHandlerNeeded - do we need to support an in-memory protocol handler
    */
    public static void init(boolean imHandlerNeeded)
    {
        // Unlike the full variant, this path never runs the namespace initializer, so
        // checkInitNameSpace() reports nothing after it.
        if (!g_initialized)
        {
            try
            {
                if (imHandlerNeeded)
                {
                    initURLStreamHandlerFactory();
                }
                AGC.initFromApplication(null, null, null, null);
            }
            catch(Exception ex)
            {
                // if init fails, there can be no recovery
                throw new AgoApplicationException(ex,UtilStrings.getIC(),
                                        UtilStrings.ERROR_INIT_RUNTIME);
            }

            g_serverSessions = new AgrRemoteServerSessionList();
            g_initialized = true;
        }
    }

    /**
    * Runtime initialization for the application (runtime configuration will come
    * from ctsSettings under causeServers).  For internal use only.
    * @param causeServers - list of servers to perform initializations for
    */
    public static void initForCTS(String[] causeServers)
    {
        if (!g_initialized)
        {
            try
            {
                AGC.initFromApplication(null, null, causeServers, null);
            }
            catch(Exception ex)
            {
                // if init fails, there can be no recovery
                throw new AgoApplicationException(ex,UtilStrings.getIC(),
                                        UtilStrings.ERROR_INIT_RUNTIME);
            }

            g_serverSessions = new AgrRemoteServerSessionList();
            g_initialized = true;
        }
    }

    /**
    * Communicate to the system that it is allowed to use URLStreamHandlerFactory
    * Should not be called if the application does not have the security permission
    * to call URL.setURLStreamHandlerFactory().
    * @param causeServers - list of servers to perform initializations for
    * @param urlStreamFactory - The URL stream handler factory implementation that
    *                           being set with URL.setURLStreamHandlerFactory
    * @param serverSessionList - Our abstracted representation of URL.URLConnection
    *                            cache lookup for performance reasons.
    */
    public static void init(String[] causeServers, URLStreamHandlerFactory urlStreamFactory,
                            AgiRemoteServerSessionList serverSessionList)
    {
        if (!g_initialized)
        {
            // No exception wrapping here: whatever AGC.initFromApplication throws reaches the
            // caller directly, and g_initialized stays false.
            AGC.initFromApplication(null, null, causeServers);
            AGC.setURLStreamHandlerFactory(urlStreamFactory);
            // The caller's list is stored as given; if it is null, the connect methods fail when
            // they synchronize on it.
            g_serverSessions = serverSessionList;
            g_initialized = true;
        }
    }

    /**
    * Communicate to the system that it is NOT allowed to use URLStreamHandlerFactory.
    * @param causeServers - list of servers to perform initializations for
    * @param serverSessionList - Our abstracted representation of URL.URLConnection
    *                            cache lookup for performance reasons.
    */
    public static void init(String[] causeServers, AgiRemoteServerSessionList serverSessionList)
    {
        if (!g_initialized)
        {
            AGC.initFromApplication(null, null, causeServers);
            g_serverSessions = serverSessionList;
            g_initialized = true;
        }
    }

    /**
    * Runtime initialization for the application from an applet.
    */
    public static void initFromApplet(Applet applet)
    {
        if (!g_initialized)
        {
            AGC.initFromApplet(applet);

            g_serverSessions = new AgrRemoteServerSessionList();
            g_initialized = true;
        }
    }

    /**
    * Set the user login.
    * @param userLogin - user information/context (can be null)
    */
    public static void init(AgiUserLogin userLogin)
    {
        // Before initialization this does a full init, which also installs the in-memory handler
        // because the login is not null; afterwards it only updates the login, and only if a
        // factory exists.
        if (!g_initialized)
            init(null, null, userLogin);
        else if (g_URLStreamHandlerFactory != null)
            g_URLStreamHandlerFactory.setUserLogin(userLogin);
    }

    public static  AgrServerSession connect(URL url)
        throws AgoApiException, AgoVersionUnsupportedException
    {
        if (!g_initialized)
            init(null, null, (AgiUserLogin)null);
        // The URL is normalized before the host and port are used as the session cache key.
        url = AgoURLHelper.getServerURL(url);

        return internalConnectHTTP(url);
    }


    /**
    * Init the URL stream handler factory
    */
    public static void initURLStreamHandlerFactory()
    {
        try
        {
            g_URLStreamHandlerFactory = (AgiURLStreamHandlerFactory)
                AGC.createObjectInstanceT("com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory",
                                      "com.syrorio.rt.util.AgiURLStreamHandlerFactory");

            AGC.setURLStreamHandlerFactory(g_URLStreamHandlerFactory);
        }
        catch(Exception ex)
        {
            // if init fails, there can be no recovery
            throw new AgoApplicationException(ex,UtilStrings.getIC(),
                                        UtilStrings.ERROR_INIT_RUNTIME);
        }
        catch(Error err)
        {
            // we get an error if a factory has already been
            // installed -- we're still okay
        }
    }

    private static  AgrServerSession internalConnectHTTP(URL url)
        throws AgoApiException, AgoVersionUnsupportedException
    {
        AgrServerSession serverSession = null;
        AgiUserLogin userLogin = null;
        // Lookup and creation happen under one lock, so two threads connecting to the same host
        // and port cannot both create a session.
        synchronized(g_serverSessions)
        {
            // The key is host:port using getPort(), so a URL without an explicit port gives -1;
            // "h:-1" and "h:80" are cached as different sessions.
            String hostAndPort = url.getHost() + ":" + url.getPort();

            serverSession = g_serverSessions.getServerSession(hostAndPort);
            if (serverSession == null)
            {
                // Since we are an in memory protocol handler, we need to
                // get the user login information from the protocol
                // handler.
                AgrServerSessionHTTP httpSession = new AgrServerSessionHTTP();

                if (g_URLStreamHandlerFactory != null)
                   userLogin = g_URLStreamHandlerFactory.getUserLogin();

                // The session is handed the shared list and its key; nothing here adds it to the
                // list.
                httpSession.initialize(url, userLogin,
                                       g_serverSessions,
                                       hostAndPort);
                serverSession = httpSession;

            }
        }

        // Called on every connect, including when a cached session is reused.
        SessionClosingShutdownHook.createShutdownHook(g_serverSessions);

        return serverSession;
    }

    /**
    * Method to connect to a HTTP server by host name and port.
    * @param host The host name of the server.
    * @param port The port where the listener is servicing.
    */
    public static AgrServerSession connect(String host, int port)
        throws AgoApiException, AgoVersionUnsupportedException
    {
        AgrServerSession serverSession = null;

        try
        {
            if (!g_initialized)
                init(null, null, (AgiUserLogin)null);

            String urlString = "http";

            // The handler comes from AgoURLStreamHandlerFactory directly, so this works even when
            // no factory was installed globally.
            URL url = new URL(urlString, host, port, "/",
                    AgoURLStreamHandlerFactory.getURLStreamHandler(urlString));

            serverSession = internalConnectHTTP(url);
        }
        catch (MalformedURLException mue)
        {
            // If Assert.exception returns, this method returns null.
            Assert.exception (mue, "Internal error creating server URL.");
        }

        return serverSession;
    }

    /**
    * Connect to a HTTP server specified by name:port
    * @param hostAndPort The host and port in the format of name:port
    */
    public static AgrServerSession connect(String hostAndPort)
        throws AgoApiException, AgoVersionUnsupportedException
    {
        int colon = -1;
        int port = -1;

        // Without a colon the port stays -1; a non-numeric port throws NumberFormatException.
        colon = hostAndPort.indexOf(':');
        if (colon != - 1)
        {
            port = Integer.parseInt(hostAndPort.substring(colon + 1));
            hostAndPort = hostAndPort.substring(0, colon);
        }

        return connect(hostAndPort, port);
    }

    /**
    * Method to connect to a RMI server using the default connection
    * timeout and the standard RMI port.
    * @param host The host name of the server.
    * @return the server session for the host and port
    */
    public static AgrServerSession connectRMI(String host)
        throws AgoApiException, AgoVersionUnsupportedException
    {
        return connectRMI (host, -1, -1);
    }

    /**
    * Method to connect to a RMI server using the default connection
    * timeout.
    * @param host The host name of the server.
    * @param port RMI port to use.
    * @return the server session for the host and port
    */
    public static AgrServerSession connectRMI(String host, int port)
        throws AgoApiException, AgoVersionUnsupportedException
    {
        return connectRMI (host, port, -1);
    }

    /**
    * Method to connect to a RMI server.
    * @param host The host name of the server.
    * @param port RMI port to use.
    * @param connectionTimeout time to pause before attempting to logon.
    * @return the server session for the host and port
    */
    public static  AgrServerSession connectRMI(String host, int port,
                                             int connectionTimeout)
        throws AgoApiException, AgoVersionUnsupportedException
    {

        if (!g_initialized)
            init(null, null, (AgiUserLogin)null);

        AgrServerSession serverSession = null;
        AgiUserLogin userLogin = null;
        // See if we have an existing object
        String hostAndPort = host + ":" + Integer.toString (port);


        synchronized (g_serverSessions)
        {
            serverSession = g_serverSessions.getServerSession(hostAndPort);

            if (serverSession == null)
            {
                try
                {
                    serverSession = (AgrServerSession)
                        AGC.createObjectInstanceT("com.syrorio.rt.ejb.AgrServerSessionRMI",
                                              "com.syrorio.rt.util.AgrServerSession");
                }
                catch(Exception ex)
                {
                    // if init fails, there can be no recovery
                    throw new AgoApplicationException(ex,UtilStrings.getIC(),
                                                      UtilStrings.ERROR_INIT_RUNTIME);
                }

                if (g_URLStreamHandlerFactory != null)
                    userLogin = g_URLStreamHandlerFactory.getUserLogin();

                // Only newly created sessions are initialized; a cached session is returned as-is,
                // with no fresh login.
                serverSession.initialize(host, port,  userLogin,
                                         connectionTimeout,
                                         g_serverSessions,
                                         hostAndPort);
            }
        }
        SessionClosingShutdownHook.createShutdownHook(g_serverSessions);

        return serverSession;
    }

    /**
    * Method to connect to a RMI server.
    * @param host The host name of the server.
    * @param port RMI port to use.
    * @param userName the user name to use to logon with.
    * @param password password to use for the logon.
    * @param envProps properties to set for the environment
    * @return the server session for the host and port
    */
    public static  AgrServerSession connectRMI(String host, int port,
                                             String userName, String password,
                                             Hashtable envProps)
        throws AgoApiException, AgoVersionUnsupportedException
    {
        return connectRMI(host, port, -1, userName, password, envProps);
    }




    /**
    * Method to connect to a RMI server.
    * @param host The host name of the server.
    * @param port RMI port to use.
    * @param connectionTimeout time in milliseconds to pause before
    * attempting to logon.
    * @param userName the user name to use to logon with.
    * @param password password to use for the logon.
    * @return the server session for the host and port
    */
    public static  AgrServerSession connectRMI(String host, int port,
                                             int connectionTimeout,
                                             String userName, String password)
        throws AgoApiException, AgoVersionUnsupportedException
    {
        return connectRMI(host, port, connectionTimeout, userName, password, null);
    }

    /**
    * Method to connect to a RMI server.
    * @param host The host name of the server.
    * @param port RMI port to use.
    * @param userName the user name to use to logon with.
    * @param password password to use for the logon.
    * @param connectionTimeout time in milliseconds to pause before
    * attempting to logon.
    * @param envProps properties to set for the environment
    * @return the server session for the host and port
    */
    public static  AgrServerSession connectRMI(String host, int port,
                                             int connectionTimeout,
                                             String userName, String password,
                                             Hashtable envProps)
        throws AgoApiException, AgoVersionUnsupportedException
    {
        if (!g_initialized)
            init(null, null, (AgiUserLogin)null);

        AgrServerSession serverSession = null;
        AgiUserLogin userLogin = null;
        boolean connected = false;
        
        // See if we have an existing object
        String hostAndPort = host + ":" + Integer.toString (port);


        synchronized (g_serverSessions)
        {
            serverSession = g_serverSessions.getServerSession(hostAndPort);

            if (serverSession == null)
            {
                try
                {
                    serverSession = (AgrServerSession)
                        AGC.createObjectInstanceT("com.syrorio.rt.ejb.AgrServerSessionRMI",
                                              "com.syrorio.rt.util.AgrServerSession");
                }
                catch(Exception ex)
                {
                    throw new AgoApplicationException(ex,UtilStrings.getIC(),
                                                      UtilStrings.ERROR_INIT_RUNTIME);
                }
                RMILoginHandler rmiLoginHandler = null;
                
                // Credentials are used only when both are non-null; otherwise the session is
                // initialized with no login handler.
                if (userName != null && password != null)
                   rmiLoginHandler = new RMILoginHandler(userName, password);
                
                serverSession.initialize(host, port, rmiLoginHandler,
                                         connectionTimeout,
                                         g_serverSessions,
                                         hostAndPort, envProps);
            }
            else
            {
                //user info could have changed
            	userLogin = serverSession.getLoginHandler();
            	// A cached session with matching credentials is returned at once without calling
            	// loginUser again; stored null credentials match null ones.
            	if (userLogin != null && userLogin instanceof RMILoginHandler)
            	{
            		RMILoginHandler currentRMIHandler = (RMILoginHandler) userLogin;
            		if (java.util.Objects.equals(currentRMIHandler.getUserName(), userName) &&
            			java.util.Objects.equals(currentRMIHandler.getPassword(), password))
            		{
            			// all is well, continue on
            			return serverSession;
            		}
            	}
            	
            	// the session is being reused with different credentials
                serverSession.setLoginHandler(new RMILoginHandler(userName, password));
            }
            // For a new session userLogin is null, so a failed login leaves it with no login
            // handler.
            try{
            	serverSession.loginUser ();
                //assume that there has not been a AgoUnrecoverableSystemException
                connected = true;
            }
            catch (AgoUnrecoverableSystemException usex)
            {
                // the previous login handler is restored below and the
                // failed login is reported to the caller
                throw new AgoApplicationException(usex,UtilStrings.getIC(),
                                                  UtilStrings.ERROR_INIT_RUNTIME);
            }
            finally
            {
                // Runs for any failure, including other exceptions from loginUser, so a failed
                // switch never leaves the new credentials in place.
                if (connected == false)
                {
                   //a connection wasn't ever established so restore the old login credentials
                   serverSession.setLoginHandler(userLogin);
                }
            }
        }
        SessionClosingShutdownHook.createShutdownHook(g_serverSessions);

        return serverSession;

    }

    /**
    * Return a session for the two known parts that make up its uniqueness.
    * @return existing session - If the server session has been setup.
    * @return null - no connections have been setup between the host and port.
    */
    public static AgrServerSession getEstablishedSession(String host, int port)
    {
        String hostAndPort = host + ":" + Integer.toString (port);
        AgrServerSession serverSession = null;

        // Unlike connect, this never triggers initialization; before init it always returns null.
        if (g_initialized == true && g_serverSessions != null)
            synchronized (g_serverSessions)
            {
                serverSession = g_serverSessions.getServerSession(hostAndPort);
            }

        return serverSession;
    }

    /**
    * Get the top level directory of the application assembly
    * @return Top level application directory (null if not initialized
    * or if one not found)
    */
    public static File getApplicationRoot()
    {
        if (!g_initialized)
            return null;

        return AGC.getApplicationRoot();
    }

    /**
    * Check to see if there was an exception initializing the RT namespace.
    * Throw the Exception (if any).
    */
    public static void checkInitNameSpace() throws Exception
    {
        // The same exception object is rethrown on every call; it is never cleared.
        if (g_nsInitException != null)
            throw g_nsInitException;
    }
}
