package com.syrorio.rt.util;

import java.io.DataInputStream;
import java.util.StringTokenizer;

/**
 * Given a wildcard pattern, you may construct an object
 * based on the pattern, and determine if Strings match
 * the pattern, or compute how many characters of a String
 * are matched by the pattern.
 * 
 * The style of patterns which may be given is similar
 * that valid for DOS or Unix shell scripts. 
 * 
 * The '*' character will match any number of characters. 
 * 
 * The '|' character separates alternative patterns; the first
 * alternative that matches is used.
 * 
 * A leading ! means that only strings which do not match
 * patterns after the exclamation mark should match.
 * 
 * Empty alternatives are ignored, so *| works the same as * alone
 * and text| works the same as text alone.
 * 
 * <p>
 * <table border=1 width="100%">
 * <tr>
 * <td nowrap>text</td><td nowrap>pattern</td><td nowrap>isMatch value</td>
 * </tr>
 * <tr>
 * <td>expasd</td><td>pat*</td><td>false</td>
 * </tr>
 * <tr>
 * <td>expasd</td><td>exp*s*</td><td>true</td>
 * </tr>
 * <tr>
 * <td>expasd</td><td>exp*d</td><td>true</td>
 * </tr>
 * <tr>
 * <td>expasd</td><td>e*nd</td><td>false</td>
 * </tr>
 * <tr>
 * <td>expasd</td><td>e*d</td><td>true</td>
 * </tr>
 * <tr>
 * <td>expasd</td><td>e*a*d</td><td>true</td>
 * </tr>
 * <tr>
 * <td>expasdasdasd</td><td>e*a*d</td><td>false</td>
 * </tr>
 * <tr>
 * <td>expasd</td><td>e*asd</td><td>true</td>
 * </tr>
 * <tr>
 * <td>expasasd</td><td>e*asd</td><td>true</td>
 * </tr>
 * <tr>
 * <td>expasdasdasd</td><td>e*asd</td><td>false</td>
 * </tr>
 * <tr>
 * <td>expasd</td><td>exp*asd</td><td>true</td>
 * </tr>
 * <tr>
 * <td>expasdasdasd</td><td>exp*asdasd</td><td>false</td>
 * </tr>
 * <tr>
 * <td>expasd</td><td>text|exp*</td><td>true</td>
 * </tr>
 * <tr>
 * <td>expasd</td><td>text|exp*s*</td><td>true</td>
 * </tr>
 * <tr>
 * <td>expasd</td><td>text|exp*d</td><td>true</td>
 * </tr>
 * <tr>
 * <td>expasd</td><td>text|e*nd</td><td>false</td>
 * </tr>
 * </table>
 * </p>
 **/

public class PatternMatcher {

	private String[] m_patterns;
	private boolean m_ignoreCase;
	private boolean m_negate;
	
	/**
	 * As pattern is type of string with options separated by '|', e.g: "|abc|".  
	 * @param pattern The pattern to search for.
	 */
	public
	PatternMatcher(String pattern)
	{
		this(pattern, false);
	}
	
	/**
	 * As pattern is type of string with options separated by '|', e.g: "|abc|".  
	 * @param pattern The pattern to search for.
	 * @param ignoreCase Whether or not to ignore the case of the string when searching for a match.
	 */
	public
	PatternMatcher(String pattern, boolean ignoreCase)
	{
        initFromPattern(pattern, ignoreCase);
	}
	
	/**
	 * Returns a boolean value indicating if the entire string "text" passed in 
	 * exactly matches the stored pattern.  This is the same as "if
	 * match(text) == text.length()".
	 * @param text The string to test.
	 * @return A boolean value indicating if an exact match was found.
	 */
	public boolean
	isMatch(String text)
	{
		return isMatch(text, 0);
	}
	
	/**
	 * Returns the number of chars from the beginning of the
	 * given string which matches the pattern currently
	 * registered with this PatternMatcher instance.
	 * @param text The string to test.
	 * @return The number of matched chars, or -1 if there is no match.
	 */
	public int
	match(String text)
	{
		return match(text, 0);
	}
	
