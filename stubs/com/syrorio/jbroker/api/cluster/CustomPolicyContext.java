/*
 * Stand-in for the call context handed to a cluster fail-over hook of the ORB the code was
 * written against (an outside product that no registry serves).
 */
package com.syrorio.jbroker.api.cluster;

import org.omg.CORBA.SystemException;

public interface CustomPolicyContext
{
	/**
	 * @return the failure of the previous attempt of this call, or null on a first attempt
	 */
	public SystemException getException();
}
