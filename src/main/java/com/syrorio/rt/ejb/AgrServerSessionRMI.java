package com.syrorio.rt.ejb;

import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.util.AgVersionNumber;
import com.syrorio.rt.util.AgiRemoteDispatcher;
import com.syrorio.rt.util.AgiRemoteServer;
import com.syrorio.rt.util.AgiRemoteServerSessionList;
import com.syrorio.rt.util.AgiRemoteSession;
import com.syrorio.rt.util.AgiUser;
import com.syrorio.rt.util.AgiUserLogin;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgoUserLoginInfo;
import com.syrorio.rt.util.AgoVersionUnsupportedException;
import com.syrorio.rt.util.AgrServerSession;

import java.io.Serializable;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.ORB;

/**
 * ALA remote server access over RMI-IIOP. The server is found through the naming service at the
 * host and port given: the dispatcher bound there checks the version and chooses the server,
 * which hands out the session that business object calls go to.
 */
public class AgrServerSessionRMI extends AgrServerSession {
  /**
   * The name the dispatcher is bound under in the server's naming service.
   */
  public static final String DISPATCHER_NAME = "AgiRemoteDispatcher";

  /**
   * The naming service port when none is given: the one the ORB platforms start it on.
   */
  private static final int DEFAULT_NAMING_PORT = 54890;

  /**
   * Set by initialize; every other method expects initialize to have succeeded.
   */
  private AgiRemoteSession m_session;
  /**
   * The server's answer, asked once and then kept.
   */
  private String m_protocol;

  public AgrServerSessionRMI() {
  }

  /**
   * Connects to the server; the fourth argument is the connection timeout, not a port.
   */
  public void initialize(String hostName, int remotePort,
      AgiUserLogin loginHandler, int connectionTimeout,
      AgiRemoteServerSessionList sessList, String hostID)
      throws AgoApiException, AgoVersionUnsupportedException {
    // No extra properties are passed.
    initialize(hostName, remotePort, loginHandler, connectionTimeout, sessList,
      hostID, null);
  }

  /**
   * Connects to the server: an anonymous session, or the session of the user the login handler
   * gives. The session is then added to the list under the host id.
   */
  public void initialize(String hostName, int remotePort,
      AgiUserLogin loginHandler, int connectionTimeout,
      AgiRemoteServerSessionList sessList, String hostID, Hashtable props)
      throws AgoApiException, AgoVersionUnsupportedException {
    // -1 means no port was given: -1 gives 54890, while 2809 stays 2809.
    int namingPort = (remotePort == -1) ? DEFAULT_NAMING_PORT : remotePort;
    super.initialize(hostName, remotePort, loginHandler, namingPort, sessList,
      hostID);
    try {
      AgoOrbSingleton orbs = AgoOrbSingleton.getOrbSingleton();
      ORB orb = orbs.getOrb();
      // The dispatcher is looked up by a corbaname URL naming the naming service at host and port.
      AgiRemoteDispatcher dispatcher = (AgiRemoteDispatcher)PortableRemoteObject.narrow(
        orb.string_to_object(orbs.getCorbanameUrl(hostName, namingPort, DISPATCHER_NAME)),
        AgiRemoteDispatcher.class);
      // Checked first, so an unsupported version is reported before a server is chosen or a
      // session made.
      dispatcher.versionCheck(AgVersionNumber.CUR_VALUE);
      // chooseServer returns a string that the ORB turns into the server's object reference.
      AgiRemoteServer server = (AgiRemoteServer)PortableRemoteObject.narrow(
        orb.string_to_object(dispatcher.chooseServer()), AgiRemoteServer.class);

      Map map = server.getCsiv2RealmMap();
      // Only a non-null map replaces the ORB singleton's realm map. It is set before a session is
      // asked for.
      if (map != null)
        orbs.setLocalToCsiv2RealmMap(map);

      // No handler, or a handler returning null, gives an anonymous session.
      AgoUserLoginInfo info = (loginHandler == null) ? null
        : loginHandler.prompt(hostName, null, null, false);
      m_session = (info == null) ? server.getAnonymousSession(Locale.getDefault())
        : server.getSession(info, Locale.getDefault());
      // m_sessionID belongs to the superclass.
      m_sessionID = m_session.getId();
    } catch (AgoApiException ex) {
      throw ex;
    } catch (AgoVersionUnsupportedException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new AgoUnrecoverableSystemException(ex, "Cannot reach the server at "
        + hostName + ":" + namingPort);
    }

    // Added only once a session exists; a failure above leaves the list unchanged.
    if (sessList != null)
      sessList.addServerSession(hostID, this);
  }

