/*
 * Client-side RMI-IIOP proxy for AgiRemoteDispatcher. When Util.isLocal reports the target as
 * local, each method calls the servant directly, running values and exceptions through
 * Util.copyObject. Otherwise it marshals a request, invokes it and reads the reply. Application
 * exceptions are decoded by repository id, and a remarshal request makes the method call itself
 * again. CORBA system exceptions are mapped to RemoteException forms, and the class$ helper caches
 * the Class objects that marshalling needs.
 */
package com.syrorio.rt.util;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;

import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA_2_3.portable.InputStream;
import org.omg.CORBA_2_3.portable.OutputStream;

/**
 *	RMI-IIOP stub for AgiRemoteDispatcher.
 */

public class _AgiRemoteDispatcher_Stub extends Stub implements AgiRemoteDispatcher
{

    /**
     * The repository id returned by _ids, which the ORB uses to tell which remote interface this
     * stub implements.
     */
    private static final String[] _type_ids = 
    {
        "RMI:com.syrorio.rt.util.AgiRemoteDispatcher:0000000000000000"
    };

    public String[] _ids() { return _type_ids; }

    public String chooseServer() throws RemoteException
    {
        // _servant_preinvoke may return null; the code then falls through to the remote request
        // below.
        if (Util.isLocal(this))
        {
            ServantObject so = _servant_preinvoke("chooseServer", (class$com$sssw$rt$util$AgiRemoteDispatcher == null ? (class$com$sssw$rt$util$AgiRemoteDispatcher = class$("com.syrorio.rt.util.AgiRemoteDispatcher")) : class$com$sssw$rt$util$AgiRemoteDispatcher));
            if (so != null)
            {
                try
                {
                    return ((AgiRemoteDispatcher)so.servant).chooseServer();
                }
                catch (Throwable ex)
                {
                    // The exception is copied with this stub's ORB, then wrapException turns it
                    // into the client-side exception the caller receives.
                    throw Util.wrapException((Throwable)Util.copyObject(ex,_orb()));
                }
                finally
                {
                    // Releases the servant on every exit, including when the call throws.
                    _servant_postinvoke(so);
                }
            }
        }
        InputStream _is = null;
        try
        {
            try
            {
                // true asks for a reply. With no parameters to write, the request is invoked as
                // soon as it is created.
                _is = (InputStream)_invoke((OutputStream)_request("chooseServer",true));
                return (String)_is.read_value((class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));
            }
            catch (ApplicationException _ax)
            {
                _is = (InputStream)_ax.getInputStream();
                String _id = _ax.getId();
                // A user exception's reply begins with its repository id, which read_string
                // consumes. chooseServer declares none, so any id becomes UnexpectedException.
                _is.read_string();
                throw new UnexpectedException(_id);
            }
            catch (RemarshalException _rx)
            {
                // The request must be sent again, so the method restarts from the top, including
                // the local check.
                return chooseServer();
            }
            finally
            {
                // Releases the reply stream on every exit; _is is still null if no reply was
                // obtained.
                _releaseReply(_is);
            }
        }
        catch (SystemException _sx)
        {
            // Maps CORBA system exceptions from either path into RemoteException subclasses.
            throw Util.mapSystemException(_sx);
        }
    }

    public AgVersionNumber versionCheck(AgVersionNumber $param_AgVersionNumber_vnum) throws AgoVersionUnsupportedException, RemoteException
    {
        if (Util.isLocal(this))
        {
            ServantObject so = _servant_preinvoke("versionCheck", (class$com$sssw$rt$util$AgiRemoteDispatcher == null ? (class$com$sssw$rt$util$AgiRemoteDispatcher = class$("com.syrorio.rt.util.AgiRemoteDispatcher")) : class$com$sssw$rt$util$AgiRemoteDispatcher));
            if (so != null)
            {
                try
                {
                    // Both the argument and the result pass through Util.copyObject with this
                    // stub's ORB on the way to and from the servant.
                    return (AgVersionNumber)Util.copyObject(((AgiRemoteDispatcher)so.servant).versionCheck((AgVersionNumber)Util.copyObject($param_AgVersionNumber_vnum,_orb())),_orb());
                }
                catch (Throwable ex)
                {
                    ex = (Throwable)Util.copyObject(ex,_orb());
                    // The declared exception is rethrown as it is; anything else goes through
                    // wrapException.
                    if (ex instanceof AgoVersionUnsupportedException)
                    {
                        throw (AgoVersionUnsupportedException)ex;
                    }
                    throw Util.wrapException(ex);
                }
                finally
                {
                    _servant_postinvoke(so);
                }
            }
        }
        InputStream _is = null;
        try
        {
            try
            {
                OutputStream _os = (OutputStream)_request("versionCheck",true);
                // Writes the version argument as a value of type AgVersionNumber before invoking.
                _os.write_value($param_AgVersionNumber_vnum,(class$com$sssw$rt$util$AgVersionNumber == null ? (class$com$sssw$rt$util$AgVersionNumber = class$("com.syrorio.rt.util.AgVersionNumber")) : class$com$sssw$rt$util$AgVersionNumber));
                _is = (InputStream)_invoke(_os);
                return (AgVersionNumber)_is.read_value((class$com$sssw$rt$util$AgVersionNumber == null ? (class$com$sssw$rt$util$AgVersionNumber = class$("com.syrorio.rt.util.AgVersionNumber")) : class$com$sssw$rt$util$AgVersionNumber));
            }
            catch (ApplicationException _ax)
            {
                _is = (InputStream)_ax.getInputStream();
                String _id = _ax.getId();
                _is.read_string();
                // Only the id expected for the declared exception has its body read as a value and
                // thrown; any other id becomes UnexpectedException.
                if (_id.equals("IDL:com/syrorio/rt/util/AgoVersionUnsupportedEx:1.0"))
                    throw (AgoVersionUnsupportedException)_is.read_value((class$com$sssw$rt$util$AgoVersionUnsupportedException == null ? (class$com$sssw$rt$util$AgoVersionUnsupportedException = class$("com.syrorio.rt.util.AgoVersionUnsupportedException")) : class$com$sssw$rt$util$AgoVersionUnsupportedException));
                else
                    throw new UnexpectedException(_id);
            }
            catch (RemarshalException _rx)
            {
                // Retries with the same argument.
                return versionCheck($param_AgVersionNumber_vnum);
            }
            finally
            {
                _releaseReply(_is);
            }
        }
        catch (SystemException _sx)
        {
            throw Util.mapSystemException(_sx);
        }
    }

    /** Resolves a class by name. */
    static Class class$(String name)
    {
        // A missing class becomes NoClassDefFoundError, an Error, so callers need no checked
        // handling.
        try { return Class.forName(name); }
        catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
    /** Cached class references. */
    static Class class$com$sssw$rt$util$AgiRemoteDispatcher = null;
    /**
     * Each field starts null, is filled by class$ the first time an expression needs it, and is
     * reused afterward.
     */
    static Class class$java$lang$String = null;
    static Class class$com$sssw$rt$util$AgVersionNumber = null;
    static Class class$com$sssw$rt$util$AgoVersionUnsupportedException = null;

}   // class _AgiRemoteDispatcher_Stub
