/*
 * Client-side CORBA stub that forwards the cache manager's remote interface calls to a server
 * object. Each public method first asks the runtime whether the target lives in this process; if
 * so, it copies the arguments, calls the servant directly and copies the result back. Otherwise it
 * marshals the arguments into a request stream, sends it and unmarshals any reply. Every method
 * handles errors the same way: a remarshal request retries the same call, an application exception
 * becomes an UnexpectedException, and a system exception is mapped to a RemoteException. The
 * lazily filled Class fields are shared by all methods.
 */
package com.syrorio.cachemgr.srv;

import com.syrorio.cachemgr.api.AgiCacheMgr;
import com.syrorio.cachemgr.api.AgiClientCacheNotification;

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
 * Offers both interfaces to callers, so one stub object can serve ordinary and admin operations
 * against the same remote cache manager.
 */
public class _AgoCacheMgr_Stub extends Stub implements AgiCacheMgr, AgiCacheMgrAdmin {
    /**
     * Repository IDs that _ids hands to the ORB when it type-checks or narrows this reference; the
     * first entry names the most derived type.
     */
    private static final String __ids[] = {"RMI:com.syrorio.cachemgr.srv.AgoCacheMgr:0000000000000000", "RMI:com.syrorio.cachemgr.srv.AgiCacheMgrAdmin:0000000000000000", "RMI:com.syrorio.cachemgr.api.AgiCacheMgr:0000000000000000"};
    /**
     * Class objects filled on first use by the ternary expressions in each method, so each
     * Class.forName lookup runs at most once per field once it has succeeded. Two threads may both
     * fill a field, and both store the result of the same lookup.
     */
    static java.lang.Class class$com$sssw$cachemgr$srv$AgoCacheMgr;
    static java.lang.Class class$java$lang$String;
    static java.lang.Class array$Ljava$lang$String;
    static java.lang.Class class$java$util$Collection;
    static java.lang.Class array$Lcom$sssw$rt$util$AgoServerPortInfo;
    static java.lang.Class class$java$util$Map;

    /**
     * Returns the shared static array itself rather than a copy.
     */
    public String[] _ids() {
        return __ids;
    }

