/*
 * Checks PatternMatcher's wildcard matching: stars, "|" alternatives, "!" negation, ignoring case,
 * the count of matched characters, and matching from an offset.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class PatternMatcherTest
{
	@Test
	public void matchesStarsAlternativesAndNegation()
	{
		assertTrue(PatternMatcher.isMatch("expasd", "e*a*d"));
		// Trace: 'e' matches, the first star stops at the first 'a' (index 3), and the second star
		// stops at the first 'd' (index 5). That leaves "asdasd" unmatched.
		assertFalse(PatternMatcher.isMatch("expasdasdasd", "e*a*d"));   // the first place wins, not the longest
		assertTrue(PatternMatcher.isMatch("expasd", "text|exp*d"));
		assertFalse(PatternMatcher.isMatch("expasd", "pat*"));
		// The third argument true makes the match ignore case.
		assertTrue(PatternMatcher.isMatch("README.TXT", "*.txt", true));
		assertFalse(PatternMatcher.isMatch("README.TXT", "*.txt"));
		// The "!" negates the whole alternative list: a.java is neither .txt nor .jar, so it
		// matches, while a.jar does not.
		assertTrue(PatternMatcher.isMatch("a.java", "!*.txt|*.jar"));
		assertFalse(PatternMatcher.isMatch("a.jar", "!*.txt|*.jar"));
		// match returns how many characters of the text were matched from the start, 3 for "abc",
		// and -1 when the pattern fails.
		assertEquals(3, PatternMatcher.match("abcdef", "abc"));
		assertEquals(-1, PatternMatcher.match("abcdef", "x*"));
		// The second argument is a start offset: from index 5 the text is "a.md".
		assertTrue(new PatternMatcher("*.md").isMatch("docs/a.md", 5));
	}
}
