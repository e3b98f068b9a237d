/*
 * Stand-in for the in-process CosNaming root context of the ORB the code was written against
 * (an outside product that no registry serves). glassfish's TransientNameService does the work:
 * it serves the root context from a POA of the given ORB, and this object refers to it.
 */
package com.syrorio.jbroker.naming;

import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;

import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CosNaming.NamingContextExtHelper;

public class NamingContextImpl extends ObjectImpl
{
	private static final String[] s_ids = { NamingContextExtHelper.id() };

	/**
	 * Starts a transient name service in the ORB. The ORB registers its root context as the
	 * initial reference "TNameService"; InitialReferencesService.bind publishes it under
	 * another id.
	 */
	public NamingContextImpl(org.omg.CORBA.ORB orb)
	{
		ObjectImpl root = (ObjectImpl)new TransientNameService(
			(com.sun.corba.ee.spi.orb.ORB)orb, "TNameService").initialNamingContext();
		_set_delegate(root._get_delegate());
	}

	public String[] _ids()
	{
		return s_ids.clone();
	}
}
