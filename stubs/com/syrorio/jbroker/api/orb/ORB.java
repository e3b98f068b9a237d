/*
 * Stand-in for the extension interface of the ORB the code was written against (an outside
 * product that no registry serves): the hooks the ORB offers beyond org.omg.CORBA.ORB.
 */
package com.syrorio.jbroker.api.orb;

import com.syrorio.jbroker.api.cluster.CustomPolicyController;

public interface ORB
{
	/**
	 * Installs the controller that picks the address of a clustered object reference.
	 */
	public void setORBCustomPolicyController(CustomPolicyController controller);
}
