package com.syrorio.rt.util;

import java.util.Enumeration;

/**
 * A list of AgrServerSession objects that pertain to a particular remote
 * container.
 *
 */
public interface AgiRemoteServerSessionList
{
    /**
     * Sessions are keyed by id. The same id is used to fetch and to remove them.
     */
    public void addServerSession( String id,
                                  AgrServerSession newSession );

    public AgrServerSession getServerSession( String id );

    public void removeServerSession( String id );

    /**
     * Enumerates the sessions currently held in this list.
     */
    public Enumeration getRemoteServerSessions();
}
