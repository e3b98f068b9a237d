/*
 * Starts a standalone cache manager process and keeps it reachable through the ORB naming service.
 * main sets a context class loader if none is present and creates the single server instance,
 * whose constructor starts a thread that waits on the instance. It then reads command-line options
 * into static settings, starts a daemon timer manager and initializes the runtime. After that it
 * configures the ORB platform and the JNDI factory builder, then exports and binds the cache
 * manager object before creating the callback manager. Most state is static and shared by main,
 * rebindCacheMgr and forceShutdown. Shutdown goes from shutdown() to a shutdownThread, whose run
 * calls cleanup; cleanup stops the timers, unbinds the name and exits.
 */
package com.syrorio.cachemgr.srv;

import com.syrorio.cachemgr.api.AgiCacheMgr;
import com.syrorio.orb.api.AgiORBPlatformMgr;
import com.syrorio.orb.api.AgiOrbInit;
import com.syrorio.orb.api.AgiOrbPlatform;
import com.syrorio.orb.api.OrbNotSupportedException;
import com.syrorio.orb.util.AgoOrbPlatformMgr;
import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.jndi.AgInitCtxFactoryBuilder;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgTimerManager;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgrRemoteServerSessionList;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.UtilStrings;
import com.syrorio.service.api.AgiServiceSubject;
import com.syrorio.service.srv.NtSvcShutdownCtrl;
import com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.NamingManager;

import org.omg.CORBA.COMM_FAILURE;

public class AgoRMICacheMgrSvr implements AgiServiceSubject, Runnable
{
    /**
     * Used both as the POA export name and as the input to getCorbanameUrl, so binding in
     * rebindCacheMgr and unbinding in cleanup refer to the same name.
     */
    public static final String s_AgCacheMgr = "SilverStream-CacheMgr";

    /**
     * Prints with no verbose check of its own; every caller that should be quiet tests g_verbose
     * first.
     */
    static void dp(String s)
    {
        System.out.println(s);
    }

    private static int g_registryPort = 54891;
    /**
     * Milliseconds between client checks (60000 is one minute), overridden by -i and handed to the
     * callback manager.
     */
    private static int g_timerInterval = 60000;
    private static boolean g_verbose = false;
    /**
     * Guarded by the instance monitor; shutdown sets it once and run's loop tests it.
     */
    private boolean finishing = false;

    /**
     * Stays null when the local host name lookup in main fails.
     */
    private static String m_host = null;
    private static String m_version = null;
    private Thread m_svrThread = null;
    private AgTimerManager m_timerMgr = null;

    private static AgiORBPlatformMgr g_orbmgr;
    /**
     * Assigned as the first step of initializeOrbAndNameSpace, and main exits with status 1 while
     * it is still null; a failure after that assignment leaves it set.
     */
    private static String g_orbPlatformMetaFile;
    /**
     * Set only by -k, with no other default assigned here.
     */
    private static String g_orbKey;
    private static AgiOrbPlatform g_orbPlatform;

    /**
     * The one instance created in main and passed to the cache manager, the callback manager and
     * the shutdown control.
     */
    private static AgoRMICacheMgrSvr m_server = null;
    /**
     * Becomes true only after the cache manager is bound and the callback manager is built;
     * bootComplete reports it.
     */
    private static boolean m_bootSequenceComplete = false;
    /**
     * Created only by forceShutdown; cleanup notifies it only when it is non-null.
     */
    private static NtSvcShutdownCtrl m_shutdownCtrl = null;
    /**
     * Created lazily by rebindCacheMgr; whether it is null decides between a first export and a
     * registration check.
     */
    private static AgoCacheMgr m_cacheMgr = null;
    private static String g_windowsServiceName = null;

    /**
     * Default constructor.
     */
    private AgoRMICacheMgrSvr()
    {
        // The thread starts inside the constructor, so it is already running before main parses
        // arguments.
        m_svrThread = new Thread(this, "Cache-Mgr");
        m_svrThread.start();
    }

    private static void usage()
    {
        dp("");
        dp("============================================================");
        dp("Usage :");
        dp("\t-?               - print this message");
        dp("\t-v               - verbose");
        dp("\t-i <interval>    - time (milliseconds) between client check");
        dp("\t-p <port>        - cache manager port number");
        dp("============================================================");
    }