    /**
     * Array-target overload of notify; its operation name carries the parameter types so the
     * server can tell it apart from the single-target overload below.
     */
    public void notify(java.lang.String clientId, java.io.Serializable credentials, java.lang.String[] targets, java.io.Serializable message) throws java.rmi.RemoteException, com.syrorio.cachemgr.api.AgoRemoteInvalidAuthorizationException {
        // Util.isLocal reports whether the stub's target is in this process, which allows the
        // direct servant call instead of a network round trip.
        if (Util.isLocal(this)) {
            // The Class argument names the type the servant must implement; a null result means
            // the local call cannot be made, and control falls through to the remote path.
            ServantObject so = _servant_preinvoke("notify__CORBA_WStringValue__java_io_Serializable__org_omg_boxedRMI_CORBA_seq1_WStringValue__java_io_Serializable", (class$com$sssw$cachemgr$srv$AgoCacheMgr == null ? (class$com$sssw$cachemgr$srv$AgoCacheMgr = _AgoCacheMgr_Stub.class$("com.syrorio.cachemgr.srv.AgoCacheMgr")) : class$com$sssw$cachemgr$srv$AgoCacheMgr));

            // When so is null, nothing is skipped: the code below sends the same operation over
            // the wire.
            if (so != null) {
                try {
                    // Copying all four arguments in one call keeps by-value semantics, so the
                    // servant cannot change the caller's array or message through shared
                    // references, just as on a real remote call.
                    Object[] args = Util.copyObjects(new Object[] {clientId, credentials, targets, message}, _orb());

                    ((AgoCacheMgr) so.servant).notify((java.lang.String) args[0], (java.io.Serializable) args[1], (java.lang.String[]) args[2], (java.io.Serializable) args[3]);
                } catch (Throwable ex) {
                    // The exception is copied before wrapping so the caller does not share the
                    // servant's instance; wrapException turns it into something this method may
                    // throw.
                    throw Util.wrapException((Throwable) Util.copyObject(ex, _orb()));
                } finally {
                    // Every successful _servant_preinvoke must be paired with _servant_postinvoke;
                    // the finally block ensures this even when the servant throws.
                    _servant_postinvoke(so);
                }
                // Without this return, a successful local call would fall through and also send
                // the request remotely.
                return;
            }
        }

        // Declared outside the try so the finally block can release whatever reply stream was
        // received; it stays null if the request failed before _invoke returned.
        InputStream in = null;

        try {
            try {
                // The true flag asks for a reply, so _invoke waits for the server's answer rather
                // than sending one-way.
                OutputStream out = (OutputStream) _request("notify__CORBA_WStringValue__java_io_Serializable__org_omg_boxedRMI_CORBA_seq1_WStringValue__java_io_Serializable", true);

                // Arguments are written in declaration order, and the server reads them in the
                // same order; reordering these writes would desynchronize the stream.
                out.write_value(clientId, (class$java$lang$String == null ? (class$java$lang$String = _AgoCacheMgr_Stub.class$("java.lang.String")) : class$java$lang$String));
                // Serializable parameters are sent as CORBA any values via writeAny, while Strings
                // go as typed value types through write_value.
                Util.writeAny(out, credentials);
                // The String[] class tells write_value the array's value type, which is what the
                // seq1_WStringValue part of the operation name refers to.
                out.write_value(targets, (array$Ljava$lang$String == null ? (array$Ljava$lang$String = _AgoCacheMgr_Stub.class$("[Ljava.lang.String;")) : array$Ljava$lang$String));
                Util.writeAny(out, message);
                in = (InputStream) _invoke(out);

                // Nothing is read from the reply for a void operation; the return only happens
                // after _invoke succeeds.
                return;
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();

                // The exception's repository ID is kept so it can be reported even though the body
                // is not decoded.
                String id = ex.getId();

                // Reading the string advances the reply stream past the exception's ID; the value
                // itself is discarded.
                in.read_string();
                // Every application exception, whatever its ID, reaches the caller as
                // UnexpectedException carrying that ID; no declared exception type is rebuilt from
                // the stream on this path.
                throw new UnexpectedException(id);
            } catch (RemarshalException ex) {
                // A RemarshalException means the ORB wants the request sent again, so the whole
                // method is called anew, which may even take the local path this time; each retry
                // adds a stack frame.
                notify(clientId, credentials, targets, message);
            } finally {
                // Releasing the reply lets the ORB reuse the connection's buffers; passing null
                // here is permitted when no reply was ever received.
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            // CORBA system exceptions are translated to RMI RemoteException subclasses so callers
            // see only the exception types the interface declares.
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Single-target overload of notify; apart from target being one String, its flow is identical
     * to the array form above.
     */
    public void notify(java.lang.String clientId, java.io.Serializable credentials, java.lang.String target, java.io.Serializable message) throws java.rmi.RemoteException, com.syrorio.cachemgr.api.AgoRemoteInvalidAuthorizationException {
        if (Util.isLocal(this)) {
            // The operation name differs from the array overload only in the third parameter's
            // type, and this is the sole way the server tells the two notify calls apart.
            ServantObject so = _servant_preinvoke("notify__CORBA_WStringValue__java_io_Serializable__CORBA_WStringValue__java_io_Serializable", (class$com$sssw$cachemgr$srv$AgoCacheMgr == null ? (class$com$sssw$cachemgr$srv$AgoCacheMgr = _AgoCacheMgr_Stub.class$("com.syrorio.cachemgr.srv.AgoCacheMgr")) : class$com$sssw$cachemgr$srv$AgoCacheMgr));

            if (so != null) {
                try {
                    Object[] args = Util.copyObjects(new Object[] {clientId, credentials, target, message}, _orb());

                    ((AgoCacheMgr) so.servant).notify((java.lang.String) args[0], (java.io.Serializable) args[1], (java.lang.String) args[2], (java.io.Serializable) args[3]);
                } catch (Throwable ex) {
                    throw Util.wrapException((Throwable) Util.copyObject(ex, _orb()));
                } finally {
                    _servant_postinvoke(so);
                }
                return;
            }
        }

        InputStream in = null;

        try {
            try {
                // This name must match the one used in the local branch's preinvoke so both paths
                // address the same server operation.
                OutputStream out = (OutputStream) _request("notify__CORBA_WStringValue__java_io_Serializable__CORBA_WStringValue__java_io_Serializable", true);

                out.write_value(clientId, (class$java$lang$String == null ? (class$java$lang$String = _AgoCacheMgr_Stub.class$("java.lang.String")) : class$java$lang$String));
                Util.writeAny(out, credentials);
                // The target is marshalled as a single String value type, matching the
                // WStringValue in the operation name.
                out.write_value(target, (class$java$lang$String == null ? (class$java$lang$String = _AgoCacheMgr_Stub.class$("java.lang.String")) : class$java$lang$String));
                Util.writeAny(out, message);
                in = (InputStream) _invoke(out);

                return;
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();

                String id = ex.getId();

                in.read_string();
                throw new UnexpectedException(id);
            } catch (RemarshalException ex) {
                // Retries this overload with the same arguments; calling the other notify here
                // would send a different operation.
                notify(clientId, credentials, target, message);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Returns the server's client list; on the local path both the credentials going in and the
     * collection coming out are copied, so the caller gets its own instance.
     */
    public java.util.Collection getClientList(java.io.Serializable credentials) throws java.rmi.RemoteException, com.syrorio.cachemgr.api.AgoRemoteInvalidAuthorizationException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("getClientList", (class$com$sssw$cachemgr$srv$AgoCacheMgr == null ? (class$com$sssw$cachemgr$srv$AgoCacheMgr = _AgoCacheMgr_Stub.class$("com.syrorio.cachemgr.srv.AgoCacheMgr")) : class$com$sssw$cachemgr$srv$AgoCacheMgr));

            if (so != null) {
                try {
                    // The result is copied with the ORB's rules before returning, so changes to
                    // the returned collection do not reach the servant's internal state.
                    return (java.util.Collection) Util.copyObject(((AgoCacheMgr) so.servant).getClientList((java.io.Serializable) Util.copyObject(credentials, _orb())), _orb());
                } catch (Throwable ex) {
                    throw Util.wrapException((Throwable) Util.copyObject(ex, _orb()));
                } finally {
                    _servant_postinvoke(so);
                }
            }
        }

        // Reached when the target is not local or the servant could not be obtained.
        InputStream in = null;

        try {
            try {
                OutputStream out = (OutputStream) _request("getClientList", true);

                Util.writeAny(out, credentials);
                in = (InputStream) _invoke(out);

                // read_value needs the expected Class to unmarshal the collection; the cast
                // follows from the declared return type.
                return (java.util.Collection) in.read_value((class$java$util$Collection == null ? (class$java$util$Collection = _AgoCacheMgr_Stub.class$("java.util.Collection")) : class$java$util$Collection));
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();

                String id = ex.getId();

                in.read_string();
                throw new UnexpectedException(id);
            } catch (RemarshalException ex) {
                // Returns whatever the retried call yields, so a remarshal is invisible to the
                // caller apart from the extra round trip.
                return getClientList(credentials);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Returns the number of clients as reported by the server.
     */
    public int getClientCount(java.io.Serializable credentials) throws java.rmi.RemoteException, com.syrorio.cachemgr.api.AgoRemoteInvalidAuthorizationException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("getClientCount", (class$com$sssw$cachemgr$srv$AgoCacheMgr == null ? (class$com$sssw$cachemgr$srv$AgoCacheMgr = _AgoCacheMgr_Stub.class$("com.syrorio.cachemgr.srv.AgoCacheMgr")) : class$com$sssw$cachemgr$srv$AgoCacheMgr));

            if (so != null) {
                try {
                    // Only the credentials are copied; the int result is a primitive and needs no
                    // copy.
                    return ((AgoCacheMgr) so.servant).getClientCount((java.io.Serializable) Util.copyObject(credentials, _orb()));
                } catch (Throwable ex) {
                    throw Util.wrapException((Throwable) Util.copyObject(ex, _orb()));
                } finally {
                    _servant_postinvoke(so);
                }
            }
        }

        InputStream in = null;

        try {
            try {
                OutputStream out = (OutputStream) _request("getClientCount", true);

                Util.writeAny(out, credentials);
                in = (InputStream) _invoke(out);

                // A CORBA long is 32 bits and read_long returns a Java int, matching the declared
                // return type.
                return in.read_long();
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();

                String id = ex.getId();

                in.read_string();
                throw new UnexpectedException(id);
            } catch (RemarshalException ex) {
                // Retry on remarshal, same as the other methods.
                return getClientCount(credentials);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Sends a shutdown request naming a target plus credentials.
     */
    public void shutdown(java.lang.String name, java.io.Serializable credentials) throws java.rmi.RemoteException, com.syrorio.cachemgr.api.AgoRemoteInvalidAuthorizationException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("shutdown", (class$com$sssw$cachemgr$srv$AgoCacheMgr == null ? (class$com$sssw$cachemgr$srv$AgoCacheMgr = _AgoCacheMgr_Stub.class$("com.syrorio.cachemgr.srv.AgoCacheMgr")) : class$com$sssw$cachemgr$srv$AgoCacheMgr));

            if (so != null) {
                try {
                    // Both arguments are copied together in one call.
                    Object[] args = Util.copyObjects(new Object[] {name, credentials}, _orb());

                    ((AgoCacheMgr) so.servant).shutdown((java.lang.String) args[0], (java.io.Serializable) args[1]);
                } catch (Throwable ex) {
                    throw Util.wrapException((Throwable) Util.copyObject(ex, _orb()));
                } finally {
                    _servant_postinvoke(so);
                }
                return;
            }
        }

        InputStream in = null;

        try {
            try {
                OutputStream out = (OutputStream) _request("shutdown", true);

                // name is written before credentials; the server reads them in this order.
                out.write_value(name, (class$java$lang$String == null ? (class$java$lang$String = _AgoCacheMgr_Stub.class$("java.lang.String")) : class$java$lang$String));
                Util.writeAny(out, credentials);
                in = (InputStream) _invoke(out);

                return;
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();

                String id = ex.getId();

                in.read_string();
                throw new UnexpectedException(id);
            } catch (RemarshalException ex) {
                // After the retried call returns, control leaves through the finally block and the
                // method returns normally.
                shutdown(name, credentials);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Returns an int from the server; unlike getClientCount, the operation name here is
     * checkClients, so the server runs a different method for the same argument shape.
     */
    public int checkClients(java.io.Serializable credentials) throws java.rmi.RemoteException, com.syrorio.cachemgr.api.AgoRemoteInvalidAuthorizationException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("checkClients", (class$com$sssw$cachemgr$srv$AgoCacheMgr == null ? (class$com$sssw$cachemgr$srv$AgoCacheMgr = _AgoCacheMgr_Stub.class$("com.syrorio.cachemgr.srv.AgoCacheMgr")) : class$com$sssw$cachemgr$srv$AgoCacheMgr));

            if (so != null) {
                try {
                    // Credentials are copied for the local call, the same as in getClientCount.
                    return ((AgoCacheMgr) so.servant).checkClients((java.io.Serializable) Util.copyObject(credentials, _orb()));
                } catch (Throwable ex) {
                    throw Util.wrapException((Throwable) Util.copyObject(ex, _orb()));
                } finally {
                    _servant_postinvoke(so);
                }
            }
        }

        InputStream in = null;

        try {
            try {
                OutputStream out = (OutputStream) _request("checkClients", true);

                Util.writeAny(out, credentials);
                in = (InputStream) _invoke(out);

                // The result comes back as a 32-bit CORBA long.
                return in.read_long();
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();

                String id = ex.getId();

                in.read_string();
                throw new UnexpectedException(id);
            } catch (RemarshalException ex) {
                return checkClients(credentials);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * The only operation here that takes no credentials; it passes an array of port descriptors.
     */
    public void setServerPortInfo(com.syrorio.rt.util.AgoServerPortInfo[] portInfos) throws java.rmi.RemoteException, com.syrorio.cachemgr.api.AgoRemoteInvalidAuthorizationException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("setServerPortInfo", (class$com$sssw$cachemgr$srv$AgoCacheMgr == null ? (class$com$sssw$cachemgr$srv$AgoCacheMgr = _AgoCacheMgr_Stub.class$("com.syrorio.cachemgr.srv.AgoCacheMgr")) : class$com$sssw$cachemgr$srv$AgoCacheMgr));

            // The whole array is copied with one copyObject call before the servant sees it, so
            // the caller's array and its elements are not shared.
            if (so != null) {
                try {
                    ((AgoCacheMgr) so.servant).setServerPortInfo((com.syrorio.rt.util.AgoServerPortInfo[]) Util.copyObject(portInfos, _orb()));
                } catch (Throwable ex) {
                    throw Util.wrapException((Throwable) Util.copyObject(ex, _orb()));
                } finally {
                    _servant_postinvoke(so);
                }
                return;
            }
        }

        InputStream in = null;

        try {
            try {
                OutputStream out = (OutputStream) _request("setServerPortInfo", true);

                // The array class string tells the marshaller the element type, so the receiver
                // can rebuild an AgoServerPortInfo array rather than an Object array.
                out.write_value(portInfos, (array$Lcom$sssw$rt$util$AgoServerPortInfo == null ? (array$Lcom$sssw$rt$util$AgoServerPortInfo = _AgoCacheMgr_Stub.class$("[Lcom.syrorio.rt.util.AgoServerPortInfo;")) : array$Lcom$sssw$rt$util$AgoServerPortInfo));
                in = (InputStream) _invoke(out);

                return;
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();

                String id = ex.getId();

                in.read_string();
                throw new UnexpectedException(id);
            } catch (RemarshalException ex) {
                // Retry on remarshal with the same array.
                setServerPortInfo(portInfos);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Sends a reset request carrying only credentials; there is no return value.
     */
    public void reset(java.io.Serializable credentials) throws java.rmi.RemoteException, com.syrorio.cachemgr.api.AgoRemoteInvalidAuthorizationException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("reset", (class$com$sssw$cachemgr$srv$AgoCacheMgr == null ? (class$com$sssw$cachemgr$srv$AgoCacheMgr = _AgoCacheMgr_Stub.class$("com.syrorio.cachemgr.srv.AgoCacheMgr")) : class$com$sssw$cachemgr$srv$AgoCacheMgr));

            if (so != null) {
                try {
                    ((AgoCacheMgr) so.servant).reset((java.io.Serializable) Util.copyObject(credentials, _orb()));
                } catch (Throwable ex) {
                    throw Util.wrapException((Throwable) Util.copyObject(ex, _orb()));
                } finally {
                    _servant_postinvoke(so);
                }
                return;
            }
        }

        InputStream in = null;

        try {
            try {
                OutputStream out = (OutputStream) _request("reset", true);

                // Credentials are the single argument, sent as an any value.
                Util.writeAny(out, credentials);
                in = (InputStream) _invoke(out);

                return;
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();

                String id = ex.getId();

                in.read_string();
                throw new UnexpectedException(id);
            } catch (RemarshalException ex) {
                // Retry on remarshal.
                reset(credentials);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Removes a client by ID; argument order is clientId then credentials.
     */
    public void unregisterClient(java.lang.String clientId, java.io.Serializable credentials) throws java.rmi.RemoteException, com.syrorio.cachemgr.api.AgoRemoteInvalidAuthorizationException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("unregisterClient", (class$com$sssw$cachemgr$srv$AgoCacheMgr == null ? (class$com$sssw$cachemgr$srv$AgoCacheMgr = _AgoCacheMgr_Stub.class$("com.syrorio.cachemgr.srv.AgoCacheMgr")) : class$com$sssw$cachemgr$srv$AgoCacheMgr));

            if (so != null) {
                try {
                    Object[] args = Util.copyObjects(new Object[] {clientId, credentials}, _orb());

                    ((AgoCacheMgr) so.servant).unregisterClient((java.lang.String) args[0], (java.io.Serializable) args[1]);
                } catch (Throwable ex) {
                    throw Util.wrapException((Throwable) Util.copyObject(ex, _orb()));
                } finally {
                    _servant_postinvoke(so);
                }
                return;
            }
        }

        InputStream in = null;

        try {
            try {
                OutputStream out = (OutputStream) _request("unregisterClient", true);

                // clientId goes first as a String value type, followed by the credentials as an
                // any.
                out.write_value(clientId, (class$java$lang$String == null ? (class$java$lang$String = _AgoCacheMgr_Stub.class$("java.lang.String")) : class$java$lang$String));
                Util.writeAny(out, credentials);
                in = (InputStream) _invoke(out);

                return;
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();

                String id = ex.getId();

                in.read_string();
                throw new UnexpectedException(id);
            } catch (RemarshalException ex) {
                // Retry on remarshal.
                unregisterClient(clientId, credentials);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Sets the master catalog UUID; unlike most methods here, credentials come first and the UUID
     * second, and the signature also declares AgoRemoteCatalogAlreadySetException.
     */
    public void setMasterCatalogUUID(java.io.Serializable credentials, java.lang.String catalogUUID) throws java.rmi.RemoteException, com.syrorio.cachemgr.api.AgoRemoteInvalidAuthorizationException, com.syrorio.cachemgr.api.AgoRemoteCatalogAlreadySetException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("setMasterCatalogUUID", (class$com$sssw$cachemgr$srv$AgoCacheMgr == null ? (class$com$sssw$cachemgr$srv$AgoCacheMgr = _AgoCacheMgr_Stub.class$("com.syrorio.cachemgr.srv.AgoCacheMgr")) : class$com$sssw$cachemgr$srv$AgoCacheMgr));

            if (so != null) {
                try {
                    Object[] args = Util.copyObjects(new Object[] {credentials, catalogUUID}, _orb());

                    ((AgoCacheMgr) so.servant).setMasterCatalogUUID((java.io.Serializable) args[0], (java.lang.String) args[1]);
                } catch (Throwable ex) {
                    throw Util.wrapException((Throwable) Util.copyObject(ex, _orb()));
                } finally {
                    _servant_postinvoke(so);
                }
                return;
            }
        }

        InputStream in = null;

        try {
            try {
                OutputStream out = (OutputStream) _request("setMasterCatalogUUID", true);

                // Credentials are written before the UUID, following the parameter order instead
                // of the clientId-first pattern used elsewhere.
                Util.writeAny(out, credentials);
                out.write_value(catalogUUID, (class$java$lang$String == null ? (class$java$lang$String = _AgoCacheMgr_Stub.class$("java.lang.String")) : class$java$lang$String));
                in = (InputStream) _invoke(out);

                return;
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();

                String id = ex.getId();

                in.read_string();
                // On the remote path, a catalog-already-set failure from the server also arrives
                // as UnexpectedException with that exception's ID.
                throw new UnexpectedException(id);
            } catch (RemarshalException ex) {
                setMasterCatalogUUID(credentials, catalogUUID);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Registers a client together with a callback object; the signature declares
     * AgoRemoteCatalogMismatchException alongside the authorization exception.
     */
    public void registerClient(java.lang.String clientId, java.io.Serializable credentials, java.lang.String catalogUUID, com.syrorio.cachemgr.api.AgiClientCacheNotification notification) throws java.rmi.RemoteException, com.syrorio.cachemgr.api.AgoRemoteInvalidAuthorizationException, com.syrorio.cachemgr.api.AgoRemoteCatalogMismatchException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("registerClient", (class$com$sssw$cachemgr$srv$AgoCacheMgr == null ? (class$com$sssw$cachemgr$srv$AgoCacheMgr = _AgoCacheMgr_Stub.class$("com.syrorio.cachemgr.srv.AgoCacheMgr")) : class$com$sssw$cachemgr$srv$AgoCacheMgr));

            if (so != null) {
                try {
                    // The notification callback goes through the same copy step as the plain
                    // values, along with the ID, credentials and UUID.
                    Object[] args = Util.copyObjects(new Object[] {clientId, credentials, catalogUUID, notification}, _orb());

                    ((AgoCacheMgr) so.servant).registerClient((java.lang.String) args[0], (java.io.Serializable) args[1], (java.lang.String) args[2], (AgiClientCacheNotification) args[3]);
                } catch (Throwable ex) {
                    throw Util.wrapException((Throwable) Util.copyObject(ex, _orb()));
                } finally {
                    _servant_postinvoke(so);
                }
                return;
            }
        }

        InputStream in = null;

        try {
            try {
                OutputStream out = (OutputStream) _request("registerClient", true);

                out.write_value(clientId, (class$java$lang$String == null ? (class$java$lang$String = _AgoCacheMgr_Stub.class$("java.lang.String")) : class$java$lang$String));
                Util.writeAny(out, credentials);
                out.write_value(catalogUUID, (class$java$lang$String == null ? (class$java$lang$String = _AgoCacheMgr_Stub.class$("java.lang.String")) : class$java$lang$String));
                // The callback is marshalled as a remote object reference rather than by value, so
                // the server gets a reference it can invoke later.
                Util.writeRemoteObject(out, notification);
                in = (InputStream) _invoke(out);

                return;
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();

                String id = ex.getId();

                in.read_string();
                throw new UnexpectedException(id);
            } catch (RemarshalException ex) {
                // Retry on remarshal with all four arguments, including the callback.
                registerClient(clientId, credentials, catalogUUID, notification);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Fetches the master catalog UUID set by setMasterCatalogUUID.
     */
    public java.lang.String getMasterCatalogUUID(java.io.Serializable credentials) throws java.rmi.RemoteException, com.syrorio.cachemgr.api.AgoRemoteInvalidAuthorizationException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("getMasterCatalogUUID", (class$com$sssw$cachemgr$srv$AgoCacheMgr == null ? (class$com$sssw$cachemgr$srv$AgoCacheMgr = _AgoCacheMgr_Stub.class$("com.syrorio.cachemgr.srv.AgoCacheMgr")) : class$com$sssw$cachemgr$srv$AgoCacheMgr));

            if (so != null) {
                try {
                    // The returned String is passed straight back with no copy call, unlike the
                    // collection and map results elsewhere.
                    return ((AgoCacheMgr) so.servant).getMasterCatalogUUID((java.io.Serializable) Util.copyObject(credentials, _orb()));
                } catch (Throwable ex) {
                    throw Util.wrapException((Throwable) Util.copyObject(ex, _orb()));
                } finally {
                    _servant_postinvoke(so);
                }
            }
        }

        InputStream in = null;

        try {
            try {
                OutputStream out = (OutputStream) _request("getMasterCatalogUUID", true);

                Util.writeAny(out, credentials);
                in = (InputStream) _invoke(out);

                // Unmarshals the reply as a String value type; a null UUID can come back as a null
                // value.
                return (java.lang.String) in.read_value((class$java$lang$String == null ? (class$java$lang$String = _AgoCacheMgr_Stub.class$("java.lang.String")) : class$java$lang$String));
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();

                String id = ex.getId();

                in.read_string();
                throw new UnexpectedException(id);
            } catch (RemarshalException ex) {
                return getMasterCatalogUUID(credentials);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Returns a map from the server; the credentials parameter is typed Object here rather than
     * Serializable, yet it is still sent as an any value.
     */
    public java.util.Map getSecurePorts(java.lang.Object credentials) throws java.rmi.RemoteException, com.syrorio.cachemgr.api.AgoRemoteInvalidAuthorizationException {
        if (Util.isLocal(this)) {
            ServantObject so = _servant_preinvoke("getSecurePorts", (class$com$sssw$cachemgr$srv$AgoCacheMgr == null ? (class$com$sssw$cachemgr$srv$AgoCacheMgr = _AgoCacheMgr_Stub.class$("com.syrorio.cachemgr.srv.AgoCacheMgr")) : class$com$sssw$cachemgr$srv$AgoCacheMgr));

            if (so != null) {
                try {
                    // Both the credentials and the returned map are copied, so neither side holds
                    // the other's instances.
                    return (java.util.Map) Util.copyObject(((AgoCacheMgr) so.servant).getSecurePorts(Util.copyObject(credentials, _orb())), _orb());
                } catch (Throwable ex) {
                    throw Util.wrapException((Throwable) Util.copyObject(ex, _orb()));
                } finally {
                    _servant_postinvoke(so);
                }
            }
        }

        InputStream in = null;

        try {
            try {
                OutputStream out = (OutputStream) _request("getSecurePorts", true);

                Util.writeAny(out, credentials);
                in = (InputStream) _invoke(out);

                // The Map class lets read_value unmarshal the reply into a map, which is then cast
                // to the return type.
                return (java.util.Map) in.read_value((class$java$util$Map == null ? (class$java$util$Map = _AgoCacheMgr_Stub.class$("java.util.Map")) : class$java$util$Map));
            } catch (ApplicationException ex) {
                in = (InputStream) ex.getInputStream();

                String id = ex.getId();

                in.read_string();
                throw new UnexpectedException(id);
            } catch (RemarshalException ex) {
                // Retry on remarshal.
                return getSecurePorts(credentials);
            } finally {
                _releaseReply(in);
            }
        } catch (SystemException ex) {
            throw Util.mapSystemException(ex);
        }
    }

    /**
     * Resolves a class by name for the lazily filled Class fields; a failure here is a linkage
     * problem, not a remote failure.
     */
    static java.lang.Class class$(String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException ex) {
            // Converting to NoClassDefFoundError makes the failure an Error, so it escapes each
            // method's remote exception handling and the caller sees a missing class rather than a
            // RemoteException.
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }
}
