package com.syrorio.cachemgr.srv;

/*
 * Thread class that will shutdown the application.
 */

class shutdownThread extends java.lang.Thread
{
    private AgoRMICacheMgrSvr m_server;

    shutdownThread(AgoRMICacheMgrSvr server)
    {
        m_server = server;
    }

    public void run()
    {
        // cleanup ends with System.exit(0), so this thread never returns normally.
        m_server.cleanup();
    }
}
