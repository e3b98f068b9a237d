/*
 * Checks ListFilter's wildcard expressions, both from main and from filter on arrays and lists. In
 * these expressions & means and, | means or, ! negates, and parentheses group.
 */
package com.syrorio.shr.util;

import static org.junit.Assert.*;

import com.syrorio.MainOutput;
import java.util.Arrays;
import org.junit.Test;

public class ListFilterTest
{
	@Test
	public void mainListsTheStringsThatMatch() throws Exception
	{
		// main takes the last argument as the expression and the ones before it as the strings to
		// match.
		String out = MainOutput.of("", () -> ListFilter.main(new String[] { "a.txt", "b.java", "src/x.txt", "*.txt" }));
		// * matches across /, so src/x.txt passes *.txt.
		assertEquals("Matches:\n\ta.txt\n\tsrc/x.txt\n", out);
	}

	@Test
	public void filterKeepsWhatTheExpressionMatches()
	{
		String[] names = { "src/a.java", "src/b.txt", "doc/c.txt", "lib/d.jar", "Main.java" };
		assertEquals("[src/a.java, Main.java]", ListFilter.filter(names, "*.java", false).toString());
		// *.java&!src* keeps the Java names that do not start with src, which leaves only
		// Main.java.
		assertEquals("[Main.java]", ListFilter.filter(names, "*.java&!src*", false).toString());
		assertEquals("[src/b.txt, doc/c.txt]", ListFilter.filter(names, "(*.txt|*.jar)&!lib*", false).toString());
		assertEquals("[lib/d.jar, Main.java]", ListFilter.filter(Arrays.asList(names), "!(src*|doc*)", false).toString());
		// Matching is case-sensitive, so *.JAR finds nothing.
		assertEquals("[]", ListFilter.filter(names, "*.JAR", false).toString());
		try
		{
			// An operator with nothing on its right is rejected with IllegalArgumentException.
			ListFilter.filter(names, "a&", false);
			fail("an operator without its right side was accepted");
		}
		catch (IllegalArgumentException e)
		{
		}
	}
}
