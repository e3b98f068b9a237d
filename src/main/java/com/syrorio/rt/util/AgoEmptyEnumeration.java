/*
 * An Enumeration that never has elements: hasMoreElements is always false and nextElement always
 * throws NoSuchElementException.
 */
package com.syrorio.rt.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class AgoEmptyEnumeration implements Enumeration 
{
	
	public AgoEmptyEnumeration()
	{		
	}

	public boolean hasMoreElements() 
	{
			return false;
	}
	
	public Object nextElement() 
	{
		throw new NoSuchElementException();
	}		
}