    /**
     * Options with a value consume the next argument through ++i. For example, "-p 6000" sets the
     * port to 6000. With "-p abc" the parse failure is swallowed, the default stays and "abc" is
     * skipped. A trailing "-i" or "-p" fails inside the try and is also ignored.
     */
    private static void parseArgs(String[] args)
    {
        if (args == null)
            return;

        for (int i = 0; i < args.length; i++)
        {
            // Arguments claimed by AGC are skipped here; main still passes the full array to
            // AgRuntime.init.
            if (AGC.isAnAgcArg(args[i]))
                continue;

            if (args[i].equals("-i"))
            { // Interval
                try {
                    g_timerInterval = Integer.parseInt(args[++i]);
                } catch (Exception x) {}
            }
            else if (args[i].equals("-p"))
            {
                try {
                    g_registryPort  = Integer.parseInt(args[++i]);
                } catch (Exception x) {}
            }
            else if (args[i].equals("-k"))
            {
                g_orbKey  = args[++i];
            }
            else if (args[i].equals("-?"))
            { // Help
                usage();
                // Prints usage and exits with status 0 at once, so any options after -? are never
                // read.
                System.exit(0);
            }
            else if (args[i].equals("-v"))
            { // Verbose
                g_verbose = true;
            }
            else if (args[i].equals("-ntservice") && AGC.isOS_AnyWindows)
            { 
                // This option is matched only on Windows; elsewhere "-ntservice" falls through to
                // the unknown-option branch and exits with status 1.
                g_windowsServiceName  = args[++i];
            }
            else
            {
                System.out.println("unknown option: [" + args[i] + "]");
                System.exit(1);
            }
        }

        return;
    }

    /**
     * Each failure prints a localized message and returns early, leaving later steps undone. The
     * caller sees failure only through g_orbPlatformMetaFile.
     */
    private void initializeOrbAndNameSpace()
    {
        AgiOrbInit            orbInit = null;
        AgiORBPlatformMgr     orbmgr  = null;
        AgMetaData      meta    = null;
        
        // Read the ORB platform MetaData and initialize
        try
        {
            // Read ORB platform mgr MetaData
            g_orbPlatformMetaFile = AGC.getResourcesPath("orbs.dbl");               
        
            // Read MetaData
            File metaNSFile = new File(AGC.getResourcesPath("ServerNameSpace.dbl"));
            InputStream in = new FileInputStream(metaNSFile);                
            // The parsed tree is narrowed to the Server entry named "Cache Manager"; that narrowed
            // node, when non-null, is the metadata placed in the naming environment.
            meta = MetaDataParser.fromStream(in);
            if (meta != null)
                meta = meta.findChild("Server","Name","Cache Manager");
            in.close();

            // Setup the ORB platform mgr
            orbmgr  = null;       	
        }
        catch (Exception e) 
        {
            System.out.println(CacheMgrRsrc.getIC().buildMessage(CacheMgrRsrc.ERROR_CONFIG, 
                                                                     e.toString(), null));
            return;
        }
        try 
        {
            try 
            {
                orbmgr = AgoOrbPlatformMgr.initialize(g_orbPlatformMetaFile);
            } 
            catch (Exception e) 
            {
                System.out.println(CacheMgrRsrc.getIC().buildMessage(CacheMgrRsrc.ERROR_INIT_ORB_PLATFORM_MGR, 
                                                                         e.getMessage(), null));
                return;
            }

            // Is the rquested platform supported?
            if (false == orbmgr.isSupportedPlatform(g_orbKey))
            {
                System.out.println(CacheMgrRsrc.getIC().buildMessage(CacheMgrRsrc.ERROR_CONFIG_ORB, 
                                                                         g_orbKey, null));
                return ;
            }

            g_orbPlatform = orbmgr.getPlatform(g_orbKey);
            if (null == g_orbPlatform)
            {
                System.out.println(CacheMgrRsrc.getIC().buildMessage(CacheMgrRsrc.ERROR_MISSING_ORB, 
                                                                         g_orbKey, null));
                return ;
            }
                
            // getOrbInit() may return null if the ORB does not provide an initializer
            if (null == (orbInit = g_orbPlatform.getOrbInit()))
            {
                System.out.println(CacheMgrRsrc.getIC().buildMessage(CacheMgrRsrc.ERROR_MISSING_INIT_ORB, 
                                                                         g_orbKey, null));
                return ;
            }

            // Set up the ORB-specific properties, and initialize the ORB
            Properties orbProps = g_orbPlatform.getProps();
            // These three properties are added to the platform's own properties before they go to
            // orbInit.initialize, so the ORB learns the port and host chosen here.
            orbProps.setProperty("com.syrorio.srv.nameServicePort",  String.valueOf(g_registryPort));
            orbProps.setProperty("com.syrorio.srv.hostName"    , m_host);
            orbProps.setProperty("com.syrorio.srv.checkNameService", "true");
                
            orbInit.initialize(orbProps);

            // Register the metadata with the naming manager
            Hashtable env = new Hashtable();
            // The registry port is also carried to the factory builder; the metadata is added only
            // when the narrowing above found it.
            env.put("NameServicePort", new Integer(g_registryPort));
            if (meta != null)
                env.put("SilverStream Context AgMetaData", meta);

            try
            {
                // The JNDI builder can be installed only once per JVM. A NamingException is
                // wrapped in an exception this method does not catch, so it reaches main's catch,
                // which exits with status 1.
                NamingManager.setInitialContextFactoryBuilder(new AgInitCtxFactoryBuilder(env));
            }
            catch (NamingException ex)
            {
                throw new AgoApplicationException(ex, UtilStrings.getIC(),
                                                  UtilStrings.ERROR_INIT_NAMING);
            }
        }
        catch (OrbNotSupportedException x) 
        {
            // Catches OrbNotSupportedException from any step of the outer try, after which the
            // method ends like the other failure paths.
            System.out.println(CacheMgrRsrc.getIC().buildMessage(CacheMgrRsrc.ERROR_CONFIG_ORB, 
                                                                     x.toString(), null));
        }       
    }

