/*
 * Holds one client's name and notification callback as a node of the doubly linked list kept by
 * AgoClientCallbackList, which reads and relinks the protected fields directly.
 */
package com.syrorio.cachemgr.srv;

import com.syrorio.cachemgr.api.AgiClientCacheNotification;

/**
 * 
 * Entry class representing client cache notification callback entries
 */
class AgoClientCallbackEntry {
   
   protected String m_name;
   protected AgiClientCacheNotification m_clientCallback;
   /**
    * Only the list sets these links; a new entry starts with both null.
    */
   protected AgoClientCallbackEntry m_next;
   protected AgoClientCallbackEntry m_prev;
   
   public AgoClientCallbackEntry(String name, AgiClientCacheNotification clientNotif)
   {
      m_name = name;
      m_clientCallback = clientNotif;
   }
   
   public String getName()
   {
      return m_name;
   }
   
   public AgiClientCacheNotification getCallback()
   {
      return m_clientCallback;
   }
   
   public AgoClientCallbackEntry getNext()
   {
      return m_next;
   }
   
   public AgoClientCallbackEntry getPrev()
   {
      return m_prev;
   }
   
}
