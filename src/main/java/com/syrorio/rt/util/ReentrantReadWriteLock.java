package com.syrorio.rt.util;

/**
 * Read/write lock that lets the thread holding the write lock take further read and write locks.
 * Its counters shadow those of the superclass, which stay unused.
 */
public class ReentrantReadWriteLock extends ReadWriteLock 
{
    public static final int NO_LOCK        = 0;
    public static final int LOCK_FOR_READ  = 1;
    public static final int LOCK_FOR_WRITE = 2;

    private int m_numReaders;
    private int m_numWriters;
    private int m_numWritersWaiting;
    private int m_lockType = NO_LOCK;
    /**
     * Thread that holds the write lock; null when no write lock is held.
     */
    private Thread m_writersThread = null;
    
    public synchronized void lockForRead()
    {
        // Allows for multiple reader and writer locks in the same thread.
        // A reader in the thread holding the write lock does not wait.
        Thread thisThread = null;
        // The thread is only looked up if the lock is contended.
        while ((m_numWritersWaiting != 0) || (m_lockType == LOCK_FOR_WRITE))
        {
            //
            // If we've never retrieved the thread, do so.
            //
            if (thisThread == null)
            {
                thisThread = Thread.currentThread();
            }
	        
            //
            // If this thread is the writer, then we just inc the counter
            // since the same thread already holds the lock in question.
            //
            if (m_writersThread != null && thisThread.equals(m_writersThread))
            {
                // Nested read under this thread's own write lock: counted without changing the
                // lock type, so it stays LOCK_FOR_WRITE.
                ++m_numReaders;
                return;
            }
            try { wait(); } catch (InterruptedException ignore){}
        }
        m_lockType = LOCK_FOR_READ;
        ++m_numReaders;
    }

    public synchronized void lockForWrite()
    {
        // Allows for multiple writer locks in the same thread.
        Thread thisThread = Thread.currentThread();
        while (m_lockType != NO_LOCK)
        {
            //
            // If this thread is the writer, then we just inc the counter
            // since the same thread already holds the lock in question.
            //
            if (m_writersThread != null && thisThread.equals(m_writersThread))
            {
                // Nested write by the owning thread; each such call needs a matching unlockWrite.
                ++m_numWriters;
                return;
            }
            
            ++m_numWritersWaiting;
            try { wait(); } catch (InterruptedException ignore) {}
            --m_numWritersWaiting;
        }
        m_lockType = LOCK_FOR_WRITE;
        ++m_numWriters;
        // Records the owner so later calls from this thread skip the wait.
        m_writersThread = thisThread;
    }

    public synchronized void unlockRead()
    {
        if (m_numReaders == 0)
            throw new RuntimeException("Trying to unlock a READ lock that is not locked.");
        --m_numReaders;
        //
        // If this is a recursive read, we don't touch our counters until
        // the count drops back to zero.
        //
        if (m_numReaders > 0) return;
        //
        // If the thread holds a write lock, we only unset the lock type
        // when we have unlocked all writes AND reads.
        //
        if (m_numReaders == 0 && m_numWriters == 0)
        {
            // Reached only when no reads or writes remain, so a nested read under a write does not
            // free the lock.
            m_lockType = NO_LOCK;
           
            if (m_numWritersWaiting != 0)
                notifyAll();
        }
    }

    public synchronized void unlockWrite()
    {
        if (m_numWriters == 0)
            throw new RuntimeException("Trying to unlock a WRITE lock that is not locked.");
        --m_numWriters;
        //
        // If this is a recursive write, we don't touch our counters until
        // the count drops back to zero.
        //
        if (m_numWriters > 0) return;
        if (m_numWriters == 0)
        {
            m_lockType = NO_LOCK;
            // Clearing the owner on the final unlock stops that thread from bypassing the wait
            // later.
            m_writersThread = null;
            notifyAll();
        }
        else
            throw new RuntimeException("Trying to unlock a lock that is not locked.");
    }

    /**
     * tryLock does not check the owning thread, so the write-lock holder gets false here where the
     * blocking calls would succeed.
     */
    public synchronized boolean tryLock(int lockType)
    {
        if (lockType == LOCK_FOR_READ)
        {
            if ((m_numWritersWaiting != 0) || (m_lockType == LOCK_FOR_WRITE))
                return false;
            m_lockType = LOCK_FOR_READ;
            ++m_numReaders;
            return true;
        }
        else if (lockType == LOCK_FOR_WRITE)
        {
            if (m_lockType == NO_LOCK)
            {
                m_lockType = LOCK_FOR_WRITE;
                ++m_numWriters;
                m_writersThread = Thread.currentThread();
                return true;
            }
            return false;
        }
        else
        {
            throw new RuntimeException("Bad lock type: " + lockType);
        }
    }
}
