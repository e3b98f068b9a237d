/*
 * Reports an ORB's protocol name, version string and stub archive file name.
 */
package com.syrorio.orb.api;

public interface AgiOrbQuery {

  public String getProtocolName();

  public String getVersion();

  public String getStubClassFileName();
}
