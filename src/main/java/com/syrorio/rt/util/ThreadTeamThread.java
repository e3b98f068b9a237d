package com.syrorio.rt.util;

/** This thread class interacts with a ThreadTeamManager to process 
  * generic tasks.
  * Generally, this class should only be used through
  * the ThreadTeamManager class.
  **/

public class ThreadTeamThread extends Thread {
    private ThreadTeamManager m_manager = null;
    private boolean m_shutdown = false;
    /**
     * True only while the thread is blocked in wait(); read by the manager under this thread's
     * lock through isIdle.
     */
    private boolean m_idle = false;
    /**
     * Records a checkForNewTasks call that came while the thread was not waiting, so the next
     * empty poll loops again instead of sleeping.
     */
    private boolean m_notifyPending = false;
    private boolean m_debug = false;
    private int m_taskCount = 0;

    /**
     * Instantiates a team thread.
     * @param manager The ThreadTeamManager from which this thread
     *        gets the tasks to process.
     **/
    public ThreadTeamThread(ThreadTeamManager manager) {
        m_manager = manager;
    }

    void setDebug(boolean debugon) {
        m_debug = debugon;
    }

    /**
     * This method should only be invoked on this Thread by
     * using the <code>start</code> method from the base Thread class. 
     * It continually
     * retrieves task/info pairs from the <code>ThreadTeamManager</code> and
     * processes them using the <code>doTask</code> method in <code>ThreadTeamTask</code>.
     * Note that if the <code>ThreadTeamManager</code> has no tasks, then
     * this method blocks until there are tasks available, or until it is shutdown
     * by the calling <code>ThreadTeamManager</code>.
     **/
    public void run() {

        // The shutdown flag is read without holding the lock, so a thread busy in doTask finishes
        // that task before it sees the flag.
        while(!m_shutdown) {
            // Ask the manager for something to do.
            TaskInfoPair taskInfoPair = m_manager.getTaskInfoPair();
            if(taskInfoPair == null) {
                // If nothing is found, wait for notification
                // from the ThreadTeamManager that something has been added.
                synchronized(this) {
                    // A pending notify means tasks may have been added between the empty poll and
                    // this point, so the thread polls again instead of waiting; a shutdown that came
                    // in that gap ends the loop.
                    if(m_notifyPending || m_shutdown) {
                        m_notifyPending = false;
                    } else {
                        try {
                            if(m_debug) dp(this.getThreadName() + ": No tasks to do. Waiting...");
                            m_idle = true;
                            // Woken by checkForNewTasks or shutdown, both of which notify on this
                            // thread object.
                            wait();
                            m_idle = false;
                            if(m_debug) dp(this.getThreadName() + ": Waking up...");
                        } catch(InterruptedException e) {
                            m_idle = false;
                            if(m_debug) dp(this.getThreadName() + ": Waking up...");
                        }
                    }
                }
            } else {
                // There is a task waiting, so process it.
                doTaskInternal(taskInfoPair);
            }
        }

        if(m_debug) dp(this.getThreadName() + ": Shutting down. We processed " + m_taskCount + " tasks.");
    }

    // Used to determine whether this thread is idle.
    synchronized boolean isIdle() {
        return m_idle;
    }

    // Used by the ThreadTeamManager to indicate that
    // new tasks have been added. This gets called after
    // the ThreadTeamManager has made a call
    // to isIdle() and found that this thread was idle.
    // Note that is the thread is not idle, we store the 
    // fact that a notify() call is necessary. This prevents
    // the case where the ThreadTeamManager checks for 
    // idleness and finds that a Thread is not idle, but
    // this Thread was actually just in the process of waking
    // up. If the notify() call is made, it is not delivered
    // to "this" thread which is still trying to wake up.
    // So, we need to store the fact that a notify was 
    // done, so that our thread knows to check for more 
    // tasks before calling wait().
    synchronized void checkForNewTasks() {
        // Wake up any wait that's ongoing.
        notify();

        if(!m_idle) {
            // If this thread was not idle, we need to store the
            // fact that the notify call was made so our thread
            // knows not to wait. This deals with the case where
            // "this" thread was in the process of waking up
            // while the ThreadTeamManager added new tasks. We
            // need to make sure "this" thread is queried to
            // get its next task.
            m_notifyPending = true;
        } 
    }

    // Signals this thread that it should shutdown. This will also wake up
    // this thread from its sleeping state if it is idle.
    synchronized void shutdown() {
        m_shutdown = true;
        notify();
    }

    // This call processes the current task/info pair, and deals with any exceptions
    // occuring by notifying the ThreadTeamManager.
    private final void doTaskInternal(TaskInfoPair taskInfoPair) {
        ThreadTeamTask task = taskInfoPair.getTask();
        ThreadTeamInfo info = taskInfoPair.getInfo();
        if(m_debug) dp(this.getThreadName() + ": Beginning task " + task.getTaskName(info));

        try {
            task.doTask(info);
        } catch(Exception e) {
            // The exception is reported and the thread carries on; whether further tasks run
            // depends on the manager's mode.
            m_manager.registerException(e);
        }

        // Counts tasks whether or not doTask threw.
        m_taskCount++;
        if(m_debug) dp(this.getThreadName() + ": Completed task " + task.getTaskName(info));
    }

    private String getThreadName() {
        return Thread.currentThread().getName();
    }

    private void dp(String msg) {
        System.out.println(msg);
    }
    
}
