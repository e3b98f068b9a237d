package com.syrorio.rt.util;

import java.security.Principal;
import java.util.Enumeration;

public interface AgiUser extends Principal
{
	/**
	 * Enumerates the groups this user belongs to.
	 */
	public Enumeration enumerateGroups();
}
