/*
 * Coordinates cache invalidation between remote clients, gated by a shared authorization key taken
 * from a system property. Clients register a callback under an ID and a database UUID; the first
 * UUID seen becomes the master catalog, and any later client presenting a different one is
 * refused. A notification from one client is forwarded to every other registered callback, and
 * callbacks that fail are dropped from the registry either during notification or during a ping
 * sweep. The class also hands out secure port numbers per security descriptor, using port ranges
 * that must be supplied once through setServerPortInfo before any allocation can happen.
 */
package com.syrorio.cachemgr.srv;

import com.syrorio.cachemgr.api.AgiCacheMgr;
import com.syrorio.cachemgr.api.AgiClientCacheNotification;
import com.syrorio.cachemgr.api.AgoRemoteCatalogAlreadySetException;
import com.syrorio.cachemgr.api.AgoRemoteCatalogMismatchException;
import com.syrorio.cachemgr.api.AgoRemoteInvalidAuthorizationException;
import com.syrorio.rt.util.AgiDumpable;
import com.syrorio.rt.util.AgoServerPortInfo;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * <p> The standard cache manager implementation. 
 */
public class AgoCacheMgr implements AgiCacheMgr, AgiCacheMgrAdmin
{
    // The authorization key the clients present; the CacheMgrAuthKey system property sets it.
    static final String s_key = System.getProperty("CacheMgrAuthKey", "CACHE_MGR_AUTH_KEY");
    
    // client notification registry (client -> callback)
    Hashtable m_registry = new Hashtable();
    /**
     * Unset until the first successful registration or an explicit set; once non-null it is never
     * changed or cleared, not even by reset.
     */
    String m_masterCatalogUUID;
    AgoRMICacheMgrSvr m_server;
    boolean m_verbose;
    /**
     * Maps each security descriptor passed to getSecurePorts to its per-server map of identifier
     * to port; lookups rely on that object's equals and hashCode.
     */
    private Map m_securePorts;
    /**
     * Port ranges per server, set at most once; while null, getSecurePorts cannot allocate.
     */
    AgoServerPortInfo[] m_serverPortInfo = null;
    /**
     * Offset added to every server's minimum port; it grows by one for each new descriptor, so all
     * servers share the same offset sequence.
     */
    int m_nextSecurePort = 0;

    /**
     * Create an {@link AgoCacheMgr} instance.
     *
     * @param server  {@link AgoRMICacheMgrSvr} instance.
     */
    public AgoCacheMgr(AgoRMICacheMgrSvr server) 
        throws RemoteException
    {
        m_server = server;
        m_securePorts = new HashMap();
    }

    /**
     * Set the verbose flag.
     */
    public void setVerbose (boolean bool)
    {
        m_verbose = bool;
    }

    /**
     * Synchronized so two first-time registrants cannot both see an unset UUID and install
     * different values. A null dbUUID on first use leaves it unset; once set, the comparison
     * ignores case, so a null or different UUID throws.
     */
    private synchronized void checkMasterCatalogID(String dbUUID)
        throws AgoRemoteCatalogMismatchException
    {
        if (null == m_masterCatalogUUID)
        {
            m_masterCatalogUUID = dbUUID;
        }
        else if (!m_masterCatalogUUID.equalsIgnoreCase(dbUUID))
        {
            throw new AgoRemoteCatalogMismatchException(CacheMgrRsrc.getString(CacheMgrRsrc.CATALOG_MISMATCH));
        }
    }

    /**
     * Register a client for receiving notifications about 
     * relevant updates to data.
     *
     * @param clientID ID of client.
     * @param key Security ticket.
     * @param dbUUID UUID to identify database
     * @param callback Call-back instance to be notified.
     */
    public void registerClient(String clientID, 
                               Serializable key,
                               String dbUUID,
                               AgiClientCacheNotification callback)
        throws RemoteException, 
               AgoRemoteInvalidAuthorizationException,
               AgoRemoteCatalogMismatchException
    {
        if (m_verbose)
        {
            dp("==> cache manager registering callback\t: " + clientID);
        }
        // The key is cast to String, so a key of any other type fails with a ClassCastException
        // rather than an authorization error.
        if (null != s_key && s_key.equals((String) key))
        {
            // The catalog check runs before the put, so a mismatching client is rejected without
            // being registered; an existing clientID has its callback replaced.
            checkMasterCatalogID(dbUUID);
            m_registry.put(clientID, callback);
            return;
        }
        throw new AgoRemoteInvalidAuthorizationException(CacheMgrRsrc.getString(CacheMgrRsrc.REGISTRATION_FAILED));
    }
    
