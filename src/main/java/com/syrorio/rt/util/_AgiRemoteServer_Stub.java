/*
 * Acts as the client-side RMI-IIOP proxy for the AgiRemoteServer interface. Every method first
 * checks whether the target servant lives in this ORB. If _servant_preinvoke hands back a servant,
 * the method calls it directly, copying arguments, results and exceptions with Util.copyObject(s)
 * to keep by-value call semantics, and _servant_postinvoke runs in finally. Otherwise it marshals
 * the arguments with _request, sends them with _invoke and reads the typed reply. Declared user
 * exceptions are mapped by repository ID, a RemarshalException retries the call, and CORBA
 * SystemException becomes RemoteException. The static Class fields are lazy caches shared by all
 * methods and filled through classForName.
 */
package com.syrorio.rt.util;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.util.Locale;
import java.util.Map;

import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA_2_3.portable.InputStream;
import org.omg.CORBA_2_3.portable.OutputStream;

public class _AgiRemoteServer_Stub extends Stub implements AgiRemoteServer {
    /**
     * Repository IDs returned by _ids; the ORB matches them against the remote object's type, and
     * only the AgiRemoteServer interface itself is listed.
     */
    private static final String[] ids = new String[] {
        "RMI:com.syrorio.rt.util.AgiRemoteServer:0000000000000000", 
    };
    public String[] _ids() { return ids; }
    /**
     * Each field stays null until the first ternary expression that needs it calls classForName,
     * and after that the cached Class is reused. Nothing synchronizes the fill, so two threads may
     * each load the same class, but both store the same result.
     */
    static Class agiRemoteServerClass, stringClass, agoUserLoginInfoClass, localeClass, agiRemoteSessionClass, agoApiExceptionClass, agVersionNumberClass, agoVersionUnsupportedExceptionClass, mapClass;
    
    /**
     * The operation name "_get_namespaceURL" follows the RMI-IIOP mapping of a getter to an IDL
     * attribute read, so the remote side dispatches it as the namespaceURL attribute, not as a
     * method named getNamespaceURL.
     */
    public String getNamespaceURL() throws RemoteException {
        // Util.isLocal only says the object may be colocated; _servant_preinvoke can still return
        // null, and then control falls through to the remote path below.
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("_get_namespaceURL", agiRemoteServerClass == null ? agiRemoteServerClass = classForName("com.syrorio.rt.util.AgiRemoteServer") : agiRemoteServerClass);
            if (so != null) {
                try {
                    return ((AgiRemoteServer)so.servant).getNamespaceURL();
                } catch (Throwable throwable) {
                    // The throwable is copied before wrapping so the caller never receives the
                    // servant's own instance. With no user exception declared, every throwable
                    // goes through wrapException.
                    throwable = (Throwable)Util.copyObject(throwable, _orb());
                    throw Util.wrapException(throwable);
                } finally {
                    // Pairs each successful _servant_preinvoke with a release, even when the
                    // servant throws.
                    _servant_postinvoke(so);
                }
            }
        }

        // Declared outside the inner try so the finally block can release whichever reply stream
        // is current, the normal reply or the one taken from an ApplicationException.
        InputStream  in = null;
        try {
            try {
            // The true argument marks the request as expecting a response, which _invoke then
            // returns as the reply stream.
            OutputStream out = (OutputStream)_request("_get_namespaceURL", true);
            in = (InputStream) _invoke(out);
            Object object;
            // A String result travels as a boxed value type, so it is read with read_value and the
            // cached String class, not with a primitive string read.
            object = in.read_value((stringClass == null ? stringClass=classForName("java.lang.String") : stringClass));
            return (String) object;
            } catch (ApplicationException e) {
                in  = (InputStream)e.getInputStream();
                String id = e.getId();
                // The exception body begins with its repository ID, so this read moves the stream
                // past it. No user exception is declared here, so any ID ends as
                // UnexpectedException.
                in.read_string();
                throw new UnexpectedException(id);
            } catch (RemarshalException e) {
                // The ORB asks for the request to be sent again, for example after a forward.
                // Recursing repeats the whole call, including the local check.
                return getNamespaceURL();
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            // Util.mapSystemException turns CORBA system exceptions into RemoteException types;
            // for example, OBJECT_NOT_EXIST becomes NoSuchObjectException.
            throw Util.mapSystemException(ex);
        }
    }

