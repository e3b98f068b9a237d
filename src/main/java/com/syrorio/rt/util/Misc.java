package com.syrorio.rt.util;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * Small static helpers shared across the runtime: cached boxed values, null-safe equality,
 * bit flags and array/collection conversions.
 */
public final class Misc
{
	/** Cached Integer constants. */
	public static final Integer ZERO = Integer.valueOf(0);
	public static final Integer ONE = Integer.valueOf(1);

	private Misc()
	{
	}

	public static Integer getInteger(int i)
	{
		return Integer.valueOf(i);
	}

	public static Boolean getBoolean(boolean b)
	{
		return Boolean.valueOf(b);
	}

	public static Double getDouble(double d)
	{
		return Double.valueOf(d);
	}

	/**
	 * Null-safe equality; arrays are compared by content.
	 */
	public static boolean equals(Object o1, Object o2)
	{
		// Two nulls are equal, and nested arrays are compared element by element.
		return Objects.deepEquals(o1, o2);
	}

	public static boolean emptyString(String s)
	{
		return StringMisc.isEmpty(s);
	}

	/** True if every bit of bits is set in flags. */
	public static boolean bitsSet(int flags, int bits)
	{
		// E.g. bitsSet(0b0110, 0b0100) is true, bitsSet(0b0110, 0b0101) is false. Zero bits are
		// always set.
		return (flags & bits) == bits;
	}

	public static int clrBits(int flags, int bits)
	{
		// E.g. clrBits(0b0111, 0b0101) gives 0b0010.
		return flags & ~bits;
	}

	/** The logarithm of x to the given base. */
	public static double log(double base, double x)
	{
		// E.g. log(2, 8) is 3.
		return Math.log(x) / Math.log(base);
	}

	/** True if every element of a equals some element of b. */
	public static boolean isEachInList(String[] a, String[] b)
	{
		// A null or empty a is always contained. With a non-empty a, a null b contains nothing.
		if (a == null)
			return true;
		for (int i = 0; i < a.length; i++)
		{
			boolean found = false;
			for (int j = 0; b != null && j < b.length && !found; j++)
				found = equals(a[i], b[j]);
			if (!found)
				return false;
		}
		return true;
	}

	/** The vector's elements in an array of the given element class. */
	public static Object[] vectorToArray(Vector v, Class elementClass)
	{
		return listToArray(v, elementClass);
	}

	/** The list's elements in an array of the given element class. */
	public static Object[] listToArray(List l, Class elementClass)
	{
		// The array is sized to the list, so toArray fills it. An element that is not an
		// elementClass throws ArrayStoreException.
		return l.toArray((Object[]) Array.newInstance(elementClass, l.size()));
	}

	public static void addArrayElementsToVector(Vector v, Object[] a)
	{
		addArrayElementsToList(v, a);
	}

	public static void addArrayElementsToList(List l, Object[] a)
	{
		if (a != null)
			Collections.addAll(l, a);
	}

	/**
	 * The 1-based index of the first occurrence of pattern in data, or -1 if there is none.
	 */
	public static long position(byte[] data, byte[] pattern)
	{
		// An empty pattern matches at once and gives 1, even in empty data.
		for (int i = 0; i + pattern.length <= data.length; i++)
		{
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j])
				j++;
			if (j == pattern.length)
				return i + 1;
		}
		return -1;
	}
}
