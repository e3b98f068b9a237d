/*
 * Client-side proxy for AgiRemoteSession over RMI-IIOP. Each method first checks whether the
 * servant is in the same process. If so, it calls the servant directly between _servant_preinvoke
 * and _servant_postinvoke, copying object arguments, object results and exceptions through the
 * ORB. Otherwise it marshals a request under an operation name (property getters use a _get_
 * prefix), invokes it, and reads the reply using the Class objects loaded once in the static
 * initializer. Reply ids of declared application exceptions are matched and rethrown, a
 * RemarshalException retries the same method, and CORBA SystemExceptions are mapped to
 * RemoteException types.
 */
package com.syrorio.rt.util;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.util.Locale;

import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA_2_3.portable.InputStream;
import org.omg.CORBA_2_3.portable.OutputStream;

public class _AgiRemoteSession_Stub extends Stub implements AgiRemoteSession {

    /**
     * Class objects shared by all methods: they are the expected types for read_value and
     * write_value, and agiRemoteSessionClass is the type passed to _servant_preinvoke. They are
     * resolved eagerly, so a missing class fails before any call is made.
     */
    static Class agiRemoteSessionClass;
    static Class stringClass;
    static Class exceptionClass;
    static Class agoUserLoginInfoClass;
    static Class agoUnrecoverableSystemExceptionClass;
    static Class agoSecurityExceptionClass;
    static Class localeClass;
    static  {
                // classForName turns a ClassNotFoundException into NoClassDefFoundError, so if any
                // of these seven types cannot be loaded, initialization of the whole stub class
                // fails and no method can run.
                agiRemoteSessionClass = _AgiRemoteSession_Stub.classForName("com.syrorio.rt.util.AgiRemoteSession");
                stringClass = _AgiRemoteSession_Stub.classForName("java.lang.String");
                exceptionClass = _AgiRemoteSession_Stub.classForName("java.lang.Exception");
                agoUserLoginInfoClass = _AgiRemoteSession_Stub.classForName("com.syrorio.rt.util.AgoUserLoginInfo");
                agoUnrecoverableSystemExceptionClass = _AgiRemoteSession_Stub.classForName("com.syrorio.rt.util.AgoUnrecoverableSystemException");
                agoSecurityExceptionClass = _AgiRemoteSession_Stub.classForName("com.syrorio.rt.util.AgoSecurityException");
                localeClass = _AgiRemoteSession_Stub.classForName("java.util.Locale");
    }
	
    /**
     * Repository id list returned by _ids(); the ORB uses it to identify the remote interface that
     * this stub represents.
     */
    private static final String[] ids = {
        "RMI:com.syrorio.rt.util.AgiRemoteSession:0000000000000000"
    };
	
    public String[] _ids() {
        return ids;
    }
	

