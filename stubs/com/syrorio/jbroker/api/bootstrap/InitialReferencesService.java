/*
 * Stand-in for the initial references registry of the ORB the code was written against (an
 * outside product that no registry serves); com.syrorio.jbroker.orb.ORB registers it as the
 * initial reference "InitialReferencesService".
 */
package com.syrorio.jbroker.api.bootstrap;

import com.syrorio.jbroker.naming.NamingContextImpl;

import org.omg.CORBA.ORBPackage.InvalidName;

public interface InitialReferencesService extends org.omg.CORBA.Object
{
	/**
	 * Publishes a naming context under an initial reference id, so that
	 * corbaloc/corbaname URLs naming this ORB's address and the id reach it.
	 */
	public void bind(String id, NamingContextImpl obj, boolean rebind) throws InvalidName;
}
