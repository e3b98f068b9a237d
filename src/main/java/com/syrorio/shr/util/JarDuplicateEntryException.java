/*
 * Jar exception whose message is the name of a duplicated entry.
 */
package com.syrorio.shr.util;

import java.util.jar.JarException;

public class JarDuplicateEntryException extends JarException
{
    public JarDuplicateEntryException(String name)
    {
	super(name);
    }
}
