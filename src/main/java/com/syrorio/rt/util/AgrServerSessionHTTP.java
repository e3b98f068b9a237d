package com.syrorio.rt.util;

import com.syrorio.orb.util.AgoOrbSingleton;

import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.security.Principal;
import java.util.Map;

/**
 * ALA remote server access using HTTP/S
 * This class is responsible for performing
 * connections to an ALA server, and for making business object calls.
 */
public class AgrServerSessionHTTP extends AgrServerSession {
  private ClientHeartbeat m_heartbeat;
  private boolean m_heartbeatRunning;
  private AgiUser m_user;
  private URL m_serverURL;
  private URL m_invokerURL;
  private String m_protocol = null;
  private String m_UUID;

  /**
   * Initialize a server session for ALA access.
   *
   * @param serverURL
   *          Base server URL.
   * @param loginHandler
   *          User authentication handler.
   * @param sessList
   *          The parent AgiRemoteServerSessionList instance that manages
   *          connections to other hosts.
   */
  public void initialize(URL serverURL, AgiUserLogin loginHandler,
    AgiRemoteServerSessionList sessList, String hostID)
    throws AgoApiException, AgoVersionUnsupportedException {

    // The base fields are filled from the URL first, with -1 marking the naming port unknown; the
    // version exchange below then replaces most of them. URL.getPort() is -1 when the URL has no
    // explicit port.
    initialize(serverURL.getHost(), serverURL.getPort(), loginHandler, -1,
      sessList, hostID);

    // Elements 1 to 4 of the reply hold the server URL, naming port, host and port; the URL
    // returned there, not the one passed in, is used from now on.
    Object versionInfo[] = AgoURLHelper.exchangeVersionInfo(serverURL);
    m_serverURL = (URL)versionInfo[1];
    m_serverNamePort = (Integer)versionInfo[2];
    m_serverHost = (String)versionInfo[3];
    m_serverPort = (Integer)versionInfo[4];
    m_sessionID = AgoURLHelper.getSessionID(m_serverURL);

    // The realm map goes to the process-wide ORB singleton, so it is shared beyond this session.
    Map map = AgoURLHelper.getCsiv2RealmMap(m_serverURL);
    if (map != null)
      AgoOrbSingleton.getOrbSingleton().setLocalToCsiv2RealmMap(map);

    // The invoker URL must exist before restart(), which creates the heartbeat for it.
    m_invokerURL = AGC.buildRelativeUrl(m_serverURL,
      AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Invoker",
      "SilverStream/Invoker"));

    restart();

