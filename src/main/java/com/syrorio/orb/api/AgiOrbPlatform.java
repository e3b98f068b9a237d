/*
 * Bundles one ORB plugin: init receives metadata and properties, and the getters expose these
 * along with the plugin's init, query, activation and remote-object parts.
 */
package com.syrorio.orb.api;

import com.syrorio.rt.util.AgMetaData;

import java.util.Properties;

/** 
 *  Interface that accesses information about the installed ORB plugin.
 */
public interface AgiOrbPlatform {
	public void init(AgMetaData meta, Properties props);
	public AgMetaData getMeta();
	public Properties getProps(); 
	public AgiOrbInit getOrbInit();
	public AgiOrbQuery getOrbQuery();
	public AgiOrbActivation getOrbActivation();
	public AgiOrbPortableRemoteObject getOrbPortableRemoteObject();
}
