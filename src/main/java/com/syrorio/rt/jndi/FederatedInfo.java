package com.syrorio.rt.jndi;

import javax.naming.Context;
import javax.naming.Name;

/**
 * Helper class to contain the name of a resolved object
 * and the context of the resolved object.
 */
public class FederatedInfo
{

   /**
    * Constructor
    * @param ctx The context of the resolved object
    * @param name The name of the resolved object
    */
   public FederatedInfo(Context ctx, Name name)
   {
      // Both values are stored as given, with no null check.
      m_resolvedContext = ctx;
      m_resolvedName = name;
   }

   /**
    * Gets the context of the resolved object
    * @return The resolved context
    */
   public Context getResolvedContext()
   {
      return m_resolvedContext;
   }

   /**
    * Gets the name of the resolved object
    * @return The resolved name
    */
   public Name getResolvedName()
   {
      return m_resolvedName;
   }

   /**
    * These fields are package-visible, so classes in this package can read or replace them
    * directly.
    */
   Context m_resolvedContext;
   Name m_resolvedName;
}
