/*
 * Runs a repeating client check for the cache manager. The constructor registers the first timer
 * with the server's timer manager. Each timer event calls checkClients with the key from
 * AgoCacheMgr.s_key, and then registers the next timer with the stored interval.
 */
package com.syrorio.cachemgr.srv;

import com.syrorio.cachemgr.api.AgoRemoteInvalidAuthorizationException;
import com.syrorio.rt.util.AgiTimerHandler;

import java.rmi.RemoteException;

public class AgoCallbackMgr
   implements AgiTimerHandler {
      private static final int DEFAULT_INTERVAL = 10000;
      private AgiCacheMgrAdmin m_cacheMgr;
      private AgoRMICacheMgrSvr m_cacheMgrSvr;
      /**
       * Delay in milliseconds, used for the first registration and for every later one.
       */
      private int m_interval;
      private boolean m_verbose;
      
      void dp(String m_text) {
	  if (m_verbose) {
	      System.out.println(m_text);
	  }
      }

      public AgoCallbackMgr(AgoRMICacheMgrSvr cacheMgrSvr, AgiCacheMgrAdmin cacheMgr, int interval)
      {
	  m_interval = interval;
	  m_cacheMgr = cacheMgr;
	  m_cacheMgrSvr = cacheMgrSvr;
	  m_cacheMgrSvr.getTimerMgr().registerTimer( interval, this, null );
      }
      
      public synchronized void handleTimerEvent( Object opaque,
					      long   timerID)
      {
	  // Authorization and remote failures are only printed when verbose mode is on.
	  try {
	      String authToken = AgoCacheMgr.s_key;
	      m_cacheMgr.checkClients(authToken);
	  } catch (AgoRemoteInvalidAuthorizationException iax) {
	      if (m_verbose) {
		  dp("##> callback manager exception handling timer event\t: " + iax.toString());
	      }
	  } catch (RemoteException rx) {
	      if (m_verbose) {
		  dp("##> callback manager exception handling timer event\t: " + rx.toString());
	      }
	  }
	  // This runs after a successful check and after either caught exception, so a failed check
	  // still schedules the next one.
	  setTimeout(m_interval);
      }

      public void setVerbose(boolean verbose) {
	  m_verbose = verbose;
      }
      
      private synchronized void setTimeout(int ms) 
      {
	  m_cacheMgrSvr.getTimerMgr().registerTimer( ms, this, null );
      }
}
