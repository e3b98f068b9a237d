package com.syrorio.rt.util;

import java.util.HashSet;
import java.util.LinkedList;

/**
 * Object lifetime manager that holds a pool of allocated objects that are not leased or otherwise in
 * use.  The maximum number of allocated objects is set globally across all clients.  The allocated
 * objects are created from an injected factory and managed using lists rather than maps.  Access is
 * synchronized.
 */
public class AgoGenericObjectPool
{    
    /**
     * The number of allocated objects, not only in the pool of available objects but those
     * also in the lists of leased (in use) objects.
     */
    protected int m_size = 0;
    
    /**
     * Maximum number of allocated objects to be allowed; represents all objects in lease and
     * not leased.
     */
    private int m_maxSize;
    
    /**
     * List of non-leased (not in use) objects.
     */ 
    private LinkedList m_available = null;
    
    /**
     * List of leased (in-use) objects.
     */
    private LinkedList m_used = null;
    
    /**
     * Interface to implementation that actually creates the objects pooled in this
     * container.
     */
    protected AgiPooledObjectFactory m_factory = null;
    
    /**
     * True if the shutdown method has been called.
     */
    private boolean m_shutdown = false;
    
    /**
     * Set used to support the purging of pooled objects that go unused.  The set members
     * correspond to the elements in the available list at the most recent registration.
     * The operation is destructive: as ones are leased, they are removed from this set.
     */
    private HashSet m_untouchedObjs = null;
    
    /**
     * Constructors that sets the maximum to the given parameter with the initial number of
     * objects set to 0; no receovery mechanism is initiated either.
     * @param factory      The object that produces instances of the object pooled.
     * @param max          The maximum number of allocated objects in any lifetime.
     * @throws AgoApiException  The number of requested elements cannot be made.
     */
    public AgoGenericObjectPool( AgiPooledObjectFactory factory, int max ) throws AgoApiException
    {
        // With an initial count of 0 the pool fills lazily from get. A cleanRate of 0 starts no
        // cleaner thread.
        this( factory, 0, max, 0 );
    }

    /**
     * Constructors that sets the maximum to the given parameter with an initial population
     * of the pool with allocated objects; no recovery mechanism is initiated.
     * @param factory      The object that produces instances of the object pooled.
     * @param initCount    The number of objects initially in the pool.
     * @param max          The maximum number of allocated objects in any lifetime, must be >= initCount
     * @throws AgoApiException  The number of requested elements cannot be made.
     */
    public AgoGenericObjectPool( AgiPooledObjectFactory factory, int initCount, int max ) throws AgoApiException
    {
        this( factory, initCount, max, 0 );
    }

    /**
     * Constructors that sets the maximum to the given parameter with an initial population
     * of the pool with allocated objects; optionally a recover mechanism can be enables as well.
     * @param factory      The object that produces instances of the object pooled.
     * @param initCount    The number of objects initially in the pool.
     * @param max          The maximum number of allocated objects in any lifetime, must be >= initCount
     * @param cleanRate    The interval of the recovery system; recovery system not enabled if 0.
     * @throws AgoApiException  The number of requested elements cannot be made.
     */
    public AgoGenericObjectPool( AgiPooledObjectFactory factory, int initCount, int max, long cleanRate ) throws AgoApiException
    {
        // The bounds are not checked. An initCount larger than max still creates initCount
        // objects, and the limit only applies later in get.
        m_factory = factory;
        m_maxSize = max;
        
        m_available = new LinkedList();
        m_used = new LinkedList();
        
        for (int ii = 0; ii < initCount; ++ii)
        {
            try
            {
                Object newObj = m_factory.makeNewPooledObject();
                // The count goes up only after the factory returns successfully, so m_size never
                // includes an object that failed to build.
                ++m_size;
               
                // just enable it for use later
                m_available.add(newObj);
            }
            catch (Exception ex)
            {
                // A failure drops the objects already made without disposing of them, and the
                // constructor fails. The message reports max rather than initCount as the
                // requested number.
                throw new AgoApiException(ex, new StringBuffer("Failure in populating AgoGenericObjectPool using ").append(factory.getClass().getName()).append(" in creating object number ").append(ii).append(" out of ").append(max).append("requested objects.").toString());
            }
        }
        
        // register the objects that haven't been touched yet
        registerUntouchedObjects();
        
        // enable recovery mechanism when provided watchdog interval > 0
        if (cleanRate > 0)
        {
            // The cleaner thread is started from inside the constructor, so it can reach this pool
            // before construction finishes. It is also not a daemon thread unless
            // ObjectPoolCleaner makes it one.
            ObjectPoolCleaner cleaner = new ObjectPoolCleaner(this, cleanRate);
            Thread cleaning = new Thread(cleaner);
            cleaning.start();
        }
    }
    
