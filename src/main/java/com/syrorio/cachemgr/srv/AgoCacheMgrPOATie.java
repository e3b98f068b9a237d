/*
 * Receives CORBA requests for the cache manager and turns each one into a call on a local
 * AgoCacheMgr target. The POA passes the operation name to _invoke, which maps it through the
 * static _mtable to an opcode, reads the arguments from the request stream in the order the caller
 * wrote them, calls the target, and writes any result into the reply obtained from the
 * ResponseHandler. The same operations are also exposed as plain Java methods that forward
 * straight to the target. setTarget must run before the first request, because every path
 * dereferences _target. The opcode table and the class-lookup cache fields are static and shared
 * by all instances.
 */
package com.syrorio.cachemgr.srv;

import com.syrorio.cachemgr.api.AgiCacheMgr;
import com.syrorio.cachemgr.api.AgiClientCacheNotification;
import com.syrorio.cachemgr.api.AgoRemoteCatalogAlreadySetException;
import com.syrorio.cachemgr.api.AgoRemoteCatalogMismatchException;
import com.syrorio.cachemgr.api.AgoRemoteInvalidAuthorizationException;
import com.syrorio.jbroker.POA.ServantDelegate;
import com.syrorio.rt.util.AgoServerPortInfo;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.rmi.CORBA.Tie;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CORBA.portable.UnknownException;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * Acts as both the POA servant and the RMI-IIOP Tie, so the POA dispatches requests to it directly
 * while javax.rmi.CORBA code can reach the wrapped implementation through getTarget.
 */
