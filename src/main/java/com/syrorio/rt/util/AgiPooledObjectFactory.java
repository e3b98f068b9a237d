package com.syrorio.rt.util;

/**
 * A pooled object factory keeps track of objects that are NOT currently in use.
 * The makeNewPooledObject method returns an exisiting object stored in the factory
 * or create a new instance.
 *
 */
public interface AgiPooledObjectFactory
{
	/**
	 * Return an existing (unused) instance of an object or create a new one.
	 * @return The object instance
	 * @throws Exception If an object could not be created or retrieved.
	 */
	public Object makeNewPooledObject() throws Exception;

	/**
	 * Add the specified object instance to the factory.
	 * @param pooledObject The object instance to add.
	 */
	public void disposeOfPooledObject(Object pooledObject);
}
