/*
 * Client-side RMI-IIOP proxy for AgiClientCacheNotification. Each method first tries a
 * same-process call: if Util.isLocal holds and _servant_preinvoke returns a servant, arguments are
 * copied through the ORB and the servant is called directly. Otherwise it writes the arguments
 * into an ORB request, invokes it, reads any result and maps CORBA failures to RemoteException.
 */
package com.syrorio.cachemgr.api;

import java.io.Serializable;

import javax.rmi.CORBA.Util;

import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA_2_3.portable.InputStream;

public class _AgiClientCacheNotification_Stub extends javax.rmi.CORBA.Stub implements com.syrorio.cachemgr.api.AgiClientCacheNotification
{
  /**
   * Single repository ID returned by _ids, which tells the ORB which remote interface type this
   * reference supports.
   */
  private static final String[] ids = { "RMI:com.syrorio.cachemgr.api.AgiClientCacheNotification:0000000000000000" };
  public String[] _ids() 
  {
    return ids;
  }

  public void shutdownClient() throws java.rmi.RemoteException
  {
    if (Util.isLocal(this)) {
      // Servant lookup needs the interface Class, loaded on first use and then reused from
      // clientCacheNotificationClass; a null result means no usable local servant, so control
      // drops to the remote path below.
      ServantObject so = _servant_preinvoke("shutdownClient", (clientCacheNotificationClass == null ? (clientCacheNotificationClass = loadClass("com.syrorio.cachemgr.api.AgiClientCacheNotification")) : clientCacheNotificationClass));
      if (so != null) {
      try {
        ((com.syrorio.cachemgr.api.AgiClientCacheNotification)so.servant).shutdownClient();
        return;
            } catch (Throwable ex_) {
               // Anything the servant throws is copied through the ORB, as arguments are, then
               // turned by Util.wrapException into the exception the caller sees.
               throw javax.rmi.CORBA.Util.wrapException((Throwable)
                 javax.rmi.CORBA.Util.copyObject(ex_, _orb()));
            } finally {
                    // Runs on success and failure alike so every successful _servant_preinvoke is
                    // paired with a postinvoke.
                    _servant_postinvoke(so);
                }
       }
    }

    InputStream in_ = null;
    try {
        org.omg.CORBA_2_3.portable.OutputStream out_ = null;
        try {
            // The second argument true asks for a reply, so _invoke waits for the call to
            // complete.
            out_ = (org.omg.CORBA_2_3.portable.OutputStream)_request("shutdownClient", true);

            in_ = (InputStream)_invoke (out_);


            return;
        }  catch (org.omg.CORBA.portable.ApplicationException ex)  {
            // The interface declares no application exceptions, so any reported one is unexpected:
            // its ID is read off the reply stream and rethrown as UnexpectedException carrying
            // that ID.
            in_ = (InputStream)ex.getInputStream();
            String id = ex.getId();
            in_.read_string();
            throw new java.rmi.UnexpectedException(id);
        }
        catch (org.omg.CORBA.portable.RemarshalException ex)  {
            // The ORB asked for the request to be sent again, so the method calls itself with the
            // same arguments; each further remarshal adds one more nested call.
            shutdownClient();
        } finally {
            // Frees the reply stream whether the call returned, failed or was remarshalled.
            _releaseReply(in_);
        }
    } catch (org.omg.CORBA.SystemException ex)  {
        // CORBA system exceptions from any step become the matching RemoteException subclass.
        throw Util.mapSystemException(ex);
    }
  }

  public void invalidate(String objName, Serializable cacheObject) throws java.rmi.RemoteException
  {
    if (Util.isLocal(this)) {
      // Overloads of invalidate are told apart by mangled operation names built from the parameter
      // types; the same name serves the local lookup and the remote request.
      ServantObject so = _servant_preinvoke("invalidate__CORBA_WStringValue__java_io_Serializable", (clientCacheNotificationClass == null ? (clientCacheNotificationClass = loadClass("com.syrorio.cachemgr.api.AgiClientCacheNotification")) : clientCacheNotificationClass));
      if (so != null) {
      try {
                // Both arguments are copied before the servant sees them, so a local call keeps
                // the by-value behaviour of a remote one and the servant cannot change the
                // caller's objects.
                Object[] args = Util.copyObjects(new Object[] { objName, cacheObject }, _orb());
        ((com.syrorio.cachemgr.api.AgiClientCacheNotification)so.servant).invalidate((java.lang.String)args[0], (java.io.Serializable)args[1]);
        return;
            } catch (Throwable ex_) {
               throw javax.rmi.CORBA.Util.wrapException((Throwable)
                 javax.rmi.CORBA.Util.copyObject(ex_, _orb()));
            } finally {
                    _servant_postinvoke(so);
                }
       }
    }

    InputStream in_ = null;
    try {
        org.omg.CORBA_2_3.portable.OutputStream out_ = null;
        try {
            out_ = (org.omg.CORBA_2_3.portable.OutputStream)_request("invalidate__CORBA_WStringValue__java_io_Serializable", true);
                // The name is written as a value type, which lets a null String be sent; the
                // String Class is cached in stringClass.
                out_.write_value(objName, (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass));
                // The payload is declared only as Serializable, so it is written as a CORBA any
                // carrying its actual runtime type.
                javax.rmi.CORBA.Util.writeAny (out_, cacheObject);
            in_ = (InputStream)_invoke (out_);


            return;
        }  catch (org.omg.CORBA.portable.ApplicationException ex)  {
            in_ = (InputStream)ex.getInputStream();
            String id = ex.getId();
            in_.read_string();
            throw new java.rmi.UnexpectedException(id);
        }
        catch (org.omg.CORBA.portable.RemarshalException ex)  {
            invalidate(objName, cacheObject);
        } finally {
            _releaseReply(in_);
        }
    } catch (org.omg.CORBA.SystemException ex)  {
        throw Util.mapSystemException(ex);
    }
  }

