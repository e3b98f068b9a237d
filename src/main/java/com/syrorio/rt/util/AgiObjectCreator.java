package com.syrorio.rt.util;

public interface AgiObjectCreator
{
	/**
	 * Resolves a class by name, and createInstance then instantiates it.
	 */
	public Class classForName(String objectName) throws ClassNotFoundException;

	public Object createInstance(Class objectClass)
		throws 	InstantiationException, ClassNotFoundException,
				IllegalAccessException;
}
