package com.syrorio.rt.util;

/**
 * This interface defines a routine for <code>ThreadTeamThread</code> objects
 * to process an asynchronous task.
 **/
public interface ThreadTeamTask {

    /**
     * This method must be implemented by implementations of this interface
     * to perform the task. If an exception occurs, it should be
     * simply thrown by the <code>doTask</code> method and it will
     * be caught and handled by the calling <code>ThreadTeamThread</code>.
     *
     * @param info Additional details about the task which is being processed.
     **/
    public void doTask(ThreadTeamInfo info) throws Exception;

    /**
     * Returns a <code>String</code> for display which indicates the type of
     * task
     * being processed. Used for debugging purposes only.
     *
     * @param info Additional details about the task which is being processed.
     **/
    public String getTaskName(ThreadTeamInfo info);

}
