/*
 * Enumerates the non-null entries of an array in index order. nextElement skips null slots, and
 * hasMoreElements ends the run once the given or counted total has been returned.
 */
package com.syrorio.shr.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class ArrayEnumeration
    implements Enumeration
{
    public ArrayEnumeration()
    {
        this(null, 0);
    }
    
    public ArrayEnumeration(Object array[])
    {
        this(array, countNonNull(array));
    }
    
    private static int countNonNull(Object array[])
    {
        int n=0;
        for (int i=0; i<array.length; i++) if (array[i]!=null) n++;
        return n;
    }
    
    public ArrayEnumeration(Object array[], int elements)
    {
        nelems=elements;
        this.array=array;
    }
    
    public final boolean hasMoreElements()
    {
        // Ends after the total is reached even if non-null entries remain, so elements=2 over
        // {a,null,b,c} yields only a and b.
        return elemCount<nelems;
    }
    
    public final Object nextElement()
    {
        while (arrayIdx<array.length && array[arrayIdx]==null) arrayIdx++;
        if (arrayIdx>=array.length) throw new NoSuchElementException();
        elemCount++;
        return array[arrayIdx++];
    }
    
    private int         nelems     , 
                        elemCount  =0,
                        arrayIdx   =0;
    private Object      array[];
}
