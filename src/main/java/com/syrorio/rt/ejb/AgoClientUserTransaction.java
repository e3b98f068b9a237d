package com.syrorio.rt.ejb;

/**
 * The client side of a server's user transaction, as AgInitCtx returns it from a lookup: the
 * remote transaction with the server's host, naming port and the session it belongs to.
 */
public class AgoClientUserTransaction
{
    private AgiRemoteUserTransaction m_remote;
    private String m_host;
    private int m_namingPort;
    private String m_sessionId;

    public AgoClientUserTransaction(AgiRemoteUserTransaction remote, String host, int namingPort,
                                    String sessionId)
    {
        m_remote = remote;
        m_host = host;
        m_namingPort = namingPort;
        m_sessionId = sessionId;
    }
}
