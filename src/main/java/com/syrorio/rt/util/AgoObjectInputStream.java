package com.syrorio.rt.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.lang.reflect.Array;

/**
Extending ObjectInputStream to solve classloader dependent problems.
<p>If a class loader is set, classes are resolved during
deserialization through the class loader of AgoObjectInputStream,
which is the thread context classloader by default.
*/
public class AgoObjectInputStream
	extends ObjectInputStream
{

	private ClassLoader loader;

	/**
	Creating a AgoObjectInputStream using the thread context
	classloader.
	*/
	public AgoObjectInputStream(InputStream in)
			throws IOException, StreamCorruptedException
	{
		this(in,Thread.currentThread().getContextClassLoader());
	}

	/**
	Creating a AgoObjectInputStream using the supplied classloader instance.
	*/
	public AgoObjectInputStream(InputStream in, ClassLoader loader)
			throws IOException, StreamCorruptedException
	{
		super(in);
		this.loader = loader;
	}

	/**
	Loads the specified class using the classloader.
	*/
	protected Class resolveClass(ObjectStreamClass desc)
			throws IOException, ClassNotFoundException
	{

		// If loader not defined, default to superclass behavior.
		if (loader == null)
		{
			return super.resolveClass(desc);
		}

		Class clz = null;
		String className = desc.getName();
		// Could be arrays.
		if (className.charAt(0)=='[')
		{
			clz = getArrayClass(className);
		}
		// If not an array of objects.
		if (clz==null)
		{
			clz = loader.loadClass(className);

		}
		return clz;

	}

	private Class getArrayClass(String className)
			throws IOException, ClassNotFoundException
	{

		// How many dimensions.
		int count = 0;
		while (className.charAt(count) == '[')
			count++;

		// Primitive arrays, such as "[I", are resolved by name with Class.forName, which
		// accepts array descriptors.
		if (className.charAt(count) != 'L')
		{
			// Java primitive.
			return Class.forName(className, false, loader);
		}

		// Remove dimensions info and the Lxxxx;.
		String elemName = className.substring(count + 1, className.length() - 1);

		// Load the element class.
		Class elem =	loader.loadClass(elemName);

		// Class not found for element class.
		if (elem == null)
		{
			return null;
		}

		// Construct the array class.
		Object obj = Array.newInstance(elem, new int[count]);
		Class clz = obj.getClass();

		return clz;

	}

	public ClassLoader getClassLoader()
	{
		return loader;
	}

}
