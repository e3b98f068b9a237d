/*
 * Stand-in for the servant delegate type of the ORB the code was written against (an outside
 * product that no registry serves). Only AgoCacheMgrPOATie.orb(ORB) names it.
 */
package com.syrorio.jbroker.POA;

import org.omg.PortableServer.Servant;

public interface ServantDelegate
{
	/**
	 * Connects a servant to an ORB.
	 */
	public void orb(Servant servant, org.omg.CORBA.ORB orb);
}
