/*
 * Stand-in for a CSIv2 client security context of the ORB the code was written against (an
 * outside product that no registry serves). Tokens are the encoded CSIv2 tokens.
 */
package com.syrorio.jbroker.api.security.CSIv2;

public interface SecurityContext
{
	public void setInitialContextToken(byte[] token);

	public void setIdentityToken(byte[] token);
}
