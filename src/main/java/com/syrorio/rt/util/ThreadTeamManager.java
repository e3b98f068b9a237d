package com.syrorio.rt.util;

import java.util.ArrayList;
import java.util.List;

/**
 * This class manages a team of threads which process a list of 
 * tasks. The {@link ThreadTeamTask} interface provides the method which executes each
 * individual task, while the {@link ThreadTeamInfo} class provides additional information
 * for each task (for example, a database connection object). <br>
 *
 * An application creates an instance of this class, and then adds Tasks/Info pairs 
 * using the {@link #addTask} method. Each call to <code>addTask()</code> will cause
 * a new {@link ThreadTeamThread} object to be spawned if necessary. Once all the tasks
 * have been added, the {@link #waitForCompletion} method is called. This causes the 
 * current thread to block until all the tasks are complete. At that point any threads spawned
 * by the ThreadTeamManager are shutdown and the <code>waitForCompletion</code> method 
 * returns.<br>
 *
 * Exceptions that are thrown by individual <code>ThreadTeamTask</code> objects are reported
 * back to the ThreadTeamManager via the {@link #registerException} method. The method takes one
 * of two approaches to this. If the flag <code>COLLECT_ALL_EXCEPTIONS</code> is set, then 
 * all exceptions are added to a <code>List</code> which is accessible via the 
 * {@link #getExceptionList} method. If <code>STOP_ON_FIRST_EXCEPTION</code> is set
 * then the <code>waitForCompletion</code> method will return as soon 
 * as the first exception is thrown by any of the <code>ThreadTeamTask</code> objects.
 * The first exception which was generated can then be accessed via the {@link #getFirstException}
 * method. No further tasks (if any) will be executed when an exception occurs.  
 **/

public class ThreadTeamManager {

    // List which holds the tasks to be executed.
    private List m_tasks = null;

    // List which holds the information for each corresponding task.
    private List m_infos = null;

    // List holding references to each thread spawned by this ThreadTeamManager.
    private List m_threads = null;

    /**
     * Set only by waitForCompletion and cleared only by reset; while true, addTask and
     * hasMoreTasks throw IllegalStateException and getTaskInfoPair hands out no task.
     */
    private boolean m_shutdown = false;

    // Maximum number of threads to spawn. Defaults to DEFAULT_MAX_THREADS.
    static final int DEFAULT_MAX_THREADS = 2;
    private int m_maxThreads = DEFAULT_MAX_THREADS;

    /**
     * Indicates that the {@link #waitForCompletion} method 
     * should return when the first exception is thrown.
     **/
    public static final int STOP_ON_FIRST_EXCEPTION = 0;

    /**
     * Indicates that the {@link #waitForCompletion} method 
     * should process all of the tasks, even if exceptions are thrown.
     **/
    public static final int COLLECT_ALL_EXCEPTIONS = 1;

    /**
     * Any mode value other than COLLECT_ALL_EXCEPTIONS takes the single-exception path in
     * registerException.
     */
    private int m_mode = STOP_ON_FIRST_EXCEPTION;
    private Exception m_exception = null;
    private List m_exceptionList = null;

    private boolean m_debug = false;

    /**
     * Instantiates a ThreadTeamManager
     * with a specific exception handling mode. Defaults to a maximum 
     * of {@link #DEFAULT_MAX_THREADS} threads.
     *
     * @param mode The exception handling mode. Either {@link #STOP_ON_FIRST_EXCEPTION} 
     *             or {@link #COLLECT_ALL_EXCEPTIONS}.
     **/
    public ThreadTeamManager(int mode) {
        this.m_mode = mode;
        this.m_tasks = new ArrayList();
        this.m_infos = new ArrayList();
        this.m_threads = new ArrayList();
        this.m_exceptionList = new ArrayList();
        m_maxThreads = DEFAULT_MAX_THREADS;
    }

    /**
     * Instantiates a ThreadTeamManager
     * with a specific exeception handling mode. Also allows a maximum thread count to be
     * specified.
     *
     * @param mode The exception handling mode. Either {@link #STOP_ON_FIRST_EXCEPTION} 
     *             or {@link #COLLECT_ALL_EXCEPTIONS}.
     * @param maxThreads Maximum number of threads to spawn.
     **/
    public ThreadTeamManager(int mode, int maxThreads) {
        this.m_mode = mode;
        this.m_tasks = new ArrayList();
        this.m_infos = new ArrayList();
        this.m_threads = new ArrayList();
        this.m_exceptionList = new ArrayList();
        m_maxThreads = maxThreads;
    }

    /**
     * The method clears out all tasks in the <code>ThreadTeamManager</code>
     * so that it can be used again. This method should only be called
     * <b>after</b> a successful return from {@link #waitForCompletion}.
     **/
    public void reset()
    {
        // Reset is allowed only after waitForCompletion has set the shutdown flag, so a running
        // team is never cleared underneath its threads.
        if(!m_shutdown)
            throw new IllegalStateException();
            
        m_tasks = new ArrayList();
        m_infos = new ArrayList();
        m_threads = new ArrayList();
        m_exception = null;
        m_exceptionList = new ArrayList();
        m_shutdown = false;
    }
        
    public void setDebug(boolean debugon) {
        this.m_debug = debugon;
    }

