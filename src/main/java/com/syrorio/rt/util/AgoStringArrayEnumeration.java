package com.syrorio.rt.util;

import java.util.Enumeration;

//----------------------------------------------------------------------------------------------
// Enumerates the elements of a String[]
//----------------------------------------------------------------------------------------------

public class
AgoStringArrayEnumeration
implements Enumeration {
	
	/*********************
	* Creates an enumeration object over the given array.
	* The array is not copied.
	*********************/

	public 
	AgoStringArrayEnumeration (String[] array)
	{
		// The array is kept by reference; changes made to it later show up in the enumeration.
		this.array = array;
		// Length is fixed here, so a null array fails at construction rather than on the first
		// call.
		this.length = array.length;

		this.index = 0;
	}

	/*********************
	* Returns true if the object has stuff to return
	*********************/

	public boolean
	hasMoreElements()
	{
		return index < length;
	}

	/*********************
	* Returns the next element
	*********************/

	public Object
	nextElement()
	{
		// Past the end this throws ArrayIndexOutOfBoundsException rather than the
		// NoSuchElementException the Enumeration contract names.
		return array[index++];
	}

	/*********************
	* The string array ref
	*********************/
	
	private String[] array = null;

	/*********************
	* The index into the array
	*********************/
	
	private int index = 0;

	/*********************
	* The length of the array
	*********************/
	
	private int length = 0;
}
