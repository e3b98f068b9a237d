/*
 * Declares lookup of an ORB platform by id and per-ORB accessors for its init, query and
 * activation parts. Each id-based getter declares OrbNotSupportedException, while
 * isSupportedPlatform answers with a boolean.
 */
package com.syrorio.orb.api;

import com.syrorio.rt.util.AgMetaData;

/** 
 *  Interface that accesses information about the installed ORB plugin.
 */
public interface AgiORBPlatformMgr {
	public AgiOrbPlatform getPlatform(String id) throws OrbNotSupportedException;
	public boolean isSupportedPlatform(String id);
	public AgiOrbInit getOrbInit(String orbId) throws OrbNotSupportedException;
	public AgiOrbQuery getOrbQuery(String orbId) throws OrbNotSupportedException;
	public AgiOrbActivation getOrbActivation(String orbId) throws OrbNotSupportedException;
	public AgMetaData getPlatformMeta();
}
