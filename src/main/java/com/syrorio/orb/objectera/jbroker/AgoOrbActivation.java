/*
 * Supplies the JBroker activation hooks as empty bodies, so registering, unregistering, starting
 * and shutting down servers has no effect here.
 */
package com.syrorio.orb.objectera.jbroker;

import com.syrorio.orb.api.AgiOrbActivation;
import com.syrorio.rt.util.AgMetaData;

public class AgoOrbActivation implements AgiOrbActivation
{

  public void registerServer(AgMetaData props)
  {
  }
  
  public void unregisterServer(AgMetaData props)
  {
  }
  
  public void startServer(AgMetaData props)
  {
  }

  public void shutdownServer(AgMetaData props)
  {
  }

}