	/**
	 * Returns a boolean value indicating if the buffer starting
	 * at offset to the end of the buffer matches the pattern.
	 * @param text The string to test.
	 * @param offset The position in text to start the test.
	 * @return A boolean value indicating if an exact match was found.
	 */
	public boolean
	isMatch(String text, int offset)
	{
		return match(text, offset) == text.length() - offset;
	}
	
	/**
	 * Returns the number of chars starting at offset which are
	 * matched by the pattern. A negative number indicates
	 * that the string does not match the pattern. 
	 * @param text The string to test.
	 * @param offset The position in text to start the test.
	 * @return The number of matched chars, or -1 if there is no match.
	 */
	public int
	match(String text, int offset)
	{
        if (m_ignoreCase) 
        {
		    // Patterns were lowercased when built, so lowering the text here makes the comparison
		    // case-insensitive.
		    text = text.toLowerCase();
		}

        int length = m_patterns.length;
		for (int idx=0; idx < length; idx++) {
			String pattern = m_patterns[idx];
			// Alternatives are tried in order, and the first that matches gives the count, even
			// when a later one would match more.
			int pos = isPatternMatch(pattern, 0, pattern.length(), text, offset, text.length());
			
			if (!m_negate) {
				if (pos >= 0) {
					return pos;
				}
			}
			else {
				if (pos == text.length() - offset) {
					// A negated pattern fails only when an alternative matches the whole rest of
					// the text.
					return -1;
				}
			}
			
		}
		
		if (m_negate) {
			// With negation and no alternative matching, the whole rest of the text counts as
			// matched.
			return text.length() - offset;
		}
		
		return -1;
	}	
	
	
	////////////////// Static versions ...
	
	public static boolean
	isMatch(String text, String pattern)
	{
		return isMatch(text, pattern, false);
	}
	
	public static int
	match(String text, String pattern)
	{
		return match(text, pattern, false);
	}

	
	////////////////// Static versions with case
	
	public static boolean
	isMatch(String text, String pattern, boolean ignoreCase)
	{
		return isMatch(text, pattern, ignoreCase, 0);
	}
	
	public static int
	match(String text, String pattern, boolean ignoreCase)
	{
		return match(text, pattern, ignoreCase, 0);
	}
	
	
	////////////////// Static versions with case and offset
	
	public static boolean
	isMatch(String text, String pattern, boolean ignoreCase, int offset)
	{
		return match(text, pattern, ignoreCase, offset) == text.length()-offset;
	}
	
	public static int
	match(String text, String pattern, boolean ignoreCase, int offset)
	{	
		return (new PatternMatcher(pattern, ignoreCase)).match(text, offset);
	}
	
	/**
	 * Returns a string describing the pattern of this PatternMatcher instance. 
	 * @return A string describing the pattern the matcher is looking for.
	 */
	public String
	toString()
	{
	    StringBuffer buffer = new StringBuffer ("pattern:<");
	    
	    if (m_patterns.length == 0) {
	    	// An empty pattern list is only possible here from a pattern made only of bars, such
	    	// as "|" or "!|".
	    	return "<no patterns>";
	    }
	    
	    if (m_negate) {
	    	buffer.append ('!');
	    }
	    
	    buffer.append(m_patterns[0]);
	    
	    for (int i=1; i < m_patterns.length; i++) {
	    	buffer.append ('|');
	    	buffer.append(m_patterns[i]);
	    }
	    
	    buffer.append ("> ");
	    
	    if (m_ignoreCase == true) {
	    	buffer.append ("case-insensitive");
	    }
	    else {
	    	buffer.append ("case-sensitive");
	    }
	        
	    return buffer.toString ();          
	    
	}
	