    /**
     * Get the timer manager for this instance
     * @return The timer manager.
     */
    AgTimerManager getTimerMgr()
    {
        return m_timerMgr;
    }

    private void initializeTimerManager()
    {
        m_timerMgr = new AgTimerManager("Cache Manager");
    
        m_timerMgr.setDaemon(true);
        m_timerMgr.start();
    }

    public static void main (String[] args)
    {
        // Installs the system loader only when the current thread has no context class loader.
        if (Thread.currentThread().getContextClassLoader() == null)
            Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());

        // Creat our cache mgr server instance
        m_server = new AgoRMICacheMgrSvr();        
        m_server.parseArgs(args);
        // The timer thread is a daemon, so it does not keep the JVM alive by itself.
        m_server.initializeTimerManager();

        // Get our host name
        try
        {
            // The host name feeds both the ORB host property and the printed URL.
            m_host = InetAddress.getLocalHost().getHostName();
        }
        catch(Exception e)
        {
            m_host = null;
        }

        try 
        {
            AgRuntime.init(args, new AgoURLStreamHandlerFactory(), new AgrRemoteServerSessionList());
            m_server.initializeOrbAndNameSpace();
            // Exits when initialization stopped before the metadata path was assigned.
            if (g_orbPlatformMetaFile == null)
                System.exit(1);

            m_version = CacheMgrRsrc.getIC().buildMessage(
                            CacheMgrRsrc.CACHEMGR_VERSION,
                            CacheMgrRsrc.getString(CacheMgrRsrc.CACHEMGR_NAME),
                            CacheMgrRsrc.getString(CacheMgrRsrc.APP_ID_BUILDNUMBER));

            String mgrHost = new StringBuffer()
                                 .append("rmi://")
                                 .append(m_host).append(":").append(g_registryPort)
                                 .toString();

            dp(CacheMgrRsrc.getIC().buildMessage(CacheMgrRsrc.START_MESSAGE, m_version, mgrHost));

            // set up the cache manager registry
            rebindCacheMgr();

            // create a client check callback manager.
            if (g_verbose)
                dp("==> cache manager server starting callback manager with interval " + g_timerInterval);
            // Receives the server, the cache manager created by rebindCacheMgr and the check
            // interval, so it must be built after rebindCacheMgr.
            AgoCallbackMgr callbackMgr = new AgoCallbackMgr(m_server, m_cacheMgr, g_timerInterval);
            callbackMgr.setVerbose(g_verbose);
            if (g_verbose)
                dp("==> cache manager server: callback manager created");
                
            // boot sequence is complete
            m_bootSequenceComplete = true;
            if (g_verbose)
            {
                dp("==> cache manager server up and serving at " + mgrHost);
                dp("==> cache manager server waiting for SilverServer registration...");
            }
        }
        catch (Exception e) 
        {
            System.out.println("AgoRMICacheMgrSvr err: " + e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }
    }
    