    /**
     * Lease a pool object, taking the first available one if there is one.  Otherwise a new
     * object is created if the maximum hasn't been reached; if still none and block is true,
     * waits until one becomes available.
     */
    public synchronized Object get( boolean block )
    {
        // After shutdown, get always returns null, even when block is true.
        if (m_shutdown) return null;
        Object rez = null;

        // first reuse of available objects
        if (m_available.size() > 0)
            rez = m_available.removeFirst();

        // second, if nothing available, tack another onto the pool; use create method on factory
        else if (m_used.size() < m_maxSize)
        {            
            // The cap is checked against leased objects only, not m_size. Because the available
            // list is empty at this point, the two counts agree here.
            try
            {
                rez = m_factory.makeNewPooledObject();
                ++m_size;
            }
            catch (Exception ex)
            {
                // don't turn it in as a leased object, signaling creation issue 
            }
        }

        // if block parameter is true and no object available, wait until one becomes available
        if (null == rez && block)
        {
            // The wait loop ends when an object is released or when no objects exist at all. If
            // every object is gone, it returns null instead of blocking forever. Interrupts are
            // swallowed and the loop keeps waiting.
            while ((0 == m_available.size()) && (0 < m_size))
                try { this.wait(); } catch (InterruptedException ie) {}
            
            // don't care how this ends and how we get here but if something on the list, great
            if (m_available.size() > 0)
                rez = m_available.removeFirst();
        }
        
        // Removing the object from the untouched set marks it as used, so the cleaner will not
        // dispose of it.
        if (null != rez)
        {
            // signal as leased object
            m_used.add(rez);
            // has been use so can no longer be considered, for recovery, untouched
            m_untouchedObjs.remove(rez);
        }
        return rez;
    }

    /**
     * Return the object to the pool.
     * @param  obj The object to release to the pool; test done on reference identity.
     * @return True if the object was actually reused and false if the pool has been disposed.
     *         The return value will be false if the given object is not the same instance as
     *         one coming from this pool.
     */
    public synchronized boolean release( Object obj )
    {
        boolean objRecycled = false;
        // remove from active ones
        if (m_used.remove(obj))
        {
            // The decrement followed by the increment when the object is recycled leaves m_size
            // unchanged. On shutdown the object is disposed and the count stays lowered.
            --m_size;
            // if the pool is shut down, dispose of the object
            if (m_shutdown)
                m_factory.disposeOfPooledObject(obj);
            // otherwise place it back in the available list unless it is already there
            else if (!m_available.contains(obj))
            {
                m_available.add(obj);
                ++m_size;
                // Only this branch reports true. A release after shutdown or a duplicate release
                // returns false even though the object was removed from the leased list.
                objRecycled = true;
            }
            
            // either ways notify waiting threads there is room
            this.notifyAll();
        }

        // no warning if not active object, just silently ignore it
        return objRecycled;
    }

    /**
     * Replace the given object with a new one and lease it; test performed by reference
     * identity, consistent with the other methods here.
     * @return The replacer object or null if the object set was already shutdown or the
     *         object is not leased from this pool.
     */
    public synchronized Object replaceAndGet( Object obj ) throws AgoApiException
    {
        // The old object is always disposed once it is found among the leased objects, even if
        // creating its replacement then fails.
        Object newObj = null;
        
        // remove from active ones
        if (m_used.remove(obj))
        {
            m_factory.disposeOfPooledObject(obj);
            --m_size;
            
            // Don't create new object unless this is still valid and we don't already have the object
            // checked back in
            if (!m_shutdown && !m_available.contains(obj))
            {
                try
                {
                    // If the factory throws, the pool has one object fewer. The old lease is gone
                    // and nothing takes its place.
                    newObj = m_factory.makeNewPooledObject();
                    // signal as leased object
                    m_used.add(newObj);
                    m_size++;
                }
                catch (Exception ex)
                {
                    throw new AgoApiException(ex, new StringBuffer("Failed to replace object ").append(obj).append(" in AgoGenericObjectPool using ").append(m_factory.getClass().getName()).append(".").toString());
                }
            }
        }
        return newObj;
    }

    /**
     * No more leases built off this pool will be recycled: each object in the
     * available list will be sent to factory for disposal.
     */ 
    public synchronized void shutdown()
    {
        // Setting the flag first means leased objects handed back later are disposed by release
        // instead of recycled. Threads waiting in get are not notified here.
        m_shutdown = true;
        
        // dispose of all available objects
        while (m_available.size() > 0)
        {
            Object obj = m_available.removeFirst();
            m_factory.disposeOfPooledObject(obj);
            --m_size;
        }
    }
    
    /**
     * Disposes of the given object and removes it from the set of allocated objects in pool.
     * The operation is performed as long as the given object is already in the available
     * list (not currently leased to any clients).
     * @param  obj The object to dispose off from allocated object inventory.
     * @return True if the object was disposed of and false if was not recognized as pooled object.
     */
    protected synchronized boolean disposeOf( Object obj )
    {
        // Only objects in the available list can be disposed of, so a leased object is never
        // pulled away from its client.
        if (m_available.remove(obj))
        {
            m_factory.disposeOfPooledObject(obj);
            --m_size;
            return true;
        }
        return false;
    }
    
    /**
     * Retrieve the set of objects that haven't been touched since previous registration of
     * untouched ones.
     * @return A list of untouched objects.
     */
    protected synchronized LinkedList getUntouchedObjects()
    {
        // fetches ones that haven't been touched
        return new LinkedList(m_untouchedObjs);
    }
    
    /**
     * Register the currently available objects as untouched.
     * @return The number of objects considered untouched.
     */
    protected synchronized int registerUntouchedObjects()
    {
        // The snapshot replaces the previous set. Objects leased and returned since the last
        // registration count as untouched again from now on.
        m_untouchedObjs = new HashSet(m_available);
        return m_untouchedObjs.size();
    }
}
