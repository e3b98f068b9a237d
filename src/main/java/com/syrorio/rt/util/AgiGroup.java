package com.syrorio.rt.util;

import java.security.Principal;
import java.util.Enumeration;

/**
 * A group of principals that also exposes a qualified name and a UUID. It declares the members of
 * java.security.acl.Group, which the JDK no longer has.
 */
public interface AgiGroup extends Principal
{
	boolean addMember(Principal user);

	boolean removeMember(Principal user);

	boolean isMember(Principal member);

	Enumeration<? extends Principal> members();

	String getQualifiedNameString();
	
	UUID getUUID();
}
