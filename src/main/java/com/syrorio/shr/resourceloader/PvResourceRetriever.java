package com.syrorio.shr.resourceloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the resource retrievers: a class is the resource under its package path.
 */
public abstract class PvResourceRetriever implements AgiResourceRetriever
{
	/** "a.b.C" gives "a/b/C.class". */
	public static String classNameToResourceName(String className)
	{
		// A '$' passes through: "a.b.C$D" gives "a/b/C$D.class".
		return className.replace('.', '/') + ".class";
	}

	public InputStream getClassAsInputStream(String className) throws IOException, ClassNotFoundException
	{
		InputStream in = getResourceAsInputStream(classNameToResourceName(className));
		// A missing resource is reported as a missing class.
		if (in == null)
			throw new ClassNotFoundException(className);
		return in;
	}
}
