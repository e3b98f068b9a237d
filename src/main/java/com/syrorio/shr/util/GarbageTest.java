package com.syrorio.shr.util;

/**
 * This is a utility class used to explicitly cause garbage collection.
 * <p>
 * If you want to do this periodically just call startDebugging.
 * To stop, just call stopDebugging.
 */
public class GarbageTest implements Runnable
{
    static private GarbageTest	m_instance;

    /**
     * Explicitly start garbage collecting.
     */
    public static final void startDebugging()
    {
        if( m_instance == null )
        {
            m_instance = new GarbageTest();
        }

        // The lazy creation above is not synchronized, so concurrent first calls could each create
        // an instance.
        synchronized( m_instance.m_gc )
        {
            // Only start a thread if one isn't already running
            if( !m_instance.m_go )
            {
                Thread t = new Thread(m_instance, "GC Debugging Thread");

                t.setPriority(Thread.MIN_PRIORITY);
                t.start();
            }

            m_instance.m_go = true;
            m_instance.m_gc.notify();
        }
    }

    public static final void stopDebugging()
    {
        if( m_instance == null )
        {
            return;
        }

        synchronized( m_instance.m_gc )
        {
            m_instance.m_go = false;
            // The notify wakes the waiting thread right away, so it sees m_go false and ends
            // without waiting out TIMEOUT.
            m_instance.m_gc.notify();
        }
    }

    public void run()
    {
        // The thread waits up to TIMEOUT milliseconds (5000, about 5 seconds) between collections,
        // and stops when m_go is false after a wait.
        while( !stopRunning() )
        {
            doIt();
        }

        System.out.println("thread ending");
    }

    private boolean stopRunning()
    {
        boolean stop;

        synchronized( m_gc )
        {
            try
            {
                m_gc.wait(TIMEOUT);
            }
            catch( InterruptedException e )
            {
                // Ignore
            }

            // Maybe we woke up 'cuz we're supposed to shutdown
            stop = !m_go;
        }

        return stop;
    }

    private void doIt()
    {
        Runtime	r = Runtime.getRuntime();
        long	free, total, used;

        free = r.freeMemory();
        total = r.totalMemory();
        used = total - free;

        System.out.print("Starting gc(" + (used / 1024) + "k/" + (total / 1024) + "k).");

        System.gc();
        System.out.print(".");
        System.runFinalization();

        free = r.freeMemory();
        total = r.totalMemory();
        used = total - free;

        System.out.println(".done(" + (used / 1024) + "k/" + (total / 1024) + "k).");
    }

    private boolean	m_go = false;
    private Object	m_gc = new Object();

    private static final int TIMEOUT=5000;
}