    public AgiRemoteSession getSession(AgoUserLoginInfo info, Locale locale) throws AgoApiException, RemoteException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("getSession", agiRemoteServerClass == null ? agiRemoteServerClass = classForName("com.syrorio.rt.util.AgiRemoteServer") : agiRemoteServerClass);
            if (so != null) {
                try {
                    Object _org_omg_boxedRMI_seq0[] = new Object[2];
                    _org_omg_boxedRMI_seq0[0] = info;
                    _org_omg_boxedRMI_seq0[1] = locale;
                    // Both arguments are copied in one copyObjects pass, so if info and locale
                    // shared an object, their copies share it too, as they would after real
                    // marshalling.
                    _org_omg_boxedRMI_seq0 = (Object[])Util.copyObjects(_org_omg_boxedRMI_seq0, _orb());
                    info = (AgoUserLoginInfo)_org_omg_boxedRMI_seq0[0];
                    locale = (Locale)_org_omg_boxedRMI_seq0[1];
                    return (AgiRemoteSession)Util.copyObject(((AgiRemoteServer)so.servant).getSession(info, locale), _orb());
                } catch (Throwable t) {
                    t = (Throwable)Util.copyObject(t, _orb());
                    // Only the declared AgoApiException is rethrown as is. Any other throwable,
                    // including checked exceptions the interface does not declare, goes to
                    // wrapException.
                    if (t instanceof AgoApiException) {
                        throw (AgoApiException) t;
                    } else {
                        throw Util.wrapException(t);
                    }
                } finally {
                    _servant_postinvoke(so);
                }
            }
        }

        InputStream  in = null;
        try {
            try {
            OutputStream out = (OutputStream)_request("getSession", true);
            // Arguments are written in declared order, info then locale, and the receiving side
            // reads them in that order; swapping these writes would misalign unmarshalling.
            out.write_value(info, (agoUserLoginInfoClass==null ? agoUserLoginInfoClass=classForName("com.syrorio.rt.util.AgoUserLoginInfo") : agoUserLoginInfoClass));
            out.write_value(locale, (localeClass==null ? localeClass=classForName("java.util.Locale") : localeClass));
            in = (InputStream) _invoke(out);
            Object object;
            // read_Object, not read_value, because the session comes back as a remote reference:
            // the caller gets a stub to a remote session, not a serialized copy of its state.
            object = in.read_Object((agiRemoteSessionClass == null ? agiRemoteSessionClass=classForName("com.syrorio.rt.util.AgiRemoteSession") : agiRemoteSessionClass));
            return (AgiRemoteSession) object;
            } catch (ApplicationException e) {
                in  = (InputStream)e.getInputStream();
                String id = e.getId();
                in.read_string();
                // The ID is compared as an exact string. A reply carrying this ID has its state
                // read as an AgoApiException value and thrown typed; any other ID, such as an
                // undeclared server exception, ends as UnexpectedException(id).
                if(id.equals("IDL:com/syrorio/rt/util/AgoApiEx:1.0")) {
                throw (AgoApiException) in.read_value((agoApiExceptionClass==null ? agoApiExceptionClass=classForName("com.syrorio.rt.util.AgoApiException") : agoApiExceptionClass));
                } else {
                    throw new UnexpectedException(id);
                }
            } catch (RemarshalException e) {
                // The retry passes the same arguments this call was given.
                return getSession(info, locale);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    public AgVersionNumber versionCheck(AgVersionNumber number) throws AgoVersionUnsupportedException, RemoteException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("versionCheck", agiRemoteServerClass == null ? agiRemoteServerClass = classForName("com.syrorio.rt.util.AgiRemoteServer") : agiRemoteServerClass);
            if (so != null) {
                try {
                    AgiRemoteServer servant = (AgiRemoteServer)so.servant;
                    // The argument is copied before the servant runs and the result after, so
                    // changes the servant makes to number, or later changes to the returned
                    // object, never reach the caller's own instances.
                    number = (AgVersionNumber)Util.copyObject(number, _orb());
                    AgVersionNumber retVal = servant.versionCheck(number);
                    retVal = (AgVersionNumber)Util.copyObject(retVal, _orb());
                    return retVal;
                } catch (Throwable t) {
                    t = (Throwable)Util.copyObject(t, _orb());
                    if (t instanceof AgoVersionUnsupportedException) {
                        throw (AgoVersionUnsupportedException) t;
                    } else {
                        throw Util.wrapException(t);
                    }
                } finally {
                    _servant_postinvoke(so);
                }
            }
        }

        InputStream  in = null;
        try {
            try {
            OutputStream out = (OutputStream)_request("versionCheck", true);
            out.write_value(number, (agVersionNumberClass==null ? agVersionNumberClass=classForName("com.syrorio.rt.util.AgVersionNumber") : agVersionNumberClass));
            in = (InputStream) _invoke(out);
            Object object;
            // The same cached class serves both writing the argument and reading the result, since
            // the operation takes and returns AgVersionNumber.
            object = in.read_value((agVersionNumberClass == null ? agVersionNumberClass=classForName("com.syrorio.rt.util.AgVersionNumber") : agVersionNumberClass));
            return (AgVersionNumber) object;
            } catch (ApplicationException e) {
                in  = (InputStream)e.getInputStream();
                String id = e.getId();
                in.read_string();
                // Only the version-unsupported exception is declared here. An AgoApiEx ID, which
                // other methods accept, would end as UnexpectedException.
                if(id.equals("IDL:com/syrorio/rt/util/AgoVersionUnsupportedEx:1.0")) {
                throw (AgoVersionUnsupportedException) in.read_value((agoVersionUnsupportedExceptionClass==null ? agoVersionUnsupportedExceptionClass=classForName("com.syrorio.rt.util.AgoVersionUnsupportedException") : agoVersionUnsupportedExceptionClass));
                } else {
                    throw new UnexpectedException(id);
                }
            } catch (RemarshalException e) {
                return versionCheck(number);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    public AgiRemoteSession getAnonymousSession(Locale locale) throws AgoApiException, RemoteException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("getAnonymousSession", agiRemoteServerClass == null ? agiRemoteServerClass = classForName("com.syrorio.rt.util.AgiRemoteServer") : agiRemoteServerClass);
            if (so != null) {
                try {
                    // With a single argument, copyObject is enough; there is no aliasing between
                    // arguments to preserve.
                    locale = (Locale)Util.copyObject(locale, _orb());
                    AgiRemoteSession retVal = ((AgiRemoteServer)so.servant).getAnonymousSession(locale);
                    retVal = (AgiRemoteSession)Util.copyObject(retVal, _orb());
                    return retVal;
                } catch (Throwable t) {
                    t = (Throwable)Util.copyObject(t, _orb());
                    if (t instanceof AgoApiException) {
                        throw (AgoApiException) t;
                    } else {
                        throw Util.wrapException(t);
                    }
                } finally {
                    _servant_postinvoke(so);
                }
            }
        }

        InputStream  in = null;
        try {
            try {
            OutputStream out = (OutputStream)_request("getAnonymousSession", true);
            out.write_value(locale, (localeClass==null ? localeClass=classForName("java.util.Locale") : localeClass));
            in = (InputStream) _invoke(out);
            Object object;
            object = in.read_Object((agiRemoteSessionClass == null ? agiRemoteSessionClass=classForName("com.syrorio.rt.util.AgiRemoteSession") : agiRemoteSessionClass));
            return (AgiRemoteSession) object;
            } catch (ApplicationException e) {
                in  = (InputStream)e.getInputStream();
                String id = e.getId();
                in.read_string();
                if(id.equals("IDL:com/syrorio/rt/util/AgoApiEx:1.0")) {
                throw (AgoApiException) in.read_value((agoApiExceptionClass==null ? agoApiExceptionClass=classForName("com.syrorio.rt.util.AgoApiException") : agoApiExceptionClass));
                } else {
                    throw new UnexpectedException(id);
                }
            } catch (RemarshalException e) {
                return getAnonymousSession(locale);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    public boolean verifyClientCredentials(String user, String password, Locale locale) throws AgoApiException, RemoteException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("verifyClientCredentials", agiRemoteServerClass == null ? agiRemoteServerClass = classForName("com.syrorio.rt.util.AgiRemoteServer") : agiRemoteServerClass);
            if (so != null) {
                try {
                    Object _org_omg_boxedRMI_seq0[] = new Object[3];
                    _org_omg_boxedRMI_seq0[0] = user;
                    _org_omg_boxedRMI_seq0[1] = password;
                    _org_omg_boxedRMI_seq0[2] = locale;
                    // All three arguments are copied together, so user, password and locale keep
                    // any shared references among them.
                    _org_omg_boxedRMI_seq0 = (Object[])Util.copyObjects(_org_omg_boxedRMI_seq0, _orb());
                    user = (String)_org_omg_boxedRMI_seq0[0];
                    password = (String)_org_omg_boxedRMI_seq0[1];
                    locale = (Locale)_org_omg_boxedRMI_seq0[2];
                    // The boolean result is a primitive and needs no copy.
                    return ((AgiRemoteServer)so.servant).verifyClientCredentials(user, password, locale);
                } catch (Throwable t) {
                    t = (Throwable)Util.copyObject(t, _orb());
                    if (t instanceof AgoApiException) {
                        throw (AgoApiException) t;
                    } else {
                        throw Util.wrapException(t);
                    }
                } finally {
                    _servant_postinvoke(so);
                }
            }
        }

        InputStream  in = null;
        try {
            try {
            OutputStream out = (OutputStream)_request("verifyClientCredentials", true);
            // Each String argument is written as a boxed value with the cached String class. The
            // order user, password, locale must match the order in which the server reads them.
            out.write_value(user, (stringClass==null ? stringClass=classForName("java.lang.String") : stringClass));
            out.write_value(password, (stringClass==null ? stringClass=classForName("java.lang.String") : stringClass));
            out.write_value(locale, (localeClass==null ? localeClass=classForName("java.util.Locale") : localeClass));
            in = (InputStream) _invoke(out);
            boolean retVal;
            // A primitive boolean result is read directly and needs no class lookup.
            retVal = in.read_boolean();
            return retVal;
            } catch (ApplicationException e) {
                in  = (InputStream)e.getInputStream();
                String id = e.getId();
                in.read_string();
                if(id.equals("IDL:com/syrorio/rt/util/AgoApiEx:1.0")) {
                throw (AgoApiException) in.read_value((agoApiExceptionClass==null ? agoApiExceptionClass=classForName("com.syrorio.rt.util.AgoApiException") : agoApiExceptionClass));
                } else {
                    throw new UnexpectedException(id);
                }
            } catch (RemarshalException e) {
                return verifyClientCredentials(user, password, locale);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    public Map getCsiv2RealmMap() throws RemoteException {
        if (Util.isLocal(this)) {
            // The operation name "_get_csiv2RealmMap" follows the same attribute-getter mapping as
            // getNamespaceURL, with property name csiv2RealmMap.
            ServantObject so = _servant_preinvoke("_get_csiv2RealmMap", agiRemoteServerClass == null ? agiRemoteServerClass = classForName("com.syrorio.rt.util.AgiRemoteServer") : agiRemoteServerClass);
            if (so != null) {
                try {
                    AgiRemoteServer servant = (AgiRemoteServer)so.servant;
                    Map retVal = servant.getCsiv2RealmMap();
                    // The map is copied so the caller cannot alter the servant's map, and the
                    // servant cannot alter the one returned.
                    retVal = (Map)Util.copyObject(retVal, _orb());
                    return retVal;
                } catch (Throwable throwable) {
                    throwable = (Throwable)Util.copyObject(throwable, _orb());
                    throw Util.wrapException(throwable);
                } finally {
                    _servant_postinvoke(so);
                }
            }
        }

        InputStream  in = null;
        try {
            try {
            OutputStream out = (OutputStream)_request("_get_csiv2RealmMap", true);
            in = (InputStream) _invoke(out);
            Object object;
            // The Map interface is passed as the expected type; the concrete map class comes from
            // the value type information in the reply stream.
            object = in.read_value((mapClass == null ? mapClass=classForName("java.util.Map") : mapClass));
            return (Map) object;
            } catch (ApplicationException e) {
                in  = (InputStream)e.getInputStream();
                String id = e.getId();
                in.read_string();
                throw new UnexpectedException(id);
            } catch (RemarshalException e) {
                return getCsiv2RealmMap();
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so the ternary caching
     * expressions need no try block. A missing class then surfaces as an Error at first use,
     * carrying the original message.
     */
    static Class classForName(String clName) {
        try {
            return Class.forName(clName);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