    public void unregisterClient(String clientID,
                                 Serializable key)
        throws RemoteException,
               AgoRemoteInvalidAuthorizationException
    {
        if (m_verbose)
        {
            dp("==> cache manager unregistering callback\t: " + clientID);
        }
        
        if (null != s_key && s_key.equals((String) key))
        {
            m_registry.remove(clientID);
            return;
        }
        throw new AgoRemoteInvalidAuthorizationException(CacheMgrRsrc.getString(CacheMgrRsrc.UNREGISTER_FAILED));
    }
    
    /**
     * Forwards one URL to every registered client except the sender; failures for one client do
     * not stop delivery to the rest.
     */
    public void notify(String clientID,
                       Serializable key,
                       String url,
                       Serializable param)
        throws RemoteException,
               AgoRemoteInvalidAuthorizationException
    {
        if (m_verbose)
        {
            dp("++> cache manager notification from client\t: " + clientID);
        }
        if (null != s_key && s_key.equals((String) key))
        {
            // Pass on notification to other clients
            for (Enumeration e = m_registry.keys(); e.hasMoreElements();)
            {
                String name = (String)e.nextElement();
                
                // The sender is skipped so it does not invalidate its own cache; a null clientID
                // would fail here with a NullPointerException.
                if (! clientID.equals(name))
                {
                    if (m_verbose)
                    {
                        dp("$$ cache manager notifying : " + name + " :: " + url + " :: param=" + param);
                    }
                    AgiClientCacheNotification callback =
                        (AgiClientCacheNotification)m_registry.get(name);
                    try 
                    {
                        callback.invalidate(url,param);
                    }
                    catch (UnmarshalException x)
                    {
                        if (m_verbose)
                        {
                            dp("--> exception notifying client\t: " + name + " " + x.toString());
                        }
                        // Only an UnmarshalException drops the client from the registry; any other
                        // exception is logged in verbose mode and the client stays registered.
                        m_registry.remove(name); 
                    }
                    catch (Exception x)
                    {
                        if (m_verbose)
                        {
                            dp("--> exception notifying client\t: " + clientID + " " + x.toString());
                        } 
                    }
                }
            }
            
            return;
        }
        throw new AgoRemoteInvalidAuthorizationException(CacheMgrRsrc.getString(CacheMgrRsrc.NOTIFICATION_FAILED));
    }
	/**
	 * Same fan-out as the single-URL notify, passing the whole URL array to each callback in one
	 * call, with the same removal rule for unmarshalling failures.
	 */
	public void notify(String clientID,
                       Serializable key,
                       String[] urls,
                       Serializable param)
        throws RemoteException,
               AgoRemoteInvalidAuthorizationException
    {
        if (m_verbose)
        {
            dp("+++>  cache manager notification from client\t: " + clientID);
        }
        if (null != s_key && s_key.equals((String) key))
        {
            // Pass on notification to other clients
            for (Enumeration e = m_registry.keys(); e.hasMoreElements();)
            {
                String name = (String)e.nextElement();
                if (! clientID.equals(name))
                {
                    if (m_verbose)
                    {
                        dp("$$$  cache manager notifying : " + name + " :: " + urls);
                    }
                    AgiClientCacheNotification callback =
                        (AgiClientCacheNotification)m_registry.get(name);
                    try 
                    {
                        callback.invalidate(urls,param);
                    }
                    catch (UnmarshalException x)
                    {
                        if (m_verbose)
                        {
                            dp("--> exception notifying client\t: " + name + " " + x.toString());
                        }
                        m_registry.remove(name); 
                    }
                    catch (Exception x)
                    {
                        if (m_verbose)
                        {
                            dp("--> exception notifying client\t: " + clientID + " " + x.toString());
                        } 
                    }
                }
            }
            
            return;
        }
        throw new AgoRemoteInvalidAuthorizationException(CacheMgrRsrc.getString(CacheMgrRsrc.NOTIFICATION_FAILED));
    }

