package com.syrorio.rt.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * This is a straight-forward AgrRemoteServerSessionList implementation.
 */
public class AgrRemoteServerSessionList implements AgiRemoteServerSessionList {
  // Internal data
  private Hashtable m_sessions = new Hashtable(11);

  /**
   * addServerSession Add a session for a remote server.
   * 
   * @param hostId
   *          Host id of the remote server
   * @param session
   *          ALA server session. Must not be null.
   */
  public void addServerSession(String hostId, AgrServerSession session) {
    // Keys are lowercased on add, get and remove, so host ids match case-insensitively; a null
    // host id throws NullPointerException.
    m_sessions.put(hostId.toLowerCase(), session);
  }

  /**
   * getServerSession Returns the server session for a particular host.
   * 
   * @param hostId
   *          Host id of the remote server
   * @return ALA server session or NULL if not found
   */
  public AgrServerSession getServerSession(String hostId) {
    return (AgrServerSession) m_sessions.get(hostId.toLowerCase());
  }

  /**
   * removeServerSession Remove a server from the remote session list.
   * 
   * @param hostId
   *          Host id of the remote server
   */
  public void removeServerSession(String hostId) {
    m_sessions.remove(hostId.toLowerCase());
  }

  /**
   * getRemoteServerSessions Return an enumeration of the server sessions.
   * 
   * @return Enumeration of server sessions
   */
  public Enumeration getRemoteServerSessions() {
    return m_sessions.elements();
  }

  /**
   * Close this instance.
   */
  public void close() {
    if (m_sessions == null) {
      return;
    }
    // Each entry leaves the table before its session is closed, so a close() that calls back
    // removeServerSession on this list finds nothing to remove and the iteration is not disturbed.
    Iterator itr = m_sessions.values().iterator();
    AgrServerSession sess;
    while (itr.hasNext()) {
      sess = (AgrServerSession) itr.next();
      itr.remove();
      try {
        sess.close();
      } catch (Exception e) {
        // Ignore
      }
    }
    // A null table marks the list closed, so a second call, as from finalize, does nothing.
    m_sessions = null;
  }

  /**
   * Make sure we're disposed properly.
   */
  protected void finalize() {
    close();
  }
}