    // The session is listed only after the heartbeat started; if restart() throws, it is never
    // added.
    if (sessList != null)
      sessList.addServerSession(hostID, this);
  }

  /**
   * Attempt to login the current user.
   *
   * @return true if the user could be authenticated, false otherwise.
   */
  public boolean loginUser() throws AgoUnrecoverableSystemException,
    AgoSecurityException {
    boolean loginOK = false;

    // The heartbeat is started first if it is not running, so login also works on a suspended
    // session.
    restartInternal();

    try {
      URL loginURL = AGC.buildRelativeUrl(m_serverURL,
        AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Login",
          "SilverStream/Login"));
      URLConnection urlConnection = loginURL.openConnection();
      urlConnection.connect();
      AgoURLHelper.checkForServerError(loginURL, urlConnection, null, null,
        26);
      loginOK = true;
    } catch (Exception ex) {
      // A login the user cancelled yields false instead of an exception; other failures keep their
      // type if unrecoverable or security errors and are otherwise wrapped.
      if (!userCancelled(ex)) {
        if (ex instanceof AgoUnrecoverableSystemException)
          throw (AgoUnrecoverableSystemException)ex;
        if (ex instanceof AgoSecurityException)
          throw (AgoSecurityException)ex;

        throw new AgoUnrecoverableSystemException(ex,
          UtilStrings.getIC(),
          UtilStrings.ERROR_LOGON_USER);
      }
    }
    return loginOK;
  }

  /**
   * {@inheritDoc}
   */
  public void close() {
    try {
      // Logout is sent only when a heartbeat exists; the finally block removes the session from
      // its list even if stopping or logout fails.
      if (m_heartbeat != null) {
        m_heartbeat.stop();
        m_heartbeat = null;
        m_heartbeatRunning = false;
        AgoURLHelper.logout(m_serverURL);
      }
    } catch (Exception ex) {
      // ignore the exception
    } finally {
      super.close();
    }
  }

  /**
   * Suspend this session (generally a heartbeat operation).
   */
  public void suspend() {
    // The heartbeat object is kept, so restart() resumes the same one.
    if (m_heartbeat != null) {
      m_heartbeat.stop();
      m_heartbeatRunning = false;
    }
  }

  /**
   * Restart this session (generally a heartbeat operation).
   *
   */
  public void restart() throws AgoUnrecoverableSystemException {
    if (m_heartbeat == null) {
      m_heartbeat = new ClientHeartbeat(m_invokerURL);
    }

    // Unlike restartInternal, this starts the heartbeat even if it already runs.
    m_heartbeat.startThrows();
    m_heartbeatRunning = true;
  }

  /**
   * Restart the HTTP heartbeat if it is not running.
   *
   * @exception AgoUnrecoverableSystemException
   *              Unable to restart heart beat
   */
  private void restartInternal() throws AgoUnrecoverableSystemException {
    if (m_heartbeat == null) {
      m_heartbeat = new ClientHeartbeat(m_invokerURL);
    }

    if (m_heartbeatRunning == false) {
      m_heartbeat.startThrows();
      m_heartbeatRunning = true;
    }
  }

  /**
   * Invoke the specified business object.
   *
   * @param p_namespec
   *          Business object specification.
   */
  public Serializable invokeBusinessObject(String p_namespec)
    throws java.lang.Exception {

    return invokeBusinessObject(p_namespec, null, false);
  }

  /**
   * Invoke the specified business object.
   *
   * @param p_namespec
   *          Business object specification.
   * @param i_parmblock
   *          Parameter block to pass to business object.
   */
  public Serializable invokeBusinessObject(String p_namespec,
    Serializable i_parmblock) throws java.lang.Exception {

    return invokeBusinessObject(p_namespec, i_parmblock, false);
  }

  /**
   * Invoke the specified business object.
   *
   * @param p_namespec
   *          Business object specification.
   * @param i_parmblock
   *          Parameter block to pass to business object.
   * @param p_queryMode
   *          query flag
   */
  public Serializable invokeBusinessObject(String p_namespec,
    Serializable i_parmblock, boolean p_queryMode) throws java.lang.Exception {

    // Each call resumes a suspended heartbeat before invoking.
    restartInternal();

    Serializable o_parmblock = null;

    o_parmblock = (Serializable)AgoURLHelper.doInvokeBusinessObject(
      m_invokerURL, p_namespec, i_parmblock, p_queryMode);

    // The server may return an Exception as the result; it is thrown here rather than returned.
    if (o_parmblock instanceof Exception) {
      throw (Exception)o_parmblock;
    }

    return o_parmblock;
  }

  /**
   * Returns the server URL
   * 
   * @return A URL
   */
  public URL getServerURL() {
    return (m_serverURL);
  }

  /**
   * Gets run-time presentation information.
   *
   * @return The presentation definition information
   * @throws Exception
   *           Header/body parsing or communications error
   */
  public String[] getRunPresentationInfo(String business_object,
    String content_type, String file_name) throws Exception {
    return (AgoURLHelper.getRunPresentationInfo(m_invokerURL, business_object,
      content_type, file_name));
  }

  /**
   * Return the remote access protocol of the server.
   * 
   * @return remote access protocol
   */
  public String getServerRemoteMethodProtocol() throws Exception {
    // Cached after the first lookup
    if (null == m_protocol) {
      m_protocol = AgoURLHelper.GetRemoteAccessProtocol(m_serverURL);
    }

    return m_protocol;
  }

  /**
   * Returns the naming service port used by the server specified.
   *
   * @return int containing the server name space port
   */
  public int getServerNamingServicePort() throws Exception {
    // -1 means unknown; the port is then looked up once and cached.
    if (m_serverNamePort == -1) {
      m_serverNamePort = AgoURLHelper.GetNamingServicePort(m_serverURL);
    }
    return m_serverNamePort;
  }

  /**
   * Returns the remote user as a Java Security principal.
   *
   * @return the remote user
   */
  public Principal getRemoteUser() throws AgoUnrecoverableSystemException {
    if (m_user == null) {
      m_user = new AgoHTTPUser(m_serverURL);
    }
    return m_user;
  }

  /**
   * Check if the remote server is alive.
   *
   * @return true (alive), false (dead)
   */
  public boolean isServerAlive(boolean p_restart)
    throws AgoUnrecoverableSystemException {

    if (p_restart) {
      restart();
    }

    // Without p_restart, this relies on initialize having created the heartbeat.
    return m_heartbeat.isServerAlive();
  }

  /**
   * Returns the server's globally unique identifier.
   *
   * @return The server's UUID.
   */
  public String getServerUUID() throws Exception {
    return AgoURLHelper.GetServerUUID(m_serverURL);
  }

  /**
   * This method returns true if the throwable, or any of its parents, is an
   * AgoLoginCancelledException or AgoLoginCancelledRuntimeException.
   */
  private boolean userCancelled(Throwable t) {
    Throwable throwable = t;

    while (throwable != null) {
      // Compare class names rather than using instanceof
      String classname = throwable.getClass().getName();

      // Only these exact classes count; subclasses of them do not match.
      if ("com.syrorio.shr.aghttp.AgoLoginCancelledException".equals(classname)
          || "com.syrorio.shr.aghttp.AgoLoginCancelledRuntimeException"
            .equals(classname)) {
        return true;
      }

      // continue if we have an AgiParentedException
      if (throwable instanceof AgiParentedException)
        throwable = ((AgiParentedException)throwable).getExceptionParent();
      else
        break;
    }

    // by default, user did not cancel
    return false;
  }

  /**
   * Disposes cleanly.
   */
  protected void finalize() {
    close();
  }
}
