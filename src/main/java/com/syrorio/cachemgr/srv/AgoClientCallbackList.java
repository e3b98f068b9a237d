/*
 * Keeps client notification callbacks in a doubly linked list of AgoClientCallbackEntry nodes
 * keyed by name, with m_head, m_tail and m_count updated together. insert appends unknown names at
 * the tail and reuses the entry for a known name, so each name appears at most once. get and
 * remove find entries by scanning from the head.
 */
package com.syrorio.cachemgr.srv;

import com.syrorio.cachemgr.api.AgiClientCacheNotification;

/**
 * Maintains a list of client callback objects.
 */
class AgoClientCallbackList {
   private int m_count;
   private AgoClientCallbackEntry m_head;
   private AgoClientCallbackEntry m_tail;
   
   public AgoClientCallbackList()
   {
   }
   
   public void reset() {
      m_count = 0;
      m_tail = null;
      m_head = null;
   }
   
   
   public int getCardinality()
   {
      return m_count;
   }
   
   public AgoClientCallbackEntry getHead()
   {
      return m_head;
   }
   
   /**
    * Does a linear scan from the head, comparing with equals. An absent name returns null, and a
    * null name throws NullPointerException once the list is non-empty.
    */
   private AgoClientCallbackEntry getEntry(String name)
   {
      AgoClientCallbackEntry node = m_head;
      while (null != node) {
         if (name.equals(node.m_name)) {
            return node;
         }
         node = node.m_next;
      }
      return null;
   }
   
   public AgiClientCacheNotification get(String name)
   {
      AgoClientCallbackEntry node = getEntry(name);
      return ((null == node)) ? null : node.m_clientCallback;
   }
   
   /**
    * With overwrite false, an existing entry keeps its old callback and the new one is dropped.
    */
   public void insert(String name, AgiClientCacheNotification call, boolean overwrite)
   {
      AgoClientCallbackEntry newElem = getEntry(name);
      if (null != newElem) {
         if (overwrite) {
            newElem.m_clientCallback = call;
         }
         return;
      }
      newElem = new AgoClientCallbackEntry(name, call);
      // The post-increment tests the old count. On an empty list 0 > 0 is false, so the entry
      // becomes both head and tail and m_count becomes 1; later entries are linked after the tail.
      if (m_count++ > 0) {
         m_tail.m_next = newElem;
         newElem.m_prev = m_tail;
         m_tail = newElem;
      } else {
         m_tail = newElem;
         m_head = newElem;
      }
   }
   
   /**
    * Returns the removed callback, or null when the name is absent or the list is empty.
    */
   public AgiClientCacheNotification remove(String name)
   {
      AgoClientCallbackEntry node;
      AgiClientCacheNotification retVal = null;
      if (m_count > 0) {
         node = m_head;
         while (null != node) {
            if (name.equals(node.m_name)) {
               if (m_head == node) {
                  retVal = node.m_clientCallback;
                  m_head = node.m_next;
                  if (null != m_head) {
                     m_head.m_prev = null;
                  }
                  node.m_clientCallback = null;
                  node.m_next = null;
               } else {
                  if (m_tail == node) {
                     m_tail = node.m_prev;
                     m_tail.m_next = null;
                     retVal = node.m_clientCallback;
                     node.m_clientCallback = null;
                     node.m_prev = null;
                  } else {
                     retVal = node.m_clientCallback;
                     node.m_prev.m_next = node.m_next;
                     node.m_next.m_prev = node.m_prev;
                  }
               }
               // Because insert keeps names unique, at most one entry matches and the count drops
               // by at most one per call.
               m_count--;
            }
            node = node.m_next;
         }
      }
      return retVal;
   }
}
