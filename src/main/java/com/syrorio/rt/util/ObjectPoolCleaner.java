/*
 * Runs as a background task that, every m_sleepMillis, asks the pool for its untouched objects,
 * disposes of each one, then calls registerUntouchedObjects before sleeping again.
 */
package com.syrorio.rt.util;

import java.util.LinkedList;

class ObjectPoolCleaner implements Runnable {

    private AgoGenericObjectPool m_pool;
    
    long m_sleepMillis;
    
    public ObjectPoolCleaner(AgoGenericObjectPool pool, long sleepMillis) {
        m_pool = pool;
        m_sleepMillis = sleepMillis;
    }
    
    public void
    run() {

        if (m_sleepMillis <= 0) {
            return; // if sleeptime is not positive we should stop immediately
        }
        while (true) {
            // Interrupts are ignored, so the loop keeps running; run returns only when the
            // interval is not positive.
            try {
                Thread.sleep(m_sleepMillis);
            } catch (InterruptedException ie) {
            }
            LinkedList unused = m_pool.getUntouchedObjects();
            int unusedCount = unused.size();
            for (int i = 0; i < unusedCount; i++) {
                m_pool.disposeOf(unused.removeFirst());
            }
            m_pool.registerUntouchedObjects();
        }
    }
}