    public String getGroupNames()
        throws RemoteException
    {
        // Servant in this process: call it directly, else fall back to a remote request
        if (Util.isLocal(this)) {
            // _servant_preinvoke returns null when local dispatch is not possible; control then
            // falls through to the remote path below, even though isLocal was true.
            ServantObject so = _servant_preinvoke("_get_groupNames", agiRemoteSessionClass);
            if (so != null) {
                try {
                    AgiRemoteSession servant = (AgiRemoteSession)so.servant;
                    final String value = servant.getGroupNames();
                    return value;
                } catch (Throwable ex) {
                    // The thrown exception is copied through the ORB so the caller never receives
                    // the servant's own instance; wrapException then turns it into the client-side
                    // form that this method is allowed to throw.
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    throw Util.wrapException(exCopy);
                } finally {
                    // postinvoke runs on every exit, including exceptions, to release what
                    // preinvoke set up.
                    _servant_postinvoke(so);
                }
            }
        }
        // in is declared outside the try so that the finally block can release whichever reply
        // stream was obtained, from a normal reply or from an ApplicationException. It stays null
        // if the call fails before a reply arrives.
        InputStream in = null;
        try {
            try {
                // The second argument asks for a response. Getters are sent under the _get_ form
                // of the property name rather than the Java method name.
                OutputStream out = (OutputStream)_request("_get_groupNames", true);
                in = (InputStream)_invoke(out);
                // The String is read as a value type, with stringClass as the expected type.
                return (String)in.read_value(stringClass);
            } catch (ApplicationException ex) {
                in = (InputStream)ex.getInputStream();
                // getGroupNames declares no application exceptions, so every user exception id
                // becomes an UnexpectedException that carries that id.
                String _id = ex.getId();
                // skip the exception's repository id
                in.read_string();
                throw new UnexpectedException(_id);
            } catch (RemarshalException ex) {
                // The ORB asked for the request to be marshalled again; the whole method,
                // including the local check, is retried through recursion.
                return getGroupNames();
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            // CORBA system exceptions leave the method only as the RemoteException returned by
            // mapSystemException.
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Same local-then-remote pattern as getGroupNames, sent under operation name
     * _get_serverRemoteMethodProtocol, with no declared application exceptions.
     */
    public String getServerRemoteMethodProtocol()
        throws RemoteException
    {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("_get_serverRemoteMethodProtocol", agiRemoteSessionClass);
            if (so != null) {
                try {
                    AgiRemoteSession servant = (AgiRemoteSession)so.servant;
                    final String value = servant.getServerRemoteMethodProtocol();
                    return value;
                } catch (Throwable ex) {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    throw Util.wrapException(exCopy);
                } finally {
                    _servant_postinvoke(so);
                }
            }
        }
        InputStream in = null;
        try {
            try {
                OutputStream out = (OutputStream)_request("_get_serverRemoteMethodProtocol", true);
                in = (InputStream)_invoke(out);
                return (String)in.read_value(stringClass);
            } catch (ApplicationException ex) {
                in = (InputStream)ex.getInputStream();
                String _id = ex.getId();
                in.read_string();
                throw new UnexpectedException(_id);
            } catch (RemarshalException ex) {
                return getServerRemoteMethodProtocol();
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Same pattern as the other String getters, under operation name _get_id.
     */
    public String getId()
        throws RemoteException
    {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("_get_id", agiRemoteSessionClass);
            if (so != null) {
                try {
                    AgiRemoteSession servant = (AgiRemoteSession)so.servant;
                    final String value = servant.getId();
                    return value;
                } catch (Throwable ex) {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    throw Util.wrapException(exCopy);
                } finally {
                    _servant_postinvoke(so);
                }
            }
        }
        InputStream in = null;
        try {
            try {
                OutputStream out = (OutputStream)_request("_get_id", true);
                in = (InputStream)_invoke(out);
                return (String)in.read_value(stringClass);
            } catch (ApplicationException ex) {
                in = (InputStream)ex.getInputStream();
                String _id = ex.getId();
                in.read_string();
                throw new UnexpectedException(_id);
            } catch (RemarshalException ex) {
                return getId();
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * The argument and the result are typed only as Serializable, so they are sent as CORBA anys
     * on the remote path and deep-copied in both directions on the local path. Unlike the getters,
     * any Exception can come back to the caller unchanged.
     */
    public Serializable invokeBusinessObject(String boident, Serializable call)
        throws Exception, RemoteException
    {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("invokeBusinessObject", agiRemoteSessionClass);
            if (so != null) {
                try {
                    Object args[] = new Object[]{
                        boident, call
                    };
                    // copyObjects copies both arguments in one pass, so an object that boident and
                    // call both reach stays a single shared object in the copies.
                    args = Util.copyObjects(args, _orb());
                    AgiRemoteSession servant = (AgiRemoteSession)so.servant;
                    final Serializable value = servant.invokeBusinessObject((String)args[0], (Serializable)args[1]);
                    // The result is copied too, so the caller cannot change the object that the
                    // servant returned.
                    return (Serializable)Util.copyObject(value, _orb());
                } catch (Throwable ex) {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    // This method declares Exception, so every Exception subtype is rethrown as
                    // is; only Errors and other non-Exception Throwables go through wrapException.
                    if(exCopy instanceof Exception) throw (Exception)exCopy;
                    else throw Util.wrapException(exCopy);
                } finally {
                    _servant_postinvoke(so);
                }
            }
        }
        InputStream in = null;
        try {
            try {
                OutputStream out = (OutputStream)_request("invokeBusinessObject", true);
                out.write_value(boident, stringClass);
                // writeAny is needed because the static type is only Serializable; readAny on the
                // reply reads it back the same way.
                Util.writeAny(out, call);
                in = (InputStream)_invoke(out);
                return (Serializable)Util.readAny(in);
            } catch (ApplicationException ex) {
                in = (InputStream)ex.getInputStream();
                String _id = ex.getId();
                in.read_string();
                // Only the id tested here is recognised: its body is read as an Exception value
                // and rethrown. Any other id becomes an UnexpectedException.
                if (_id.equals("IDL:java/lang/Ex:1.0"))
                    throw (Exception)in.read_value(exceptionClass);
                else
                    throw new UnexpectedException(_id);
            } catch (RemarshalException ex) {
                // The retry passes the original arguments again, so they are marshalled from
                // scratch.
                return invokeBusinessObject(boident, call);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Same pattern as the other String getters, under operation name _get_userName.
     */
    public String getUserName()
        throws RemoteException
    {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("_get_userName", agiRemoteSessionClass);
            if (so != null) {
                try {
                    AgiRemoteSession servant = (AgiRemoteSession)so.servant;
                    final String value = servant.getUserName();
                    return value;
                } catch (Throwable ex) {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    throw Util.wrapException(exCopy);
                } finally {
                    _servant_postinvoke(so);
                }
            }
        }
        InputStream in = null;
        try {
            try {
                OutputStream out = (OutputStream)_request("_get_userName", true);
                in = (InputStream)_invoke(out);
                return (String)in.read_value(stringClass);
            } catch (ApplicationException ex) {
                in = (InputStream)ex.getInputStream();
                String _id = ex.getId();
                in.read_string();
                throw new UnexpectedException(_id);
            } catch (RemarshalException ex) {
                return getUserName();
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Same pattern as the other String getters, under operation name _get_UUID.
     */
    public String getUUID()
        throws RemoteException
    {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("_get_UUID", agiRemoteSessionClass);
            if (so != null) {
                try {
                    AgiRemoteSession servant = (AgiRemoteSession)so.servant;
                    final String value = servant.getUUID();
                    return value;
                } catch (Throwable ex) {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    throw Util.wrapException(exCopy);
                } finally {
                    _servant_postinvoke(so);
                }
            }
        }
        InputStream in = null;
        try {
            try {
                OutputStream out = (OutputStream)_request("_get_UUID", true);
                in = (InputStream)_invoke(out);
                return (String)in.read_value(stringClass);
            } catch (ApplicationException ex) {
                in = (InputStream)ex.getInputStream();
                String _id = ex.getId();
                in.read_string();
                throw new UnexpectedException(_id);
            } catch (RemarshalException ex) {
                return getUUID();
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Returns a primitive, so the local path needs no copy of the result.
     */
    public int getMaxInactiveInterval()
        throws RemoteException
    {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("_get_maxInactiveInterval", agiRemoteSessionClass);
            if (so != null) {
                try {
                    AgiRemoteSession servant = (AgiRemoteSession)so.servant;
                    final int value = servant.getMaxInactiveInterval();
                    return value;
                } catch (Throwable ex) {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    throw Util.wrapException(exCopy);
                } finally {
                    _servant_postinvoke(so);
                }
            }
        }
        InputStream in = null;
        try {
            try {
                OutputStream out = (OutputStream)_request("_get_maxInactiveInterval", true);
                in = (InputStream)_invoke(out);
                // A Java int travels as an IDL long, which is 32 bits, so read_long matches its
                // width.
                return in.read_long();
            } catch (ApplicationException ex) {
                in = (InputStream)ex.getInputStream();
                String _id = ex.getId();
                in.read_string();
                throw new UnexpectedException(_id);
            } catch (RemarshalException ex) {
                return getMaxInactiveInterval();
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Void operation with two declared exceptions. The local path copies loginInfo so the servant
     * works on its own instance and cannot change the caller's object.
     */
    public void loginUser(AgoUserLoginInfo loginInfo)
        throws AgoUnrecoverableSystemException, AgoSecurityException, RemoteException
    {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("loginUser", agiRemoteSessionClass);
            if (so != null) {
                try {
                    AgiRemoteSession servant = (AgiRemoteSession)so.servant;
                    servant.loginUser((AgoUserLoginInfo)Util.copyObject(loginInfo, _orb()));
                } catch (Throwable ex) {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    // The two declared exception types keep their own type when rethrown; anything
                    // else goes through wrapException.
                    if(exCopy instanceof AgoUnrecoverableSystemException) throw (AgoUnrecoverableSystemException)exCopy;
                    else if(exCopy instanceof AgoSecurityException) throw (AgoSecurityException)exCopy;
                    else throw Util.wrapException(exCopy);
                } finally {
                    _servant_postinvoke(so);
                }
                // Stops here after a successful local call. Without this return, the login would
                // also be sent over the remote path.
                return;
            }
        }
        InputStream in = null;
        try {
            try {
                OutputStream out = (OutputStream)_request("loginUser", true);
                // loginInfo is marshalled as a value with agoUserLoginInfoClass as its type.
                out.write_value(loginInfo, agoUserLoginInfoClass);
                in = (InputStream)_invoke(out);
                // A void reply has no body to read; in is assigned only so that finally can
                // release the reply.
                return;
            } catch (ApplicationException ex) {
                in = (InputStream)ex.getInputStream();
                String _id = ex.getId();
                in.read_string();
                // Each recognised id decodes the exception body as its matching class. The ids are
                // compared exactly, so the order of the checks does not change the result.
                if (_id.equals("IDL:com/syrorio/rt/util/AgoUnrecoverableSystemEx:1.0"))
                    throw (AgoUnrecoverableSystemException)in.read_value(agoUnrecoverableSystemExceptionClass);
                else
                    if (_id.equals("IDL:com/syrorio/rt/util/AgoSecurityEx:1.0"))
                        throw (AgoSecurityException)in.read_value(agoSecurityExceptionClass);
                else
                    throw new UnexpectedException(_id);
            } catch (RemarshalException ex) {
                // The retry goes back through the local check, then returns, because there is no
                // result.
                loginUser(loginInfo);
                return;
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Same pattern as the String getters, except that the result is a mutable object.
     */
    public Locale getLocale()
        throws RemoteException
    {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("_get_locale", agiRemoteSessionClass);
            if (so != null) {
                try {
                    AgiRemoteSession servant = (AgiRemoteSession)so.servant;
                    final Locale value = servant.getLocale();
                    // Locale is copied before it is returned locally, unlike the String results,
                    // so the caller gets its own instance.
                    return (Locale)Util.copyObject(value, _orb());
                } catch (Throwable ex) {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    throw Util.wrapException(exCopy);
                } finally {
                    _servant_postinvoke(so);
                }
            }
        }
        InputStream in = null;
        try {
            try {
                OutputStream out = (OutputStream)_request("_get_locale", true);
                in = (InputStream)_invoke(out);
                // Read as a value type with localeClass as the expected type.
                return (Locale)in.read_value(localeClass);
            } catch (ApplicationException ex) {
                in = (InputStream)ex.getInputStream();
                String _id = ex.getId();
                in.read_string();
                throw new UnexpectedException(_id);
            } catch (RemarshalException ex) {
                return getLocale();
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Void operation with no declared exceptions, following the loginUser structure.
     */
    public void close()
        throws RemoteException
    {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("close", agiRemoteSessionClass);
            if (so != null) {
                try {
                    AgiRemoteSession servant = (AgiRemoteSession)so.servant;
                    servant.close();
                } catch (Throwable ex) {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    throw Util.wrapException(exCopy);
                } finally {
                    _servant_postinvoke(so);
                }
                // Same reason as in loginUser: it stops a successful local close from also being
                // sent remotely.
                return;
            }
        }
        InputStream in = null;
        try {
            try {
                OutputStream out = (OutputStream)_request("close", true);
                in = (InputStream)_invoke(out);
                return;
            } catch (ApplicationException ex) {
                in = (InputStream)ex.getInputStream();
                String _id = ex.getId();
                in.read_string();
                throw new UnexpectedException(_id);
            } catch (RemarshalException ex) {
                // The retry runs the whole method again, including the local check.
                close();
                return;
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Same pattern as getMaxInactiveInterval, with the int read as an IDL long.
     */
    public int getServerNamingServicePort()
        throws RemoteException
    {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("_get_serverNamingServicePort", agiRemoteSessionClass);
            if (so != null) {
                try {
                    AgiRemoteSession servant = (AgiRemoteSession)so.servant;
                    final int value = servant.getServerNamingServicePort();
                    return value;
                } catch (Throwable ex) {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    throw Util.wrapException(exCopy);
                } finally {
                    _servant_postinvoke(so);
                }
            }
        }
        InputStream in = null;
        try {
            try {
                OutputStream out = (OutputStream)_request("_get_serverNamingServicePort", true);
                in = (InputStream)_invoke(out);
                return in.read_long();
            } catch (ApplicationException ex) {
                in = (InputStream)ex.getInputStream();
                String _id = ex.getId();
                in.read_string();
                throw new UnexpectedException(_id);
            } catch (RemarshalException ex) {
                return getServerNamingServicePort();
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Used here only by the static initializer. The checked ClassNotFoundException is rethrown as
     * NoClassDefFoundError, which is an Error, so the initializer can propagate it and class
     * initialization stops.
     */
    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
