/*
 * Stand-in for the cluster fail-over hook of the ORB the code was written against (an outside
 * product that no registry serves).
 */
package com.syrorio.jbroker.api.cluster;

import com.syrorio.jbroker.api.transport.TCPAddress;

import org.omg.CORBA.SystemException;

public interface CustomPolicyController
{
	/**
	 * Picks the address a call goes to among those of a clustered reference.
	 */
	public TCPAddress getAddress(TCPAddress[] addrs, CustomPolicyContext ctx)
		throws SystemException;
}
