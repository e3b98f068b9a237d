/*
 * Declares server lifecycle operations (register, unregister, start, shut down), each described by
 * an AgMetaData value.
 */
package com.syrorio.orb.api;

import com.syrorio.rt.util.AgMetaData;

public interface AgiOrbActivation
{
  public void  registerServer(AgMetaData props);

  public void  unregisterServer(AgMetaData props);

  public void  startServer(AgMetaData props);

  public void  shutdownServer(AgMetaData props);
}