  /**
   * Logs in the user the login handler gives.
   *
   * @return false when there is no handler or it gives no user name.
   */
  public boolean loginUser() throws AgoUnrecoverableSystemException,
      AgoSecurityException {
    AgoUserLoginInfo info = (m_loginHandler == null) ? null
      : m_loginHandler.prompt(m_hostName, null, null, false);
    // A null from the handler or an empty user name leaves the session as it was.
    if (info == null || "".equals(info.username))
      return false;
    try {
      m_session.loginUser(info);
    } catch (java.rmi.RemoteException ex) {
      throw new AgoUnrecoverableSystemException(ex, ex.getMessage());
    }
    return true;
  }

  /**
   * {@inheritDoc}
   */
  public void close() {
    try {
      // Any failure here, such as a gone server, is ignored so that super.close always runs.
      m_session.close();
    } catch (Exception ex) {
      // the server may be gone already
    } finally {
      super.close();
    }
  }

  /**
   * There is no heartbeat over RMI-IIOP: nothing to suspend.
   */
  public void suspend() {
  }

  /**
   * There is no heartbeat to restart; fails if the server no longer answers.
   */
  public void restart() throws AgoUnrecoverableSystemException {
    // isServerAlive does not use its flag here.
    if (!isServerAlive(false))
      throw new AgoUnrecoverableSystemException("The server at " + m_hostName
        + " does not answer");
  }

  public Serializable invokeBusinessObject(String busObjSpec) throws Exception {
    return invokeBusinessObject(busObjSpec, null, false);
  }

  public Serializable invokeBusinessObject(String busObjSpec,
      Serializable i_parmblock) throws Exception {
    return invokeBusinessObject(busObjSpec, i_parmblock, false);
  }

  /**
   * The server knows which business objects are data sources, so the query flag is not sent.
   */
  public Serializable invokeBusinessObject(String busObjSpec,
      Serializable i_parmblock, boolean c_query) throws Exception {
    return m_session.invokeBusinessObject(busObjSpec, i_parmblock);
  }

  public String getServerRemoteMethodProtocol() throws Exception {
    // Cached for the life of this object; later calls do not ask the server.
    if (m_protocol == null)
      m_protocol = m_session.getServerRemoteMethodProtocol();
    return m_protocol;
  }

  public int getServerNamingServicePort() throws Exception {
    return m_session.getServerNamingServicePort();
  }

  /**
   * Presentations are served over HTTP only.
   */
  public String[] getRunPresentationInfo(String business_object,
      String content_type, String file_name) throws Exception {
    throw new AgoUnrecoverableSystemException(
      "Presentation information is not available over RMI");
  }

  public Principal getRemoteUser() throws AgoUnrecoverableSystemException {
    // A new user per call. Its name and groups are read from the server on each call, not when it
    // is made.
    return new RemoteUser();
  }

  /**
   * Asks the session; any answer means the server is alive.
   */
  public boolean isServerAlive(boolean c_restart)
      throws AgoUnrecoverableSystemException {
    try {
      // Any exception, remote or other, counts as a dead server.
      m_session.getId();
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  public String getServerUUID() throws Exception {
    return m_session.getUUID();
  }

  /**
   * The user of the session, asked of the server on each call.
   */
  private class RemoteUser implements AgiUser {
    public String getName() {
      try {
        return m_session.getUserName();
      } catch (Exception ex) {
        // Also returned when the server cannot be asked.
        return "Anonymous";
      }
    }

    public Enumeration enumerateGroups() {
      try {
        // Group names come as one comma-separated string: "admin,users" gives admin, then users.
        // Spaces beside the commas are kept.
        return new StringTokenizer(m_session.getGroupNames(), ",");
      } catch (Exception ex) {
        // Null, not an empty enumeration, when the server cannot be asked.
        return null;
      }
    }

    public String toString() {
      return getName();
    }
  }
}
