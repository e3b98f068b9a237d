/*
 * Tests the sorters. AgSort and Qsort sort arrays and lists in either direction, handling nulls,
 * NaN and an optional comparator. StringSort orders arrays, vectors and enumerations by a locale's
 * collation.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;
import org.junit.Test;

public class AgSortTest
{
	@Test
	public void sortsArraysAndListsBothWays()
	{
		Random random = new Random(7);
		Integer[] numbers = new Integer[500];
		// The loop starts at 1, leaving element 0 null. Sorting only the range from 1 builds the
		// expected order with the null first.
		for (int i = 1; i < numbers.length; i++)
			numbers[i] = random.nextInt(100);
		Integer[] expected = numbers.clone();
		Arrays.sort(expected, 1, expected.length);
		// As these expectations show, false yields ascending order and true descending.
		AgSort.sort(numbers, false);
		assertArrayEquals(expected, numbers);   // the null sorts first

		List<BigDecimal> amounts = new ArrayList<BigDecimal>(Arrays.asList(
			new BigDecimal("2.50"), null, new BigDecimal("10"), new BigDecimal("-1"), new BigDecimal("2.5")));
		// In descending order, 2.50 and 2.5 come out in their input order here, and the null sorts
		// last.
		Qsort.sort(amounts, true);
		assertEquals("[10, 2.50, 2.5, -1, null]", amounts.toString());

		String[] words = { "b", "C", "a" };
		// reverseOrder combined with true gives natural String order, where the uppercase C
		// precedes lowercase letters.
		Qsort.sort(words, true, Comparator.reverseOrder());
		assertEquals("[C, a, b]", Arrays.toString(words));
	}

	@Test
	public void notANumberSortsAfterEveryNumber()
	{
		Random random = new Random(3);
		Double[] values = new Double[50];
		for (int i = 0; i < values.length; i++)
			values[i] = random.nextInt(5) == 0 ? Double.NaN : random.nextGaussian();
		Double[] expected = values.clone();
		// Arrays.sort on Double places NaN after every number, and AgSort has to match that.
		Arrays.sort(expected);
		AgSort.sort(values, false);
		assertArrayEquals(expected, values);
	}

	@Test
	public void stringSortFollowsTheLocaleCollation()
	{
		String[] words = { "zebra", "\u00c4pfel", "apple", "\u00f6l", "Ober" };
		String[] german = words.clone();
		// German collation reads Ä as a and ö as o at first. Äpfel therefore precedes apple (f
		// before p), and Ober precedes öl (b before l).
		new StringSort(Locale.GERMAN).sort(german, true);
		assertEquals("[\u00c4pfel, apple, Ober, \u00f6l, zebra]", Arrays.toString(german));

		Vector<String> swedish = new Vector<String>(Arrays.asList(words));
		new StringSort(new Locale("sv")).sort(swedish, false);
		// Swedish collation places Ä and Ö after z, so the descending list begins with öl and
		// Äpfel.
		assertEquals("[\u00f6l, \u00c4pfel, zebra, Ober, apple]", swedish.toString());

		// The enumeration variant returns a new enumeration in the same German order.
		assertEquals(Arrays.asList("\u00c4pfel", "apple", "Ober", "\u00f6l", "zebra"),
			Collections.list(new StringSort(Locale.GERMAN).sort(Collections.enumeration(Arrays.asList(words)), true)));
	}
}