    /**
     * Can be called more than once. The first call creates, exports and binds the cache manager.
     * Later calls re-export and rebind only when the lookup fails. Failures are printed or ignored
     * rather than thrown to the caller.
     */
    protected static void rebindCacheMgr() throws RemoteException
    {
        Context ctx = null;

        AgoOrbSingleton orbS = AgoOrbSingleton.getOrbSingleton();

        try
        {
            // find our registry
            if (NamingManager.hasInitialContextFactoryBuilder())
                ctx = new InitialContext();
            else 
            {
            	Hashtable env = new Hashtable();
            	env.put(Context.URL_PKG_PREFIXES, "com.syrorio.rt.jndi:com.syrorio.jbroker.web.naming");
            	ctx = new InitialContext(env);
            }

            // Called for its effect before the URL is built; the returned ORB is not kept.
            orbS.getOrb();
            String cmName = orbS.getCorbanameUrl(s_AgCacheMgr);

            if (null == m_cacheMgr)
            {
                if (g_verbose)
                    dp("==> instantiating cache manager server...");
                m_cacheMgr = new AgoCacheMgr(m_server);
                if (g_verbose)
                {
                    dp("==> ... cache manager server instantiated" );
                    dp("==> exporting cache manager server ");
                }
                m_cacheMgr.setVerbose(g_verbose);
                // The exported CORBA stub is what gets bound, and rebind replaces any binding
                // already under that name.
                org.omg.CORBA.Object stub = orbS.exportObjectViaPOA (m_cacheMgr, s_AgCacheMgr);
                if (g_verbose)
                    dp("==> cache manager server exported");
                ctx.rebind(cmName, stub);
            }
            else
            {
                // if we have a cache manager, see if it is registered
                try
                {
                    // The lookup result is discarded; only success versus a NamingException
                    // matters.
                    ctx.lookup(cmName);               
                }
                catch (NamingException x)
                {
                    if (g_verbose)
                        dp("==> binding  cache manager server");
                    ctx.rebind(cmName, orbS.exportObjectViaPOA (m_cacheMgr, s_AgCacheMgr));
                }
            }
        }
        catch (COMM_FAILURE x) 
        {
            // Silently ignore.
        }
        catch(Exception ex)
        {
            // Other exceptions are printed and not rethrown, so a failed bind leaves m_cacheMgr
            // set but unbound until a later call.
            ex.printStackTrace();
        }
        finally
        {
            if (ctx != null)
            {
                try { ctx.close(); } catch (NamingException e) { }
            }
        }
    }

    /*
     * Stops the timer manager, unbinds the cache manager and exits
     */
    protected synchronized void cleanup()
    {
        // Timers stop first, so no scheduled work runs while the name is being unbound.
        m_timerMgr.stopTimerManager();

        Context ctx = null;
        try
        {
            // Any unbinding failure is swallowed so that shutdown always reaches the exit.
            ctx = new InitialContext();
            String cmName = AgoOrbSingleton.getOrbSingleton().getCorbanameUrl(s_AgCacheMgr);
            ctx.unbind(cmName);                
        }
        catch(Exception ex)
        {}
        finally
        {
            if (ctx != null)
            {
                try { ctx.close(); } catch (NamingException e) { }
            }
        }

        // Tell the svc control that the shutdown has completed (if it's running)
        if (m_shutdownCtrl != null)
            m_shutdownCtrl.notifyShutdownComplete();
            
        // Ends the whole process with status 0, whatever other threads are still running.
        System.exit(0);
    }    

    /**
     * Implementation of the Java runnable interface.
     * This server runs until someone tells it to stop.
     */
    public void run()
    {
        // wait releases the monitor while parked, so shutdown and cleanup can still acquire it.
        synchronized(this) {
            while (!finishing) 
            {
                try 
                {
                    this.wait();
                } 
                catch (InterruptedException ex) 
                {
                }
            }
        }
    } // run()

    /*
     * Called to shutdown the server
     */
    public synchronized void shutdown()
    {
        // The flag ensures that repeated calls start at most one shutdownThread.
        if (!finishing)
        {
            finishing = true;
            
            // cleanup runs on the new thread and is synchronized on this same instance, so it
            // begins only after this method returns and releases the monitor.
            shutdownThread theEnd = new shutdownThread(this);
            theEnd.start();            
        }
    }

    /**
     * Called to determine if the server has finished or is currently performing
     * it's boot sequence.
     */
    public static boolean bootComplete()
    {
        return m_bootSequenceComplete;
    }

    public static void forceShutdown()
    {        
        if (g_verbose)
            dp("*************** FORCED SHUTDOWN IN PROCESS *****************");

        // Let a shutdown control oversee the server shutdown
        m_shutdownCtrl = new NtSvcShutdownCtrl(m_server);
        m_shutdownCtrl.overseeShutdown();
        if (g_verbose)
            dp("*************** FORCED SHUTDOWN COMPLETE *****************");
    }
}; // AgoRMICacheMgrSvr class