    /** 
     * Adds a task to the list of tasks.
     * If all threads are active, and the maximum
     * number of threads has not been created,
     * a new thread is created.
     *
     * @param task The task to be processed.
     * @param info Additional information about the task.
     **/
    public synchronized void addTask(ThreadTeamTask task, ThreadTeamInfo info) {
        if(m_shutdown)
            throw new IllegalStateException();
            
        m_tasks.add(task);
        m_infos.add(info);

        ThreadTeamThread thread = null;
        // An idle thread is woken before any new thread is made, so threads are created only while
        // none is idle and fewer than m_maxThreads exist.
        int count = m_threads.size();
        for(int i = 0; i < count; i++) {
            thread = (ThreadTeamThread)(m_threads.get(i));
            if(thread.isIdle()) {
                // Waking one idle thread is enough because each thread keeps pulling tasks until
                // the queue is empty.
                thread.checkForNewTasks();
                return;
            }
        }

        // With m_maxThreads of zero or less no thread is ever started and waitForCompletion waits
        // with nothing to drain the queue.
        if(m_threads.size() < m_maxThreads) {
            thread = new ThreadTeamThread(this);
            thread.setDebug(m_debug);
            m_threads.add(thread);
            thread.start();
        }
    }

    /**
     * Returns the next task to be completed.
     **/
    public synchronized TaskInfoPair getTaskInfoPair() {
        if(m_shutdown) return null;
        if(m_tasks.isEmpty()) return null;

        // Tasks and infos are removed as a pair from the front, so the two lists stay aligned and
        // tasks run in the order they were added.
        ThreadTeamTask task = (ThreadTeamTask)(m_tasks.remove(0));
        ThreadTeamInfo info = (ThreadTeamInfo)(m_infos.remove(0));
        // Wakes waitForCompletion so it can recheck whether the queue is empty; this notify is on
        // the manager, not on any worker thread.
        notify();

        return new TaskInfoPair(task, info);
    }

    /**
     * Indicates whether there are any more tasks to process.
     **/
    public synchronized boolean hasMoreTasks() {
        if(m_shutdown) throw new IllegalStateException();
        return !(m_tasks.isEmpty());
    }

    /**
     * Blocks the current thread until all the tasks have been
     * completed. If an exception occurs, either <code>STOP_ON_FIRST_EXCEPTION</code> 
     * or <code>COLLECT_ALL_EXCEPTIONS</code> processing is done. Once all the threads
     * have been shutdown, this method returns.
     **/
    public void waitForCompletion() {
        if(m_shutdown) throw new IllegalStateException();

        if(m_debug) dp("ThreadTeamManager: In waitForCompletion()");

        synchronized(this) {
            // The loop ends once the queue is empty, which means every task has been taken, not
            // that every task has finished; the join calls below cover the running ones.
            while(hasMoreTasks()) {
                // In STOP_ON_FIRST_EXCEPTION mode a registered exception ends the wait with tasks
                // still queued; those tasks are never run because the shutdown flag makes
                // getTaskInfoPair hand out nothing.
                if(m_mode == STOP_ON_FIRST_EXCEPTION && m_exception != null)
                    break;
                        
                try {
                    // Woken by getTaskInfoPair after each task is taken and by registerException
                    // on the first exception.
                    wait();
                } catch(InterruptedException e) {}
            }
        }

        // Set before the threads are told to stop so no further task can be handed out while they
        // shut down.
        m_shutdown = true;

        int count = m_threads.size();
        ThreadTeamThread thread = null;
        for(int i = 0; i < count; i++) {
            thread = (ThreadTeamThread)(m_threads.get(i));
            if(m_debug) dp("ThreadTeamManager: Calling shutdown() on " + thread.getName());
            // All threads are signalled first and joined afterwards, so they stop in parallel
            // instead of one at a time.
            thread.shutdown();
        }

        count = m_threads.size();
        for(int i = 0; i < count; i++) {
            thread = (ThreadTeamThread)(m_threads.get(i));
            if(m_debug) dp("ThreadTeamManager: Calling join() on " + thread.getName());
            // Join waits for any task still inside doTask, so when this method returns no task is
            // running.
            try {thread.join();} catch(InterruptedException e){}
        }

    }

    /**
     * If the exception handling mode is <code>STOP_ON_FIRST_EXCEPTION</code>,
     * this method will return the first exception which occured, or null
     * if no exceptions are registered. If any other exception handling mode
     * is set, then this method throws a runtime exception.
     **/
    public Exception getFirstException() {
        if(m_mode != STOP_ON_FIRST_EXCEPTION)
            throw new IllegalStateException("Manager was created in multi-exception mode");
				
        return m_exception;
    }

    /**
     * If the exception handling mode is <code>COLLECT_ALL_EXCEPTIONS</code>, this
     * method returns the <code>List</code> containing all of the exceptions which
     * were thrown (if any). If any other exception mode is set, then this method
     * throws a runtime exception.
     **/
    public List getExceptionList() {
        if(m_mode != COLLECT_ALL_EXCEPTIONS)
            throw new IllegalStateException("Manager was created in single-exception mode");

        return m_exceptionList;
    }

    /** 
     * This method registers an exception which occured in a 
     * {@link ThreadTeamTask#doTask} method.
     **/
    public synchronized void registerException(Exception e) {
        // Only the first exception is kept; later ones in this mode are dropped without a notify.
        if(m_mode == STOP_ON_FIRST_EXCEPTION) {
            if(m_exception == null) {
                this.m_exception = e;
                notify();
            }
        } else {
            // Exceptions are appended in the order worker threads report them.
            m_exceptionList.add(e);
        }
    }

    private void dp(String msg) {
        System.out.println(msg);
    }
    
}