    /**
     * For the pattern, calls replaceString() to escape all backslashes
     * with double backslashes.
     *
     * @param text The text to escape.
     * @return The string with each backslash escaped.
     */
    public static String
    escapeEscapes(String text)
    {
        return StringMisc.replaceString(text, "\\", "\\\\");
    }

	
	private void
	initFromPattern(String pattern, boolean ignoreCase)
	{
		// An empty pattern throws StringIndexOutOfBoundsException here; a null pattern throws
		// NullPointerException.
		m_negate = ((pattern.charAt(0)) == '!');
		
		if (m_negate) {
			pattern = pattern.substring(1);
		}
		
		// StringTokenizer drops empty tokens, which is why "*|" acts like "*" alone.
		StringTokenizer 	tokenizer = new StringTokenizer(pattern, "|");
		int 				count = tokenizer.countTokens();
		int					i=0;
		
		m_patterns = new String[count];
		m_ignoreCase = ignoreCase;
		
		if (ignoreCase) {
			while(tokenizer.hasMoreTokens()) {
				m_patterns[i++] = tokenizer.nextToken().toLowerCase();
			}
		}
		else {
			while(tokenizer.hasMoreTokens()) {
				m_patterns[i++] = tokenizer.nextToken();
			}
		}
	}
	
	
	/**
	 * Risk of blowing stack on massive text buffers with many
	 * wildcards.  Not a concern for what we typically do, so
	 * code simplicity wins out this way.
	 */
	private int
	isPatternMatch(String pattern, int patStart, int patEnd, String text, int textStart, int textEnd)
	{
		int pIdx, tIdx;
		char textChar, patChar;
		int rc;
		
		for(pIdx = patStart, tIdx = textStart; tIdx < textEnd && pIdx < patEnd; ) {
			
			textChar = text.charAt(tIdx);
			patChar = pattern.charAt(pIdx);
			
			// Only '*' is special; every other char, including '?', must equal the text char.
			if (patChar != '*') {
				
				if (patChar != textChar) {
					return -1;
				}
				
				++pIdx;
				++tIdx;
				
			}else{
				
				while(++pIdx < patEnd && (patChar = pattern.charAt(pIdx)) == '*');
				if (pIdx == patEnd) {
					// A star at the end of the pattern takes all of the remaining text.
					return textEnd - textStart;
				}
			
				do {
					// Each place the char after the star occurs is tried in order, so the first
					// workable match wins, not the longest.
					tIdx = text.indexOf(patChar, tIdx);
					if (tIdx < 0) {
						return -1;
					}	
					
					// On "expasd" with "e*a*d", the a at 3 is tried and the rest must match "sd"
					// from 4.
					rc = isPatternMatch(pattern, pIdx + 1, patEnd, text, ++tIdx, textEnd);
					
				}while(rc < 0);
				
				// rc counts text matched after the char at tIdx-1, so this totals from textStart.
				return (tIdx + rc) - textStart;
			}
		}
		
		// Trailing stars can match the empty text left after the loop.
		while(pIdx < patEnd && pattern.charAt(pIdx) == '*') {
			pIdx++;
		}
		
		if (pIdx == patEnd) {
			
			// The result can be less than the text length when the pattern is used up first, which
			// is why isMatch compares it with the full remaining length.
			return tIdx - textStart;
			
		}else{
		
			return -1;
			
		}
	}

	
	public static void 
	main (String[] args)
	{
		try {

			String	strbuf;
			
			DataInputStream br = new DataInputStream(System.in);
			
			while (true) {
				
				System.out.print("Enter pattern: ");
				// readLine returns null at end of input, which throws here and ends the loop
				// through the catch.
				strbuf = br.readLine();
				if (strbuf.equals("done")) {
					break;
				}
				
				String pattern = strbuf;
				
				while (true) {
					System.out.print("Enter string: ");
					strbuf = br.readLine();
					if (strbuf.equals("done")) {
						break;
					}

					System.out.println("isMatch = " + isMatch(strbuf, pattern));
					System.out.println("isMatch ignore case = " + isMatch(strbuf, pattern, true));
					System.out.println("match = " + match(strbuf, pattern));
					System.out.println("match ignore case = " + match(strbuf, pattern, true));
				}					
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