public class AgoCacheMgrPOATie extends Servant
   implements Tie, AgiCacheMgr, AgiCacheMgrAdmin {
   /**
    * The implementation every request goes to. It is null until setTarget runs; a request arriving
    * before then ends in a NullPointerException, which _invoke reports as UnknownException.
    */
   private AgoCacheMgr _target;
   /**
    * Maps operation names as they arrive on the wire to the switch cases in _invoke. It is filled
    * once in the static initializer and only read afterward.
    */
   private static Map _mtable;
   /**
    * Repository IDs this servant reports from _all_interfaces, naming the implementation class and
    * the two remote interfaces it serves.
    */
   private static final String _ids[] = {
      "RMI:com.syrorio.cachemgr.srv.AgoCacheMgr:0000000000000000",
      "RMI:com.syrorio.cachemgr.srv.AgiCacheMgrAdmin:0000000000000000",
      "RMI:com.syrorio.cachemgr.api.AgiCacheMgr:0000000000000000"
   };
   
   static {
      _mtable = new HashMap();
      // The two notify overloads share a Java name, so each key carries its mangled parameter
      // types. They differ only in the third argument: a String array for opcode 0 and a single
      // String for opcode 1.
      _mtable.put("notify__CORBA_WStringValue__java_io_Serializable__org_omg_boxedRMI_CORBA_seq1_WStringValue__java_io_Serializable", new Integer(0));
      _mtable.put("notify__CORBA_WStringValue__java_io_Serializable__CORBA_WStringValue__java_io_Serializable", new Integer(1));
      _mtable.put("getClientList", new Integer(2));
      _mtable.put("getClientCount", new Integer(3));
      _mtable.put("shutdown", new Integer(4));
      _mtable.put("checkClients", new Integer(5));
      _mtable.put("setServerPortInfo", new Integer(6));
      _mtable.put("reset", new Integer(7));
      _mtable.put("unregisterClient", new Integer(8));
      _mtable.put("setMasterCatalogUUID", new Integer(9));
      _mtable.put("registerClient", new Integer(10));
      _mtable.put("getMasterCatalogUUID", new Integer(11));
      _mtable.put("getSecurePorts", new Integer(12));
   }
   
   /**
    * Leaves _target null, so setTarget must be called before the servant receives any request.
    */
   public AgoCacheMgrPOATie() {}
   
   /**
    * Goes through setTarget, so a Remote that is not an AgoCacheMgr fails here with
    * ClassCastException.
    */
   public AgoCacheMgrPOATie(Remote target) {
      setTarget(target);
   }
   
   /**
    * Delegates to the Servant base class, so the reference comes from the POA this servant is
    * active in.
    */
   public org.omg.CORBA.Object thisObject() {
      return _this_object();
   }
   
   public ORB orb() {
      return _orb();
   }
   
   /**
    * Casts the delegate to the imported ServantDelegate type, so this works only when that POA
    * implementation manages the servant; any other delegate causes ClassCastException.
    */
   public void orb(ORB orb) {
      ((ServantDelegate)_get_delegate()).orb(this, orb);
   }
   
   public synchronized void deactivate() {}
   
   /**
    * The cast ties this Tie to AgoCacheMgr: any other Remote throws ClassCastException, and a null
    * argument clears the target.
    */
   public void setTarget(Remote target) {
      _target = (AgoCacheMgr)target;
   }
   
   public Remote getTarget() {
      return _target;
   }
   
   /**
    * Dispatches one request in four steps: look the name up in _mtable, read the arguments in
    * exactly the order and types the stub sent them, call the target, and create the reply only
    * after the call returns. Example: a getClientCount request maps to 3, reads one any as the
    * auth token, calls the target and writes the int result as a CORBA long.
    */
   public OutputStream _invoke(final String method, final InputStream _in, final ResponseHandler handler) {
      // The CORBA 2.3 stream type is needed for read_value, which reads valuetypes such as boxed
      // Strings and arrays.
      final org.omg.CORBA_2_3.portable.InputStream in = (org.omg.CORBA_2_3.portable.InputStream)_in;
      org.omg.CORBA_2_3.portable.OutputStream out = null;
      try {
         Integer opcode = (Integer)_mtable.get(method);
         // BAD_OPERATION is a SystemException, so the first catch below passes it to the ORB
         // unchanged.
         if (opcode == null)
            throw new BAD_OPERATION(method);
         
         switch (opcode.intValue()) {
            // notify__CORBA_WStringValue__java_io_Serializable__org_omg_boxedRMI_CORBA_seq1_WStringValue__java_io_Serializable, id: 0
            case 0: {
               // Each class lookup happens once and is then cached in a static field; the ternary
               // loads the class on first use.
               String arg0 = (String)in.read_value((stringClass == null)
                               ? (stringClass = loadClass("java.lang.String"))
                               : stringClass);
               // Util.readAny reads a value sent as a CORBA any, which is how RMI-IIOP passes
               // parameters declared as Serializable or Object.
               Serializable arg1 = (Serializable)Util.readAny(in);
               String arg2[] = (String[])in.read_value((stringArrayClass == null)
                               ? (stringArrayClass = loadClass("[Ljava.lang.String;"))
                               : stringArrayClass);
               Serializable arg3 = (Serializable)Util.readAny(in);
               _target.notify(arg0, arg1, arg2, arg3);
               // Void operations write nothing after creating the reply, so the reply carries only
               // normal completion.
               out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
               break;
            }
            // notify__CORBA_WStringValue__java_io_Serializable__CORBA_WStringValue__java_io_Serializable, id: 1
            case 1: {
               String arg0 = (String)in.read_value((stringClass == null)
                               ? (stringClass = loadClass("java.lang.String"))
                               : stringClass);
               Serializable arg1 = (Serializable)Util.readAny(in);
               String arg2 = (String)in.read_value((stringClass == null)
                               ? (stringClass = loadClass("java.lang.String"))
                               : stringClass);
               Serializable arg3 = (Serializable)Util.readAny(in);
               _target.notify(arg0, arg1, arg2, arg3);
               out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
               break;
            }
            // getClientList, id: 2
            case 2: {
               Serializable arg0 = (Serializable)Util.readAny(in);
               Collection __result = _target.getClientList(arg0);
               out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
               // The returned Collection is cast to Serializable for write_value. A result whose
               // class is not Serializable therefore fails with ClassCastException and reaches the
               // caller as UnknownException.
               out.write_value((Serializable)__result,
                               (collectionClass == null)
                                  ? (collectionClass = loadClass("java.util.Collection"))
                                  : collectionClass);
               break;
            }
            // getClientCount, id: 3
            case 3: {
               Serializable arg0 = (Serializable)Util.readAny(in);
               int __result = _target.getClientCount(arg0);
               out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
               // A Java int maps to a 32-bit CORBA long.
               out.write_long(__result);
               break;
            }
            // shutdown, id: 4
            case 4: {
               String arg0 = (String)in.read_value((stringClass == null)
                               ? (stringClass = loadClass("java.lang.String"))
                               : stringClass);
               Serializable arg1 = (Serializable)Util.readAny(in);
               _target.shutdown(arg0, arg1);
               out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
               break;
            }
            // checkClients, id: 5
            case 5: {
               Serializable arg0 = (Serializable)Util.readAny(in);
               int __result = _target.checkClients(arg0);
               out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
               out.write_long(__result);
               break;
            }
            // setServerPortInfo, id: 6
            case 6: {
               // Arrays travel as valuetypes, so the array class is loaded by its JVM name to tell
               // read_value what to expect.
               AgoServerPortInfo arg0[] = (AgoServerPortInfo[])in.read_value((serverPortInfoArrayClass == null)
                                             ? (serverPortInfoArrayClass = loadClass("[Lcom.syrorio.rt.util.AgoServerPortInfo;"))
                                             : serverPortInfoArrayClass);
               _target.setServerPortInfo(arg0);
               out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
               break;
            }
            // reset, id: 7
            case 7: {
               Serializable arg0 = (Serializable)Util.readAny(in);
               _target.reset(arg0);
               out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
               break;
            }
            // unregisterClient, id: 8
            case 8: {
               String arg0 = (String)in.read_value((stringClass == null)
                               ? (stringClass = loadClass("java.lang.String"))
                               : stringClass);
               Serializable arg1 = (Serializable)Util.readAny(in);
               _target.unregisterClient(arg0, arg1);
               out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
               break;
            }
            // setMasterCatalogUUID, id: 9
            case 9: {
               // The order here is the reverse of the other calls: the any comes first and the
               // String second, matching the parameter order of setMasterCatalogUUID.
               Serializable arg0 = (Serializable)Util.readAny(in);
               String arg1 = (String)in.read_value((stringClass == null)
                               ? (stringClass = loadClass("java.lang.String"))
                               : stringClass);
               _target.setMasterCatalogUUID(arg0, arg1);
               out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
               break;
            }
            // registerClient, id: 10
            case 10: {
               String arg0 = (String)in.read_value((stringClass == null)
                               ? (stringClass = loadClass("java.lang.String"))
                               : stringClass);
               Serializable arg1 = (Serializable)Util.readAny(in);
               String arg2 = (String)in.read_value((stringClass == null)
                               ? (stringClass = loadClass("java.lang.String"))
                               : stringClass);
               // The callback arrives as an object reference rather than as a value, and
               // read_Object narrows it to AgiClientCacheNotification before the target receives
               // it.
               AgiClientCacheNotification arg3 = (AgiClientCacheNotification)in.read_Object((clientCacheNotificationClass == null)
                                                    ? (clientCacheNotificationClass = loadClass("com.syrorio.cachemgr.api.AgiClientCacheNotification"))
                                                    : clientCacheNotificationClass);
               _target.registerClient(arg0, arg1, arg2, arg3);
               out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
               break;
            }
            // getMasterCatalogUUID, id: 11
            case 11: {
               Serializable arg0 = (Serializable)Util.readAny(in);
               String __result = _target.getMasterCatalogUUID(arg0);
               out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
               out.write_value(__result,
                               (stringClass == null)
                                  ? (stringClass = loadClass("java.lang.String"))
                                  : stringClass);
               break;
            }
            // getSecurePorts, id: 12
            case 12: {
               // getSecurePorts takes an Object, so unlike the other cases the any is not cast to
               // Serializable.
               Object arg0 = Util.readAny(in);
               Map __result = _target.getSecurePorts(arg0);
               out = (org.omg.CORBA_2_3.portable.OutputStream)handler.createReply();
               out.write_value((Serializable)__result,
                               (mapClass == null)
                                  ? (mapClass = loadClass("java.util.Map"))
                                  : mapClass);
               break;
            }
         }
         
         return out;
      } catch (SystemException ex) {
         throw ex;
      } catch (Throwable ex) {
         throw new UnknownException(ex);
      }
   }
   
   /**
    * These methods serve callers that hold the Tie as a Java object. Each forwards to the target
    * with no marshaling, and exceptions propagate unchanged.
    */
   public void notify(java.lang.String id, java.io.Serializable arg1, java.lang.String[] arg2, java.io.Serializable arg3)
      throws RemoteException, AgoRemoteInvalidAuthorizationException {
      _target.notify(id, arg1, arg2, arg3);
   }
   
   public void notify(java.lang.String name, java.io.Serializable authToken, java.lang.String object, java.io.Serializable signature)
      throws RemoteException, AgoRemoteInvalidAuthorizationException {
      _target.notify(name, authToken, object, signature);
   }
   
   public Collection getClientList(java.io.Serializable authToken)
      throws RemoteException, AgoRemoteInvalidAuthorizationException {
      return _target.getClientList(authToken);
   }
   
   public int getClientCount(java.io.Serializable authToken)
      throws RemoteException, AgoRemoteInvalidAuthorizationException {
      return _target.getClientCount(authToken);
   }
   
   public void shutdown(java.lang.String name, java.io.Serializable authToken)
      throws RemoteException, AgoRemoteInvalidAuthorizationException {
      _target.shutdown(name, authToken);
   }
   
   public int checkClients(java.io.Serializable authToken)
      throws RemoteException, AgoRemoteInvalidAuthorizationException {
      return _target.checkClients(authToken);
   }
   
   public void setServerPortInfo(com.syrorio.rt.util.AgoServerPortInfo[] portInfoList)
      throws RemoteException, AgoRemoteInvalidAuthorizationException {
      _target.setServerPortInfo(portInfoList);
   }
   
   public void reset(java.io.Serializable authToken)
      throws RemoteException, AgoRemoteInvalidAuthorizationException {
      _target.reset(authToken);
   }
   
   public void unregisterClient(java.lang.String id, java.io.Serializable arg1)
      throws RemoteException, AgoRemoteInvalidAuthorizationException {
      _target.unregisterClient(id, arg1);
   }
   
   public void setMasterCatalogUUID(java.io.Serializable arg0, java.lang.String arg1)
      throws RemoteException, AgoRemoteInvalidAuthorizationException,
        AgoRemoteCatalogAlreadySetException {
      _target.setMasterCatalogUUID(arg0, arg1);
   }
   
   public void registerClient(java.lang.String id, java.io.Serializable arg1, java.lang.String arg2, com.syrorio.cachemgr.api.AgiClientCacheNotification call)
      throws RemoteException, AgoRemoteInvalidAuthorizationException,
        AgoRemoteCatalogMismatchException {
      _target.registerClient(id, arg1, arg2, call);
   }
   
   public java.lang.String getMasterCatalogUUID(java.io.Serializable arg1)
      throws RemoteException, AgoRemoteInvalidAuthorizationException {
      return _target.getMasterCatalogUUID(arg1);
   }
   
   public java.util.Map getSecurePorts(java.lang.Object authToken)
      throws RemoteException, AgoRemoteInvalidAuthorizationException {
      return _target.getSecurePorts(authToken);
   }
   
   /**
    * Ignores both arguments, so every object id activated with this servant reports the same three
    * IDs.
    */
   public String[] _all_interfaces(POA poa, byte[] objectId) {
      return _ids;
   }
   
   /**
    * Converts a missing class into NoClassDefFoundError. Inside _invoke, that Error is caught as a
    * Throwable and returned as UnknownException.
    */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException ex) {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }
   
   /**
    * Lookup caches for loadClass, each null until the first request that needs its type. They are
    * static, so all Tie instances share them.
    */
   static Class stringClass;
   static Class stringArrayClass;
   static Class collectionClass;
   static Class serverPortInfoArrayClass;
   static Class clientCacheNotificationClass;
   static Class mapClass;
}
