/*
 * Lets many readers or one writer hold the lock at a time, tracked by counters and a current lock
 * type, all guarded by this object's monitor. Writers take priority: once any writer is waiting,
 * new readers block in lockForRead and fail in tryLock even while the lock is only read-held.
 * Interrupts during wait are swallowed and the thread keeps waiting, so a blocked caller cannot be
 * cancelled that way. Each lock call must be paired with the matching unlock, because unlocking
 * with a zero count throws a RuntimeException.
 */
package com.syrorio.rt.util;

public class ReadWriteLock
{
    public static final int NO_LOCK        = 0;
    public static final int LOCK_FOR_READ  = 1;
    public static final int LOCK_FOR_WRITE = 2;

    private int m_numReaders;
    private int m_numWriters;
    private int m_numWritersWaiting;
    private int m_lockType = NO_LOCK;

    public synchronized void lockForRead()
    {
        // A while loop, not an if, because notifyAll wakes every waiter and the condition must be
        // rechecked after each wakeup.
        while ((m_numWritersWaiting != 0) || (m_lockType == LOCK_FOR_WRITE))
        {
            try { wait(); } catch (InterruptedException ignore) {}
        }
        m_lockType = LOCK_FOR_READ;
        ++m_numReaders;
    }

    public synchronized void lockForWrite()
    {
        while (m_lockType != NO_LOCK)
        {
            // The waiting count is raised only around the wait, so readers see a pending writer
            // and hold back until it gets in.
            ++m_numWritersWaiting;
            try { wait(); } catch (InterruptedException ignore) {}
            --m_numWritersWaiting;
        }
        m_lockType = LOCK_FOR_WRITE;
        ++m_numWriters;
    }

    public synchronized void unlockRead()
    {
        if (m_numReaders == 0)
            throw new RuntimeException("Trying to unlock a READ lock that is not locked.");
        --m_numReaders;
        if (m_numReaders == 0)
        {
            m_lockType = NO_LOCK;
            // Only the last reader's release wakes waiters, and only when a writer is queued;
            // readers never block while the type is read, so none need waking here.
            if (m_numWritersWaiting != 0)
                notifyAll();
        }
    }

    public synchronized void unlockWrite()
    {
        if (m_numWriters == 0)
            throw new RuntimeException("Trying to unlock a WRITE lock that is not locked.");
        --m_numWriters;
        if (m_numWriters == 0)
        {
            m_lockType = NO_LOCK;
            // Wakes both queued writers and readers blocked behind the writer; whichever
            // reacquires the monitor first wins.
            notifyAll();
        }
        else
            throw new RuntimeException("Trying to unlock a lock that is not locked.");
    }

    /**
     * Never blocks: returns false where the matching lockFor call would wait, and throws for any
     * value other than LOCK_FOR_READ or LOCK_FOR_WRITE, including NO_LOCK.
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
