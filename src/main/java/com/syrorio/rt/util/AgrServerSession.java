package com.syrorio.rt.util;

import java.io.Serializable;
import java.security.Principal;
import java.util.Hashtable;

/**
 * ALA remote server access. This class is responsible for performing
 * connections to an ALA server, and for making business object calls.
 */

public abstract class AgrServerSession {
  /**
   * The host name given at initialization.
   */

  protected String m_hostName;

  /**
   * The name of the server host to connect to.
   */

  protected String m_serverHost;

  /**
   * The port of the servers ALA environment.
   */

  protected int m_serverPort;

  /**
   * The port of the servers naming service.
   */

  protected int m_serverNamePort;

  /**
   * The session id of this server/client session.
   */

  protected String m_sessionID;

  /**
   * Login handler used to perform user identification.
   */

  protected AgiUserLogin m_loginHandler;

  /**
   * Manages the list of connections to remote hosts.
   */

  protected AgiRemoteServerSessionList m_sessList;

  /**
   * Host ID of remote host.
   */

  protected String m_hostID;

  /**
   * Internal constructor.
   */
  protected AgrServerSession() {
  }

  /**
   * Initialize an server session for ALA access.
   * 
   * @param hostName
   *          Host name of the server.
   * @param remotePort
   *          Remote server ALA server port number.
   * @param loginHandler
   *          User authentication handler.
   * @param remoteNamePort
   *          Remote server ALA naming service port number.
   * @param sessList
   *          The parent AgiRemoteServerSessionList instance that manages
   *          connections to other hosts.
   * @param hostID
   *          Host id under which this session is listed.
   */
  public void initialize(String hostName, int remotePort,
      AgiUserLogin loginHandler, int remoteNamePort,
      AgiRemoteServerSessionList sessList, String hostID)
      throws AgoApiException, AgoVersionUnsupportedException {
    // Host name and server host start equal; a subclass may later replace the server host while
    // the host name keeps the value given here.
    m_hostName = hostName;
    m_serverHost = hostName;
    m_serverPort = remotePort;
    // The HTTP subclass passes -1 here to mean the naming port is not yet known.
    m_serverNamePort = remoteNamePort;
    // No session id exists until a subclass obtains one; getSessionId returns null until then.
    m_sessionID = null;
    m_loginHandler = loginHandler;
    // The list and host id are kept only so close() can remove this session; this method does not
    // add it to the list.
    m_sessList = sessList;
    m_hostID = hostID;
  }

  /**
   * Initialize a server session with additional properties. This base
   * implementation does nothing.
   */
  public void initialize(String hostName, int remotePort,
      AgiUserLogin loginHandler, int remoteNamePort,
      AgiRemoteServerSessionList sessList, String hostID, Hashtable props)
      throws AgoApiException, AgoVersionUnsupportedException {
  }

  /**
   * Attempt to login the current user.
   * 
   * @return true if the user could be authenticated, false otherwise.
   */
  public abstract boolean loginUser() throws AgoUnrecoverableSystemException,
      AgoSecurityException;

  /**
   * Close this ALA session. Also removes this session from the session list.
   */
  public void close() {
    // A null list means the session was never listed. Only the list entry is removed here; the
    // HTTP subclass stops its heartbeat first and calls this last.
    if (m_sessList != null) {
      m_sessList.removeServerSession(m_hostID);
    }
  }

  /**
   * Suspend this session (generally a heartbeat operation).
   */
  public abstract void suspend();

  /**
   * Restart this session (generally a heartbeat operation).
   * 
   */
  public abstract void restart() throws AgoUnrecoverableSystemException;

  /**
   * Invoke the specified business object.
   * 
   * @param busObjSpec
   *          Business object specification.
   */
  public abstract Serializable invokeBusinessObject(String busObjSpec)
      throws java.lang.Exception;

  /**
   * Invoke the specified business object.
   * 
   * @param busObjSpec
   *          Business object specification.
   * @param i_parmblock
   *          Parameter block to pass to business object.
   */
  public abstract Serializable invokeBusinessObject(String busObjSpec,
      Serializable i_parmblock) throws java.lang.Exception;

  /**
   * Invoke the specified business object.
   * 
   * @param busObjSpec
   *          Business object specification.
   * @param i_parmblock
   *          Parameter block to pass to business object.
   * @param c_query
   *          Is this a query operation?
   */
  public abstract Serializable invokeBusinessObject(String busObjSpec,
      Serializable i_parmblock, boolean c_query) throws java.lang.Exception;

  /**
   * Returns the server session ID being used by this session.
   */
  public String getSessionId() {
    return m_sessionID;
  }

  /**
   * Returns the host name given at initialization.
   */
  public String getHostName() {
    // Unlike getServerHostName, this keeps the name passed to initialize.
    return m_hostName;
  }

  /**
   * Returns the server host name.
   * 
   * @return A String containing the host name
   */
  public String getServerHostName() {
    return m_serverHost;
  }

  /**
   * Returns the server port number.
   * 
   * @return An int containing the port number
   */
  public int getServerPort() {
    return m_serverPort;
  }

  /**
   * Returns the remote method protocol used by the server.
   */
  public abstract String getServerRemoteMethodProtocol() throws Exception;

  /**
   * Returns the naming service port used by the server specified.
   * 
   * @return int containing the server name space port
   */
  public int getServerNamingServicePort() throws Exception {
    // Returns the value given at initialization; subclasses may look it up when it is -1.
    return m_serverNamePort;
  }

  /**
   * Gets run-time presentation information.
   * 
   * @return The presentation definition information
   * @throws Exception
   *           Header/body parsing or communications error
   */
  public abstract String[] getRunPresentationInfo(String business_object,
      String content_type, String file_name) throws Exception;

  /**
   * Returns the remote user as a Java Security principal.
   * 
   * @return the remote user
   */
  public abstract Principal getRemoteUser()
      throws AgoUnrecoverableSystemException;

  /**
   * Check if the remote server is alive.
   * 
   * @return true (alive), false (dead)
   */
  public abstract boolean isServerAlive(boolean c_restart)
      throws AgoUnrecoverableSystemException;

  /**
   * Retrieves the server's globally unique identifier.
   * 
   * @return The UUID of the server.
   */
  public abstract String getServerUUID() throws Exception;

  /**
   * Returns the AgiUserLogin instance used for authenticating the remote
   * session.
   * 
   * @return AgiUserLogin instance
   */
  public AgiUserLogin getLoginHandler() {
    return m_loginHandler;
  }

  /**
   * Sets the AgiUserLogin instance used for authenticating the remote session.
   * 
   * @param loginHandler
   *          AgiUserLogin instance
   */
  public void setLoginHandler(AgiUserLogin loginHandler) {
    // Replacing the handler does not log in again; it only changes the stored reference.
    m_loginHandler = loginHandler;
  }
}
