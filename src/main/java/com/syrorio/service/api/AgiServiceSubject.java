package com.syrorio.service.api;

/** 
 * AgiServiceSubject is the primary interface to server implementations
 * that are to serve as NT services.  The only method promised by this
 * interface is the shutdown() method, which gives the <code>NtSvcShutdownCtrl</code>
 * class a means of shutting down the server.  Implementing servers
 * should ensure they fully conform to the contract described in the shutdown()
 * method documentation.
 * 
 * @see com.syrorio.service.srv.NtSvcShutdownCtrl */
public interface AgiServiceSubject 
{
	/** Exit code for a successful server exit. */
	public static final int exitOK = 0;
	/** Exit code for a server exit with a failure. */
    public static final int exitFailure = -1;
    
    /** NT services must implement a shutdown() method to allow for their
     * elegant termination.  This shutdown() method is called by the
     * <code>NtSvcShutdownCtrl</code> when the service is to be stopped.
     * The implementing server should perform proper termination duties
     * here.  These may include closing database connections, closing
     * documents, freeing memory, etc.
     */
    public void shutdown();
};
