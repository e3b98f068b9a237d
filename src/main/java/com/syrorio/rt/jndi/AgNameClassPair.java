/*
 * Name and class-name pair whose equality compares only those two strings, ignoring the relative
 * flag.
 */
package com.syrorio.rt.jndi;

import javax.naming.NameClassPair;

public class AgNameClassPair extends NameClassPair {

	public AgNameClassPair(String name, String className) {
		 super(name,className);
	}

	public AgNameClassPair(String name, String className, boolean isRelative) {
		 super(name,className,isRelative);
	}

	public boolean equals(Object obj) { 
		
		if (obj == null || !(obj instanceof AgNameClassPair)) {
			return false;
		}
		// Throws NullPointerException if this pair's name or class name is null.
		return getName().equals(((AgNameClassPair)obj).getName()) &&
			   getClassName().equals(((AgNameClassPair)obj).getClassName());
	}

} /* AgNameClassPair */