    /**
     * Returns the same map object on every call for a given descriptor. Example: with ranges
     * 5000..5003 and 6000 with max -1, at offset 3 the first server gets -1 because 5003 is not
     * below its max, while the second gets 6003.
     */
    public synchronized Map getSecurePorts (Object csivInfo) 
        throws RemoteException, 
               AgoRemoteInvalidAuthorizationException
    {
        if (m_verbose)
        {
            dp (" **** getSecurePorts for:");
            // With verbose on, the descriptor must implement AgiDumpable or this cast throws.
            AgiDumpable foo = (AgiDumpable) csivInfo;
            foo.dump (System.out);
        }

        Map ports = (Map) m_securePorts.get (csivInfo);
        if (ports == null)
        {
            // No port ranges have been set yet, so the result stays null.
            if (null == m_serverPortInfo)
            {
                // haven't gotten info yet
                if (m_verbose)
                {
                    dp ("==> cache manager didn't find secure ports; and don't have range to allocate from, returning null");
                }
            }
            else
            {
                ports = new HashMap (m_serverPortInfo.length);
                for (int i = 0; i < m_serverPortInfo.length; i++)
                {
                    int min = m_serverPortInfo[i].getSecurePortMin ();
                    int max = m_serverPortInfo[i].getSecurePortMax ();
                    // The same offset is used for every server; a port at or beyond a given max
                    // becomes -1 instead of wrapping.
                    int port = min + m_nextSecurePort;
                    // if max is -1, then no max specified; otherwise, only keep going
                    // until we get to max
                    if (max != -1 &&
                        port >= max)
                        port = -1;

                    ports.put (m_serverPortInfo[i].getIdentifier (),
                               new Integer (port));
                }
                if (m_verbose)
                {
                    dp (" **** didn't find secure ports; allocated port at offset " + 
                        m_nextSecurePort);
                }
                // The offset advances only once a map has been built, so lookups that return null
                // do not consume an offset.
                m_nextSecurePort++;
            }
            // A null result is stored too; since get then returns null again, the next call for
            // this descriptor retries the allocation once ranges exist.
            m_securePorts.put (csivInfo, ports);
        }
        if (m_verbose && ports != null)
        {
            dp (" **** returning ports");
            Iterator i = ports.keySet ().iterator ();
            while (i.hasNext ())
            {
                String server = (String) i.next ();
                dp ("     server = " + server + ", port = " + ports.get (server));
            }
        }
        return ports;
    }

    public synchronized void setServerPortInfo (AgoServerPortInfo[] info) 
        throws RemoteException, 
               AgoRemoteInvalidAuthorizationException
    {
        if (m_verbose)
        {
            dp ("==> cache manager setting server port infos");
            if (info == null)
            {
                dp ("    info is null!");
            }
            for (int i = 0; info != null && i < info.length; i++)
            {
                dp ("    name = " + info[i].getIdentifier () +
                    ", name service port = " + info[i].getNameServicePort () + 
                    ", min secure port = " + info[i].getSecurePortMin () +
                    ", max secure port = " + info[i].getSecurePortMax ());
            }
        }
        // Only the first non-null array is kept; later calls are ignored, while a null argument
        // leaves the field open to a later call.
        if (m_serverPortInfo == null)
        {
            m_serverPortInfo = info;
        }
    }

    /**
     * Shut down all registered clients except the caller, then this server.
     *
     * @param clientID ID of client.
     * @param authorization Security ticket.
     */
    public void shutdown (String clientID,
                          Serializable authorization)
        throws RemoteException,
               AgoRemoteInvalidAuthorizationException
    {
        // Clients are asked to shut down one by one, with errors ignored, and the server itself is
        // stopped only after the loop; the calling client is left to stop itself.
        if (null != authorization && s_key.equals ((String) authorization))
        {
            // Shut down all other clients
            for (Enumeration e = m_registry.keys(); e.hasMoreElements();)
            {
                String name = (String)e.nextElement();

                if (! clientID.equals(name)) 
                {
                    if (m_verbose)
                    {
                        dp ("==> cache manager shutting down client\t: " + name);
                    }
                    AgiClientCacheNotification callback =
                        (AgiClientCacheNotification)m_registry.get(name);
                    try 
                    {
                        callback.shutdownClient();
                    }
                    catch (Exception x)
                    {
                        if (m_verbose)
                        {
                            dp("--> exception shutting down client\t: " + name + " " + x.toString()); 
                        }
                    }
                }
            }
            if (m_verbose)
            {
                dp ("==> cache manager shut down");
            }
            // Flushing before stopping the server lets the verbose output written above reach the
            // console first.
            System.out.flush();

            m_server.shutdown ();
            return;
        }
        throw new AgoRemoteInvalidAuthorizationException(CacheMgrRsrc.getString(CacheMgrRsrc.INVALID_AUTHORIZATION));
    }

