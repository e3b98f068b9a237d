/*
 * Stand-in for the CSIv2 security current of the ORB the code was written against (an outside
 * product that no registry serves): it makes client security contexts and keeps the ones in force
 * for the ORB and for each thread.
 */
package com.syrorio.jbroker.api.security.CSIv2;

import com.syrorio.jbroker.api.security.SecurityException;

public interface SecurityCurrent extends org.omg.CORBA.Object
{
	public SecurityContext newContext();

	public byte[] createInitialContextToken(String user, String password, String realm)
		throws SecurityException;

	public byte[] createIdentityToken(String principal, String realm);

	public void stackThreadContext(SecurityContext context);

	public void unstackThreadContext(SecurityContext context);

	public SecurityContext getThreadSecurityContext();

	public void setORBContext(SecurityContext context);

	public void unsetORBContext(SecurityContext context);
}
