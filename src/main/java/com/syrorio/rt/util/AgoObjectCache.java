/*
 * Pool of up to m_maxSize reusable objects: put ignores nulls and anything past the limit, and get
 * returns the most recently stored object, or null when empty.
 */
package com.syrorio.rt.util;

import java.util.ArrayList;

public class AgoObjectCache
{
    private ArrayList m_array;
    private int m_maxSize;

    public AgoObjectCache(int size)
    {
        m_array = new ArrayList(size);
        m_maxSize = size;
    }

    public AgoObjectCache()
    {
        this(DEFAULTSIZE);
    }

    public void put(Object obj)
    {
        if (obj != null)
        {
            if (m_array.size() < m_maxSize)
            {
                m_array.add(obj);
            }
        }
    }

    public Object get()
    {
        int size = m_array.size();

        if (size > 0)
        {
            // Taking the last element means no shifting, giving last-in first-out order.
            return m_array.remove(size-1);
        }

        return null;
    }

    private static final int DEFAULTSIZE = 16;

} // AgoObjectCache