    /**
     * Clear the client registry.
     *
     * @param authorization Security ticket.
     */
    public void reset(Serializable authorization)
        throws RemoteException,
               AgoRemoteInvalidAuthorizationException
    {
        if (null != authorization && s_key.equals ((String) authorization)) 
        {
            // Only the client registry is emptied; the master catalog UUID and the port
            // allocations stay as they are.
            m_registry.clear();
            return;
        }
        
        throw new AgoRemoteInvalidAuthorizationException(CacheMgrRsrc.getString(CacheMgrRsrc.INVALID_AUTHORIZATION));
    }

    /**
     * Return the number of registered clients.
     *
     * @param authorization Security ticket.
     */
    public int getClientCount(Serializable authorization)
        throws RemoteException,
               AgoRemoteInvalidAuthorizationException
    {
        // Counts entries at the moment of the call and does not look at the authorization
        // argument.
        return m_registry.size();
    }

    /**
     * Return a Collection of client ID's.
     *
     * @param authorization Security ticket.
     */
    public Collection getClientList(Serializable authorization)
        throws RemoteException,
               AgoRemoteInvalidAuthorizationException
    {
        if (null != authorization && s_key.equals ((String) authorization)) 
        {
            // A new Vector is filled from the keys, so callers get a snapshot that later registry
            // changes do not alter; checkClients relies on it being a Vector.
            Vector list = new Vector();
            for (Enumeration e = m_registry.keys(); e.hasMoreElements();)
            {
                list.addElement(e.nextElement());
            }
            return list;
        }
        throw new AgoRemoteInvalidAuthorizationException(CacheMgrRsrc.getString(CacheMgrRsrc.INVALID_AUTHORIZATION));
    }

    /**
     * Get the master catalog UUID.
     *
     * @param authorization Security ticket.
     */
    public String getMasterCatalogUUID(Serializable authorization)
        throws RemoteException,
               AgoRemoteInvalidAuthorizationException
    {
        if (null != authorization && s_key.equals ((String) authorization)) 
        {
            return m_masterCatalogUUID;
        }
        throw new AgoRemoteInvalidAuthorizationException(CacheMgrRsrc.getString(CacheMgrRsrc.INVALID_AUTHORIZATION));
    }
        
    public void setMasterCatalogUUID(Serializable authorization,
                                     String uuid)
        throws RemoteException,
               AgoRemoteInvalidAuthorizationException,
               AgoRemoteCatalogAlreadySetException
    {
        if (null != authorization && s_key.equals ((String) authorization)) 
        {
            // The UUID can be set only while unset, whether that value came from a previous call
            // or from the first registration.
            if (null != m_masterCatalogUUID)
            {
                throw new AgoRemoteCatalogAlreadySetException(CacheMgrRsrc.getString(CacheMgrRsrc.CATALOG_ALREADY_SET));
            }
            else
            {
                // Passing null here leaves the UUID unset, so the next registrant's UUID becomes
                // the master.
                m_masterCatalogUUID = uuid;
                return;
            }
        }
        throw new AgoRemoteInvalidAuthorizationException(CacheMgrRsrc.getString(CacheMgrRsrc.INVALID_AUTHORIZATION));
    }

    /**
     * Writes the message to standard output; every call site here checks m_verbose first.
     */
    static void dp (String s)
    {
        System.out.println (s);
    }

    /**
     * Returns how many clients were dropped because their ping threw; each surviving client
     * receives the full ID list taken before the sweep, which may still include clients removed
     * later in the same sweep.
     */
    public int checkClients (Serializable authorization) 
        throws RemoteException,
               AgoRemoteInvalidAuthorizationException
    {
        if (null != authorization && s_key.equals ((String) authorization)) 
        {
            // rebind ourself to the name server before pinging the clients
            AgoRMICacheMgrSvr.rebindCacheMgr ();

            Vector clientList = (Vector) getClientList (authorization);

            int dead = 0;
            for (Enumeration e = m_registry.keys(); e.hasMoreElements();)
            {
                String clientID = (String)e.nextElement();
                try
                {
                    AgiClientCacheNotification callback =
                        (AgiClientCacheNotification) m_registry.get (clientID);
                    callback.ping (clientList);
                }
                catch (Exception x)
                {
                    if (m_verbose)
                    {
                        dp("--> exception pinging client\t: " + clientID + " " + x.toString());
                    }
                    // Unlike notify, any exception here counts the client as dead and removes it.
                    m_registry.remove (clientID);
                    dead++;
                }
            }
            return dead;
        }
        throw new AgoRemoteInvalidAuthorizationException(CacheMgrRsrc.getString(CacheMgrRsrc.INVALID_AUTHORIZATION));
    }
}
