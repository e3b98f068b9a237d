package com.syrorio.shr.resourceloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * A source of named resources, such as the entries of a jar. Names use '/' between path parts.
 */
public interface AgiResourceRetriever
{
	/**
	 * The names of all resources, each one a name that getResourceAsInputStream accepts.
	 */
	String[] getResourceNames() throws IOException;

	/** The resource's contents, or null if there is no resource of that name. */
	InputStream getResourceAsInputStream(String name) throws IOException;

	/** The class file of the named class. */
	InputStream getClassAsInputStream(String className) throws IOException, ClassNotFoundException;
}
