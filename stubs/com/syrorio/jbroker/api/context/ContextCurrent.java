/*
 * Stand-in for the per-call-chain context slot of the ORB the code was written against (an
 * outside product that no registry serves); com.syrorio.jbroker.orb.ORB registers it as the
 * initial reference "ContextCurrent".
 */
package com.syrorio.jbroker.api.context;

public interface ContextCurrent extends org.omg.CORBA.Object
{
	public byte[] getContext();

	public void setContext(byte[] context);
}