  public void invalidate(String[] objName, Serializable cacheObject) throws java.rmi.RemoteException
  {
    if (Util.isLocal(this)) {
      // Same flow as the single-name overload, under the operation name for a String array
      // argument.
      ServantObject so = _servant_preinvoke("invalidate__org_omg_boxedRMI_CORBA_seq1_WStringValue__java_io_Serializable", (clientCacheNotificationClass == null ? (clientCacheNotificationClass = loadClass("com.syrorio.cachemgr.api.AgiClientCacheNotification")) : clientCacheNotificationClass));
      if (so != null) {
      try {
                Object[] args = Util.copyObjects(new Object[] { objName, cacheObject }, _orb());
        ((com.syrorio.cachemgr.api.AgiClientCacheNotification)so.servant).invalidate((java.lang.String[])args[0], (java.io.Serializable)args[1]);
        return;
            } catch (Throwable ex_) {
               throw javax.rmi.CORBA.Util.wrapException((Throwable)
                 javax.rmi.CORBA.Util.copyObject(ex_, _orb()));
            } finally {
                    _servant_postinvoke(so);
                }
       }
    }

    InputStream in_ = null;
    try {
        org.omg.CORBA_2_3.portable.OutputStream out_ = null;
        try {
            out_ = (org.omg.CORBA_2_3.portable.OutputStream)_request("invalidate__org_omg_boxedRMI_CORBA_seq1_WStringValue__java_io_Serializable", true);
                // The array is sent as one value, using the binary class name of String[] that
                // Class.forName accepts.
                out_.write_value(objName, (stringArrayClass == null ? (stringArrayClass = loadClass("[Ljava.lang.String;")) : stringArrayClass));
                javax.rmi.CORBA.Util.writeAny (out_, cacheObject);
            in_ = (InputStream)_invoke (out_);


            return;
        }  catch (org.omg.CORBA.portable.ApplicationException ex)  {
            in_ = (InputStream)ex.getInputStream();
            String id = ex.getId();
            in_.read_string();
            throw new java.rmi.UnexpectedException(id);
        }
        catch (org.omg.CORBA.portable.RemarshalException ex)  {
            invalidate(objName, cacheObject);
        } finally {
            _releaseReply(in_);
        }
    } catch (org.omg.CORBA.SystemException ex)  {
        throw Util.mapSystemException(ex);
    }
  }

  public int ping(Serializable verifyObject) throws java.rmi.RemoteException
  {
    if (Util.isLocal(this)) {
      ServantObject so = _servant_preinvoke("ping", (clientCacheNotificationClass == null ? (clientCacheNotificationClass = loadClass("com.syrorio.cachemgr.api.AgiClientCacheNotification")) : clientCacheNotificationClass));
      if (so != null) {
      try {
                Serializable args1 = (Serializable)Util.copyObject(verifyObject, _orb());
        return ((com.syrorio.cachemgr.api.AgiClientCacheNotification)so.servant).ping((java.io.Serializable)args1);

            } catch (Throwable ex_) {
               throw javax.rmi.CORBA.Util.wrapException((Throwable)
                 javax.rmi.CORBA.Util.copyObject(ex_, _orb()));
            } finally {
                    _servant_postinvoke(so);
                }
       }
    }

    InputStream in_ = null;
    try {
        org.omg.CORBA_2_3.portable.OutputStream out_ = null;
        try {
            out_ = (org.omg.CORBA_2_3.portable.OutputStream)_request("ping", true);
                javax.rmi.CORBA.Util.writeAny (out_, verifyObject);
            in_ = (InputStream)_invoke (out_);

            int result_;

            result_  = in_.read_long(); 
            return result_;

        }  catch (org.omg.CORBA.portable.ApplicationException ex)  {
            in_ = (InputStream)ex.getInputStream();
            String id = ex.getId();
            in_.read_string();
            throw new java.rmi.UnexpectedException(id);
        }
        catch (org.omg.CORBA.portable.RemarshalException ex)  {
            // Unlike the void methods, the retried call's result is returned directly.
            return this.ping(verifyObject);
        } finally {
            _releaseReply(in_);
        }
    } catch (org.omg.CORBA.SystemException ex)  {
        throw Util.mapSystemException(ex);
    }
    // never reached
  }

  static Class clientCacheNotificationClass;

  /**
   * Resolves a class by name; a missing class becomes NoClassDefFoundError, an unchecked error, so
   * the stub methods need not declare it.
   */
  static Class loadClass( String className ) {
    try {
        return Class.forName( className );
    } catch (ClassNotFoundException err) {
        throw new NoClassDefFoundError( err.getMessage() );
    }
  }

  static Class stringClass;

  static Class stringArrayClass;
  
}
