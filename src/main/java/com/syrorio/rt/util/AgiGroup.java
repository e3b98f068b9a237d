package com.syrorio.rt.util;

import java.security.acl.Group;

/**
 * A java.security.acl Group that also exposes a qualified name and a UUID.
 */
public interface AgiGroup extends Group
{
	String getQualifiedNameString();
	
	UUID getUUID();
}
