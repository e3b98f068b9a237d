package com.syrorio.rt.toolkit;

/**
 * Interface/factory for ClassLoader creation to support the AgDLClassLoader.  This delegates
 * class loading to either the default/supplied class loader of the VM layer or via a native
 * class loader.
 */
public interface AgiClassLoader
{
	/** Return the class loader to be used by the client application.
	 */
	public ClassLoader getClassLoader ();

	/**
	 * Set the call backs to the helper methods to manipulate the Java Bytecode.
	 */
	public void setHelper (AgClassLoaderHelper toSet);

	/**
	 * Return the helper used to manipulate the Java Bytecode.
	 */
	public AgClassLoaderHelper getHelper ();
}
