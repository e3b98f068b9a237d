/*
 * Static string helpers: splitting names at a character or dot, case-insensitive comparison, and
 * index-based scanning of a buffer for words, Java identifiers, whitespace and matching brackets.
 * It also converts between strings, arrays, Vectors and Lists, looks up charset aliases, and reads
 * and writes a length-prefixed UTF-8 style stream format. Most methods work only on their
 * arguments. The replace, translate and escape family share one AgoEditBuffer field; they are
 * static synchronized so calls are serialized on the class lock, and each one resets the buffer
 * before editing it. Scanning methods return positions, with -1 for not found, and the Java word
 * finders call the token finders repeatedly until the range suits them.
 */
package com.syrorio.rt.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class StringMisc 
{

    /**
     * Returns the text before the first c, or "" (not s) when c is absent; firstPart("a.b.c", '.')
     * gives "a".
     */
    public static String firstPart(String s, char c)
    {
        int i = s.indexOf(c);
        if (i < 0) return "";
        return s.substring(0, i);
    }

    /**
     * Uses the last c: lastPart("a.b.c", '.') gives "c", and a string without c gives "" rather
     * than s.
     */
    public static String lastPart(String s, char c)
    {
        int i = s.lastIndexOf(c);
        if (i < 0) return "";
        return s.substring(i+1);
    }

    /**
     * Cuts at the last dot anywhere in s, so a dot in a directory name counts: "dir.v2/file" gives
     * "dir". Without a dot, s comes back unchanged.
     */
    public static String removeExtension(String s)
    {
        int i = s.lastIndexOf('.');
        if (i < 0) return s;
        return s.substring(0, i);
    }

    /**
     * Compares only the first s2.length() chars, each lowered with Character.toLowerCase. An empty
     * s2 always matches, and a longer s2 is rejected before charAt could run past the end of s.
     */
    public static boolean startsWithIgnoreCase(String s, String s2)
    {
        int len = s2.length();
        if (len > s.length()) return false;

        for(int i = 0; i < len; i++)
            if (Character.toLowerCase(s.charAt(i)) != Character.toLowerCase(s2.charAt(i)))
                return false;

        return true;
    }

    /**
     * Linear scan. s must be non-null because it is the receiver of equalsIgnoreCase, while null
     * array entries simply fail to match.
     */
    public static boolean containsIgnoreCase(String strings[], String s)
    {
        for(int j = 0; j < strings.length; j++)
            if (s.equalsIgnoreCase(strings[j]))
                return true;

        return false;
    }

    /**
     * Order-insensitive comparison of two arrays of equal length: each entry of s must equal,
     * ignoring case, some entry of s1. Matches are not used up, so with equal lengths {"a","a"}
     * against {"A","b"} gives true.
     */
    public static boolean equalsIgnoreCase(String s[], String s1[])
    {
        // After these three checks both arrays are non-null below; two nulls count as equal.
        if (null == s && null != s1) return false;
        if (null != s && null == s1) return false;
        if (null == s && null == s1) return true;

        int l = s.length;
        if (l != s1.length) return false;

        // For each ii, the inner loop stops at the first case-insensitive match, and the
        // assignment inside the if records it in found. The cost grows with the square of the
        // length.
        for(int ii = 0; ii < l; ii++) {
            boolean found = false;
            for(int ij = 0; ij < l; ij++)
                if (found = s[ii].equalsIgnoreCase(s1[ij]))
                    break;

            if (!found) return false;
        }

        return true;
    }

    /**
     * Takes the last s2.length() chars of s and compares them with equalsIgnoreCase; an empty s2
     * yields an empty tail and so matches.
     */
    public static boolean endsWithIgnoreCase(String s, String s2)
    {
        if (s.length() < s2.length()) return false;

        s = s.substring(s.length() - s2.length());
        return s.equalsIgnoreCase(s2);
    }

    /**
     * Drops only one trailing '/', so "a//" becomes "a/"; backslashes are left alone.
     */
    public static String removeTrailingSlash(String s)
    {
        if (s.endsWith("/"))
            s = s.substring(0, s.length()-1);
        return s;
    }

    /**
     * s must be non-empty, since charAt(length - 1) is read unconditionally. One trailing '/' or
     * backslash is removed regardless of the platform separator.
     */
    public static String removeTrailingFileSeparator(String s)
    {
        int i = s.length();
        char c = s.charAt(i - 1);

        if (c == '/' || c == '\\')
            s = s.substring(0, i - 1);

        return s;
    }

    /**
     * fileName must be non-empty because charAt(0) is read first; only one leading separator is
     * removed.
     */
    public static String removeLeadingSeparator(String fileName, char separator) {
        if ( fileName.charAt( 0 ) == separator ) {
            fileName = fileName.substring( 1 );
        }
        return( fileName );
    }
    
    /**
     * dirName must be non-empty. The separator is appended only if the last char differs, so a
     * second call adds nothing.
     */
    public static String addTrailingSeparator(String dirName, char separator) {
        if ( dirName.charAt( dirName.length()-1 ) != separator ) {
            dirName = dirName + separator;
        }
        return( dirName );
    }    
    
    /**
     * Copies each entry into a new String instance; s and every element must be non-null, since
     * new String(null) throws.
     */
    public static String[] clone(String s[])
    {
        int i = s.length;
        String s1[] = new String[i];
        for (int j=0; j < i; j++)
            s1[j] = new String(s[j]);

		return s1;
    }

    /**
     * Whitespace-only strings are not empty here; isWhitespace covers that case.
     */
    public static boolean isEmpty(String s)
    {
        return s == null || s.equals("");
    }

    //
    // Replace one String with another
    public static synchronized String replaceString(String s, String s1, String s2)
    {
        // reset must run first so that text left in the shared buffer by an earlier call does not
        // mix in. The result is read with toString before the class lock is released.
        m_buffer.reset(s);
        m_buffer.replace(s1, s2);
        return m_buffer.toString();
    }

    /**
     * Same reset, edit, toString sequence on the shared buffer as replaceString, using the
     * buffer's case-insensitive replace.
     */
    public static synchronized String replaceStringIgnoreCase(String s, String s1, 
                                                              String s2)
    {
        m_buffer.reset(s);
        m_buffer.replaceIgnoreCase(s1, s2);
        return m_buffer.toString();
    }

    /**
     * Same shared-buffer sequence, with the three-argument replace receiving s1, s2 and s3
     * unchanged.
     */
    public static synchronized String replaceWord(String s, String s1, String s2, 
                                                  String s3)
    {
        m_buffer.reset(s);
        m_buffer.replace(s1, s2, s3);
        return m_buffer.toString();
    }

    /**
     * Returns the index of the first occurrence of word at or after currentPos that is not flanked
     * by a letter or by any char in noWordSeps, or -1. Digits and punctuation count as boundaries,
     * so "bar" is found in "bar2" at 0. Passing "_" in noWordSeps makes the "bar" in "foo_bar" not
     * match.
     */
    public static int findWord(String buffer, int currentPos, String word,
                               String noWordSeps)
    {
        int wordLength = word.length();
        while (true) {
            int start = buffer.indexOf(word, currentPos);
            //
            // Word not in string, return error code
            if (start == -1) 
                return -1;
            //
            // Word is in string, but we need to determine if it is a standalone
            // or just an integral part of a longer word.
            char cLeft, cRight;
            // Left boundary: the start of the buffer, or a preceding char that is neither a letter
            // nor listed in noWordSeps. The assignment to cLeft only runs when start > 0, so
            // charAt(start-1) stays in range.
            if (start == 0 || 
                (!Character.isLetter((cLeft = buffer.charAt(start-1))) && noWordSeps.indexOf(cLeft) < 0)) {
                // Right boundary: the word ends the buffer, or is followed by a non-letter not in
                // noWordSeps. E.g. findWord("foo_bar bar", 0, "bar", "_") rejects index 4 because
                // of the '_' and returns 8.
                if (start + wordLength == buffer.length() ||
                    (!Character.isLetter((cRight = buffer.charAt(start+wordLength))) && noWordSeps.indexOf(cRight) < 0)) {
				    return start;
                }
            }
            //
            // Must be part of a bigger word. Set the starting point to just past the
            // word we found and continue searching.
            currentPos = start + wordLength;
        }
    }

    
    /**
     * Returns {first, last}, the inclusive indices of the identifier-part run before the one
     * containing currentPos, or {-1, -1}. The first loop skips the run currentPos sits in, so
     * starting inside "foo" in "bar foo" returns {0, 2}. currentPos must be below buffer.length();
     * a negative value returns {-1, -1}.
     */
    public static int[] findPrevJavaToken(String buffer, int currentPos)
    {
        int firstPos, lastPos, strLen;
        firstPos = lastPos = -1;
		strLen = buffer.length();
		int pos = currentPos;
		//
		// Search to the beginning. First skip any valid Java identifier part
		// characters, then skip any special Java characters
		while (pos >= 0 && Character.isJavaIdentifierPart(buffer.charAt(pos)))
			pos--;
		// Any char that is not a Java identifier part, such as a space, operator or dot, separates
		// tokens. If only such chars remain before the start, pos ends below 0.
		while (pos >= 0 && !Character.isJavaIdentifierPart(buffer.charAt(pos)))
			pos--;
        //
	    // This means we hit the beginning of the string
        if (pos < 0) 
   	 	    return new int[] { firstPos, lastPos };
	    //
	    // Remember the end of the word, then search back to its beginning
   	    lastPos = pos;
        // pos stops one before the token or at -1, hence firstPos = pos + 1.
        while (pos >= 0 && Character.isJavaIdentifierPart(buffer.charAt(pos))) {
			--pos;
		}

    	firstPos = pos + 1;
		return new int[] { firstPos, lastPos };
    }

    
    /**
     * Like findPrevJavaToken, but rejects runs that do not begin with a Java identifier start,
     * such as "123". On a rejected run it retries from one position earlier, and the token scan
     * then skips the digit run and reaches the token before it. In "abc 123 " from 7, the first
     * try gives 4..6 and the retry from 6 gives 0..2.
     */
    public static int[] findPrevJavaWord(String buffer, int currentPos)
    {
   		while (true) {
    	    int[] range = findPrevJavaToken(buffer, currentPos);
            //
            // Word not in string, return error code
            if (range[0] == -1) 
                return range;
            
            if (!Character.isJavaIdentifierStart(buffer.charAt(range[0]))) 
                --currentPos;
            else
	    	    return range;
        }
    }
    
    /**
     * Forward mirror of findPrevJavaToken: skips the run containing currentPos, then the
     * separators, and returns the inclusive range of the next run, or {-1, -1} at the end. In "foo
     * bar" from 1 it returns {4, 6}.
     */
    public static int[] findNextJavaToken(String buffer, int currentPos)
    {
        int firstPos, lastPos, strLen;
        firstPos = lastPos = -1;
		strLen = buffer.length();
		int pos = currentPos;
		//
		// Search to the end. First skip any valid Java identifier part
		// characters, then skip any special Java characters
		while (pos < strLen && Character.isJavaIdentifierPart(buffer.charAt(pos)))
			pos++;
		while (pos < strLen && !Character.isJavaIdentifierPart(buffer.charAt(pos)))
			pos++;
	    //
	    // This means we hit the end of the string
	    if (pos >= strLen) {
	    	return new int[] { firstPos, lastPos };
	    }
	    //
	    // Remember the start of the word, then search forward to its end
	    firstPos = pos;
	    while (pos < strLen && Character.isJavaIdentifierPart(buffer.charAt(pos)))
			pos++;
	    
	    // pos stops one past the token, so the inclusive end is pos - 1.
	    lastPos = pos - 1;
		return new int[] { firstPos, lastPos };
    }

    /**
     * Retries one position later while the run found starts with a char that cannot start a Java
     * identifier. From 0 in "  123 abc", the run 2..4 comes back until currentPos reaches 2; that
     * run is then skipped as the current one, giving 6..8.
     */
    public static int[] findNextJavaWord(String buffer, int currentPos)
    {
   		while (true) {
    	    int[] range = findNextJavaToken(buffer, currentPos);
            //
            // Word not in string, return error code
            if (range[0] == -1) 
                return range;
            
            if (!Character.isJavaIdentifierStart(buffer.charAt(range[0]))) 
                ++currentPos;
            else
	    	    return range;
        }
    }
    
    /**
     * Returns the position of the next non-whitespace character at or
     * after currentPos, or -1 if the end of the string is reached.
     */
    public static int skipWhite(String buffer, int currentPos)
    {
        //
        // Skip whitespace
        int pos = currentPos;
        // A currentPos at or past the end returns -1 without reading any char; a negative one
        // makes charAt throw.
        int bufLen = buffer.length();
        while (pos < bufLen && Character.isWhitespace(buffer.charAt(pos))) {
            ++pos;
        }
        //
        // End of string
        if (pos >= bufLen) {
            return -1;
        }
        return pos;
    }
    
    /**
     * Returns the index of the first whitespace char at or after currentPos, or -1 when the rest
     * has none. A last word that runs to the end of the string therefore yields -1 rather than its
     * end.
     */
    public static int findWhitespace(String buffer, int currentPos)
    {
        //
        // Skip non-whitespace
        int pos = currentPos;
        int bufLen = buffer.length();
        while (pos < bufLen && !Character.isWhitespace(buffer.charAt(pos))) {
            ++pos;
        }
        //
        // End of string
        if (pos >= bufLen) {
            return -1;
        }
        
        return pos;    
    }
    
    /**
     * True for the empty string and for strings made only of Character.isWhitespace chars.
     */
    public static boolean isWhitespace(String buffer)
    {
        return (skipWhite(buffer, 0) < 0);
    }
    
    /**
     * Returns the last non-whitespace index at or before currentPos, or -1 when everything back to
     * 0 is whitespace. currentPos must be below buffer.length(), as it is read with no upper bound
     * check.
     */
    public static int revSkipWhite(String buffer, int currentPos)
    {
        //
        // Skip whitespace backwards
        int pos = currentPos;
        while (pos >= 0 && Character.isWhitespace(buffer.charAt(pos))) {
            --pos;
        }
        return pos;
    }

    /**
     * openChar chooses both the bracket pair and the direction: an opening bracket scans forward,
     * a closing one backward. The char at startPos is not read; it is taken to be that bracket.
     * Any other openChar returns -1, and brackets inside quotes or comments are counted like any
     * others.
     */
    public static int findMatchingChar(String text, int startPos, int openChar)
    {
        int nestedCount = 0;
        int startingChar;
        int matchingChar;
        boolean backwards;

        switch(openChar) {
        case '{':
        case '}':
            startingChar = '{';
            matchingChar = '}';
            backwards = (openChar != '{');
            break;

        case '[':
        case ']':
            startingChar = '[';
            matchingChar = ']';
            backwards = (openChar != '[');
            break;

        case '(':
        case ')':
            startingChar = '(';
            matchingChar = ')';
            backwards = (openChar != '(');
            break;

        default:
            return -1;
        }

        // The count starts at 1 for the bracket at startPos, so the scan starts one step past it
        // and the match is found when the count drops back to 0.
        ++nestedCount;
        // Scanning backward, a closing bracket adds a nesting level and an opening one removes it.
        // In "f(a(b)c)" from 7 with ')', pos 5 raises the count to 2, pos 3 lowers it to 1, and
        // pos 1 lowers it to 0 and is returned.
        if (backwards) {
            for(int pos= startPos - 1; pos >= 0; pos--) {
                char current = text.charAt(pos);
                if (current == matchingChar)
                    ++nestedCount;

                else if (current == startingChar) {
                    --nestedCount;
                    if (0 == nestedCount)
                        return pos;
                }
            }

        } else {
            // The forward scan reaches the end and returns -1 when the brackets are unbalanced; in
            // "f(a(b)c)" from 1 it returns 7.
            int length = text.length();
            for (int pos= startPos + 1; pos < length; pos++) {
                char current = text.charAt(pos);
                if (current == startingChar) {
                    ++nestedCount;
                } else if (current == matchingChar) {
                    --nestedCount;
                    if (0 == nestedCount)
                        return pos;
                }
            }
        }

        return -1;
    }

    //
    // Find any character that matches any character in the match string
    public static int findAnyChar(String searchIn, String chars, int pos)
    {
        int length = searchIn.length();
        for(int i = pos; i < length; i++) {
            char curr = searchIn.charAt(i);
            if (-1 != chars.indexOf(curr))
                return i;
        }
        return -1;
    }

    /**
     * Same reset, edit, toString sequence on the shared buffer; as is handed to translateBuffer as
     * given.
     */
    public static synchronized String translateString(String s, String as[])
    {
        m_buffer.reset(s);
        m_buffer.translateBuffer(as);
        return m_buffer.toString();
    }

    /**
     * Same shared-buffer sequence, with aobj passed to translateBufferEx unchanged.
     */
    public static synchronized String translateStringEx(String s, Object aobj[])
    {
        m_buffer.reset(s);
        m_buffer.translateBufferEx(aobj);
        return m_buffer.toString();
    }

    /**
     * s1 goes to the buffer's escape operation; javaEscape uses the same operation with the double
     * quote and backslash chars.
     */
    public static synchronized String escape(String s, String s1)
    {
        m_buffer.reset(s);
        m_buffer.escape(s1);
        return m_buffer.toString();
    }

    /**
     * Same shared-buffer sequence, with s1 passed to the buffer's unescape.
     */
    public static synchronized String unescape(String s, String s1)
    {
        m_buffer.reset(s);
        m_buffer.unescape(s1);
        return m_buffer.toString();
    }

    /**
     * This also uses the shared m_buffer, under the class lock.
     */
    public static synchronized String javaEscape(String s)
    {
        m_buffer.reset(s);
        m_buffer.escape("\"\\");
        s = m_buffer.toString();
        // Each pass replaces the first remaining newline with a backslash and 'n' and rebuilds the
        // whole string. The replacement holds no newline, so there is one pass per newline.
        // Carriage returns and tabs are not converted.
        int i;
        while((i = s.indexOf('\n')) != -1)
            s = (new StringBuffer
                  (s.substring(0, i))).append("\\n").append(s.substring(i + 1)).toString();

        return s;
    }

    /**
     * Widening to long and masking with 0xffffffffL drops the sign extension, so -1 prints as
     * "0xffffffff" and 255 as "0xff". Digits are lowercase, with no zero padding.
     */
    public static String unsignedHexString(int i)
    {
        return (new StringBuffer
                ("0x")).append(Long.toString((long)i & 0xffffffffL, 16)).toString();
    }

    /**
     * Same search as findAnyChar from index 0: returns the index in s of the first char also found
     * in s1, or -1, not a boolean.
     */
    public static int containsAnyChar(String s, String s1)
    {
        int length = s.length();
        for(int i = 0; i < length; i++) {
            char curr = s.charAt(i);
            if (-1 != s1.indexOf(curr))
                return i;
        }

        return -1;
    }

    /**
     * Keeps letters, digits, '_' and chars listed in extraChars, and each run of other chars
     * becomes at most one '_'. With extraChars "-", "a b" gives "a_b", and "a-?b" gives "a-b"
     * because the kept '-' already sets wasLastBad.
     */
    public static String removeBadCharacters(String s, String extraChars)
    {
        int i = s.length();
        StringBuffer buffer = new StringBuffer(i);

        boolean wasLastBad = false;
        for (int ii = 0; ii < i; ii++) {
            char curChar = s.charAt(ii);
            boolean goodChar = false;
            if (Character.isLetterOrDigit(curChar) || curChar == '_')
                goodChar = true;
            else
                if (-1 != extraChars.indexOf(curChar))
                    goodChar = true;

            if (goodChar) {
                // A kept separator character also suppresses a following '_'
                wasLastBad = !Character.isLetterOrDigit(curChar);
                buffer.append(curChar);

            } else {
                // The first rejected char of a run writes '_' and sets wasLastBad; later ones in
                // the same run write nothing until a letter or digit clears the flag, so "a_ b"
                // stays "a_b".
                if (false == wasLastBad)
                    buffer.append('_');
                wasLastBad = true;
            }
        }
        return buffer.toString();
    }

    /**
     * Strips one pair of matching outer quotes, single or double; mismatched ends such as a single
     * quote and a double quote leave s as is. null passes through, but a non-null s must be
     * non-empty because charAt(0) is read first.
     */
    public static String unquote(String s)
    {
        if (null != s) {
            char c = s.charAt(0);
            if ('\'' == c || '"' == c) {
                int l = s.length();
                if (c == s.charAt(l - 1))
                    s = s.substring(1, l - 1);
            }
        }
        return s;
    }

    /**
     * Removes every occurrence of any char in extraChars; stripChars("a-b_c", "-_") gives "abc".
     */
    public static String stripChars(String s, String extraChars)
    {
        int i = s.length();
        StringBuffer buffer = new StringBuffer(i);
        for(int ii = 0; ii < i; ii++) {
            char c = s.charAt(ii);
            if (-1 == extraChars.indexOf(c))
                buffer.append(c);
        }
        return buffer.toString();
    }

    /**
     * The one editing buffer shared by every static synchronized helper above. Those methods lock
     * StringMisc.class, which stops two callers from resetting it under each other, so any new
     * method that uses it must also be static synchronized.
     */
    private static AgoEditBuffer m_buffer = new AgoEditBuffer();

    /**
     * Reports "unicode" as soon as any char is above 255 or in the 128 to 159 range, otherwise
     * "iso-8859-1". An empty string gives "iso-8859-1", and so does "café", since é is 233.
     */
    public static String getEncoding(String s)
    {
        int i = s.length();
        for(int pos = 0; pos < i; pos++) {
            char c = s.charAt(pos);
            if (c > 255 || c >= 128 && c <= 159)
                return "unicode";
        }
        return "iso-8859-1";
    }

    /**
     * Lowercases s and looks it up in charSetNames; an unknown name comes back unchanged in its
     * original case. So "UTF-8" maps to "UTF8", while "x-foo" is returned as is.
     */
    public static String getEncodingName(String s)
    {
        String s2 = (String)charSetNames.get(s.toLowerCase());
        if (s2 != null)
            return s2;
        else
            return s;
    }

    /**
     * Alias table filled once by the static block below and only read afterwards. Values are
     * encoding names in the style java.io uses, such as "8859_1" and "Cp037", and many aliases
     * share one value. getEncodingName lowercases its argument first, so only lowercase keys can
     * match.
     */
    private static Hashtable charSetNames = new Hashtable(128);

    static {
        charSetNames.put("us-ascii", "ASCII");
        charSetNames.put("ansi_x3.4-1968", "ASCII");
        charSetNames.put("iso-ir-6", "ASCII");
        charSetNames.put("ansi_x3.4-1986", "ASCII");
        charSetNames.put("iso_646.irv:1991", "ASCII");
        charSetNames.put("ascii", "ASCII");
        charSetNames.put("iso646-us", "ASCII");
        charSetNames.put("us", "ASCII");
        charSetNames.put("ibm367", "ASCII");
        charSetNames.put("cp367", "ASCII");
        charSetNames.put("csascii", "ASCII");
        charSetNames.put("iso_8859-1:1987", "8859_1");
        charSetNames.put("iso-ir-100", "8859_1");
        charSetNames.put("iso_8859-1", "8859_1");
        charSetNames.put("iso-8859-1", "8859_1");
        charSetNames.put("latin1", "8859_1");
        charSetNames.put("l1", "8859_1");
        charSetNames.put("ibm819", "8859_1");
        charSetNames.put("cp819", "8859_1");
        charSetNames.put("csisolatin1", "8859_1");
        charSetNames.put("iso_8859-2:1987", "8859_2");
        charSetNames.put("iso-ir-101", "8859_2");
        charSetNames.put("iso_8859-2", "8859_2");
        charSetNames.put("iso-8859-2", "8859_2");
        charSetNames.put("latin2", "8859_2");
        charSetNames.put("l2", "8859_2");
        charSetNames.put("csisolatin2", "8859_2");
        charSetNames.put("iso_8859-3:1988", "8859_3");
        charSetNames.put("iso-ir-109", "8859_3");
        charSetNames.put("iso_8859-3", "8859_3");
        charSetNames.put("iso-8859-3", "8859_3");
        charSetNames.put("latin3", "8859_3");
        charSetNames.put("l3", "8859_3");
        charSetNames.put("csisolatin3", "8859_3");
        charSetNames.put("iso_8859-4:1988", "8859_4");
        charSetNames.put("iso-ir-110", "8859_4");
        charSetNames.put("iso_8859-4", "8859_4");
        charSetNames.put("iso-8859-4", "8859_4");
        charSetNames.put("latin4", "8859_4");
        charSetNames.put("l4", "8859_4");
        charSetNames.put("csisolatin4", "8859_4");
        charSetNames.put("iso_8859-5:1988", "8859_5");
        charSetNames.put("iso-ir-144", "8859_5");
        charSetNames.put("iso_8859-5", "8859_5");
        charSetNames.put("iso-8859-5", "8859_5");
        charSetNames.put("cyrillic", "8859_5");
        charSetNames.put("csisolatincyrillic", "8859_5");
        charSetNames.put("iso_8859-6:1987", "8859_6");
        charSetNames.put("iso-ir-127", "8859_6");
        charSetNames.put("iso_8859-6", "8859_6");
        charSetNames.put("iso-8859-6", "8859_6");
        charSetNames.put("ecma-114", "8859_6");
        charSetNames.put("asmo-708", "8859_6");
        charSetNames.put("arabic", "8859_6");
        charSetNames.put("csisolatinarabic", "8859_6");
        charSetNames.put("iso_8859-7:1987", "8859_7");
        charSetNames.put("iso-ir-126", "8859_7");
        charSetNames.put("iso_8859-7", "8859_7");
        charSetNames.put("iso-8859-7", "8859_7");
        charSetNames.put("elot_928", "8859_7");
        charSetNames.put("ecma-118", "8859_7");
        charSetNames.put("greek", "8859_7");
        charSetNames.put("greek8", "8859_7");
        charSetNames.put("csisolatingreek", "8859_7");
        charSetNames.put("iso_8859-8:1988", "8859_8");
        charSetNames.put("iso-ir-138", "8859_8");
        charSetNames.put("iso_8859-8", "8859_8");
        charSetNames.put("iso-8859-8", "8859_8");
        charSetNames.put("hebrew", "8859_8");
        charSetNames.put("csisolatinhebrew", "8859_8");
        charSetNames.put("iso_8859-9:1989", "8859_9");
        charSetNames.put("iso-ir-148", "8859_9");
        charSetNames.put("iso_8859-9", "8859_9");
        charSetNames.put("iso-8859-9", "8859_9");
        charSetNames.put("latin5", "8859_9");
        charSetNames.put("l5", "8859_9");
        charSetNames.put("csisolatin5", "8859_9");
        charSetNames.put("csBig5", "Big5");
        charSetNames.put("big5", "Big5");
        charSetNames.put("ibm037", "Cp037");
        charSetNames.put("cp037", "Cp037");
        charSetNames.put("ebcdic-cp-us", "Cp037");
        charSetNames.put("ebcdic-cp-ca", "Cp037");
        charSetNames.put("ebcdic-cp-wt", "Cp037");
        charSetNames.put("ebcdic-cp-nl", "Cp037");
        charSetNames.put("csibm037", "Cp037");
        charSetNames.put("cp1006", "Cp1006");
        charSetNames.put("cp1025", "Cp1025");
        charSetNames.put("ibm1026", "Cp1026");
        charSetNames.put("csibm1026", "Cp1026");
        charSetNames.put("cp1026", "Cp1026");
        charSetNames.put("cp1046", "Cp1046");
        charSetNames.put("cp1097", "Cp1097");
        charSetNames.put("cp1098", "Cp1098");
        charSetNames.put("cp1112", "Cp1112");
        charSetNames.put("cp1122", "Cp1122");
        charSetNames.put("cp1123", "Cp1123");
        charSetNames.put("cp1124", "Cp1124");
        charSetNames.put("windows-1250", "Cp1250");
        charSetNames.put("windows-1251", "Cp1251");
        charSetNames.put("windows-1253", "Cp1253");
        charSetNames.put("windows-1254", "Cp1254");
        charSetNames.put("windows-1255", "Cp1255");
        charSetNames.put("windows-1256", "Cp1256");
        charSetNames.put("windows-1257", "Cp1257");
        charSetNames.put("windows-1258", "Cp1258");
        charSetNames.put("cp1381", "Cp1381");
        charSetNames.put("cp1383", "Cp1383");
        charSetNames.put("ibm273", "Cp273");
        charSetNames.put("cp273", "Cp273");
        charSetNames.put("csibm273", "Cp273");
        charSetNames.put("ibm277", "Cp277");
        charSetNames.put("ebcdic-cp-dk", "Cp277");
        charSetNames.put("ebcdic-cp-no", "Cp277");
        charSetNames.put("csibm277", "Cp277");
        charSetNames.put("ibm278", "Cp278");
        charSetNames.put("cp278", "Cp278");
        charSetNames.put("ebcdic-cp-fi", "Cp278");
        charSetNames.put("ebcdic-cp-se", "Cp278");
        charSetNames.put("csibm278", "Cp278");
        charSetNames.put("ibm280", "Cp280");
        charSetNames.put("cp280", "Cp280");
        charSetNames.put("ebcdic-cp-it", "Cp280");
        charSetNames.put("csibm280", "Cp280");
        charSetNames.put("ibm284", "Cp284");
        charSetNames.put("cp284", "Cp284");
        charSetNames.put("ebcdic-cp-es", "Cp284");
        charSetNames.put("csibm284", "Cp284");
        charSetNames.put("ibm285", "Cp285");
        charSetNames.put("cp285", "Cp285");
        charSetNames.put("ebcdic-cp-gb", "Cp285");
        charSetNames.put("csibm285", "Cp285");
        charSetNames.put("ibm297", "Cp297");
        charSetNames.put("cp297", "Cp297");
        charSetNames.put("ebcdic-cp-fr", "Cp297");
        charSetNames.put("csibm297", "Cp297");
        charSetNames.put("cp33722", "Cp33722");
        charSetNames.put("ibm420", "Cp420");
        charSetNames.put("cp420", "Cp420");
        charSetNames.put("ebcdic-cp-ar1", "Cp420");
        charSetNames.put("csibm420", "Cp420");
        charSetNames.put("ibm424", "Cp424");
        charSetNames.put("cp424", "Cp424");
        charSetNames.put("ebcdic-cp-he", "Cp424");
        charSetNames.put("csibm424", "Cp424");
        charSetNames.put("ibm437", "Cp437");
        charSetNames.put("cp437", "Cp437");
        charSetNames.put("cspc8codepage437", "Cp437");
        charSetNames.put("ibm500", "Cp500");
        charSetNames.put("cp500", "Cp500");
        charSetNames.put("ebcdic-cp-be", "Cp500");
        charSetNames.put("ebcdic-cp-ch", "Cp500");
        charSetNames.put("csibm500", "Cp500");
        charSetNames.put("cp737", "Cp737");
        charSetNames.put("ibm775", "Cp775");
        charSetNames.put("cp775", "Cp775");
        charSetNames.put("cspc775baltic", "Cp775");
        charSetNames.put("cp838", "Cp838");
        charSetNames.put("ibm850", "Cp850");
        charSetNames.put("cp850", "Cp850");
        charSetNames.put("cspc850multilingual", "Cp850");
        charSetNames.put("ibm852", "Cp852");
        charSetNames.put("cp852", "Cp852");
        charSetNames.put("cspcp852", "Cp852");
        charSetNames.put("ibm855", "Cp855");
        charSetNames.put("cp855", "Cp855");
        charSetNames.put("csibm855", "Cp855");
        charSetNames.put("ibm857", "Cp857");
        charSetNames.put("cp857", "Cp857");
        charSetNames.put("csibm857", "Cp857");
        charSetNames.put("ibm860", "Cp860");
        charSetNames.put("cp860", "Cp860");
        charSetNames.put("csibm860", "Cp860");
        charSetNames.put("ibm861", "Cp861");
        charSetNames.put("cp861", "Cp861");
        charSetNames.put("cp-is", "Cp861");
        charSetNames.put("csibm861", "Cp861");
        charSetNames.put("ibm862", "Cp862");
        charSetNames.put("cp862", "Cp862");
        charSetNames.put("cspc862latinhebrew", "Cp862");
        charSetNames.put("ibm863", "Cp863");
        charSetNames.put("cp863", "Cp863");
        charSetNames.put("csibm863", "Cp863");
        charSetNames.put("ibm864", "Cp864");
        charSetNames.put("cp864", "Cp864");
        charSetNames.put("csibm864", "Cp864");
        charSetNames.put("ibm865", "Cp865");
        charSetNames.put("cp865", "Cp865");
        charSetNames.put("csibm865", "Cp865");
        charSetNames.put("ibm866", "Cp866");
        charSetNames.put("cp866", "Cp866");
        charSetNames.put("csibm866", "Cp866");
        charSetNames.put("ibm868", "Cp868");
        charSetNames.put("cp868", "Cp868");
        charSetNames.put("csibm868", "Cp868");
        charSetNames.put("ibm869", "Cp869");
        charSetNames.put("cp869", "Cp869");
        charSetNames.put("cp-gr", "Cp869");
        charSetNames.put("csibm869", "Cp869");
        charSetNames.put("ibm870", "Cp870");
        charSetNames.put("cp870", "Cp870");
        charSetNames.put("ebcdic-cp-roece", "Cp870");
        charSetNames.put("ebcdic-cp-yu", "Cp870");
        charSetNames.put("csibm870", "Cp870");
        charSetNames.put("ibm871", "Cp871");
        charSetNames.put("cp871", "Cp871");
        charSetNames.put("ebcdic-cp-is", "Cp871");
        charSetNames.put("csibm871", "Cp871");
        charSetNames.put("cp874", "Cp874");
        charSetNames.put("cp875", "Cp875");
        charSetNames.put("ibm918", "Cp918");
        charSetNames.put("cp918", "Cp918");
        charSetNames.put("ebcdic-cp-ar2", "Cp918");
        charSetNames.put("csibm918", "Cp918");
        charSetNames.put("cp921", "Cp921");
        charSetNames.put("cp922", "Cp922");
        charSetNames.put("cp930", "Cp930");
        charSetNames.put("cp933", "Cp933");
        charSetNames.put("cp935", "Cp935");
        charSetNames.put("cp937", "Cp937");
        charSetNames.put("cp939", "Cp939");
        charSetNames.put("cp942", "Cp942");
        charSetNames.put("cp948", "Cp948");
        charSetNames.put("cp949", "Cp949");
        charSetNames.put("cp950", "Cp950");
        charSetNames.put("cp964", "Cp964");
        charSetNames.put("cp970", "Cp970");
        charSetNames.put("euc_cn", "EUC_CN");
        charSetNames.put("gb2312", "EUC_CN");
        charSetNames.put("csgb2312", "EUC_CN");
        charSetNames.put("euc_jp", "EUC_JP");
        charSetNames.put("euc-jp", "EUC_JP");
        charSetNames.put("euc_kr", "EUC_KR");
        charSetNames.put("euc-kr", "EUC_KR");
        charSetNames.put("cseuckr", "EUC_KR");
        charSetNames.put("euc-tw", "EUC_TW");
        charSetNames.put("iso-2022-cn", "ISO2022CN");
        charSetNames.put("iso-2022-jp", "ISO2022JP");
        charSetNames.put("csiso2022jp", "ISO2022JP");
        charSetNames.put("iso-2022-kr", "ISO2022KR");
        charSetNames.put("csiso2022kr", "ISO2022KR");
        charSetNames.put("jis0201", "JIS0201");
        charSetNames.put("jis0208", "JIS0208");
        charSetNames.put("jis_x0212-1990", "JIS0212");
        charSetNames.put("x0212", "JIS0212");
        charSetNames.put("iso-ir-159", "JIS0212");
        charSetNames.put("csiso159jisx02121990", "JIS0212");
        charSetNames.put("koi8_r", "KOI8_R");
        charSetNames.put("koi8-r", "KOI8_R");
        charSetNames.put("cskoi8r", "KOI8_R");
        charSetNames.put("ms874", "MS874");
        charSetNames.put("sjis", "SJIS");
        charSetNames.put("shift_jis", "SJIS");
        charSetNames.put("ms_kanji", "SJIS");
        charSetNames.put("csshiftjis", "SJIS");
        charSetNames.put("utf-8", "UTF8");
    }

    /**
     * Splits on '\n' only, so a '\r' before each newline stays on the line. StringTokenizer yields
     * no empty tokens, so blank lines vanish: "a\n\nb" gives [a, b]. Returns null both for null
     * input and when no line is found, as for "" or "\n\n", so callers get null rather than an
     * empty Vector.
     */
    public static Vector stringToVector(String s)
    {
        if (s == null)
        {
            return null;
        }
        Vector vector = null;
        StringTokenizer stringtokenizer = new StringTokenizer(s, "\n");
        while (stringtokenizer.hasMoreTokens())
        {
            String s1 = stringtokenizer.nextToken();
            if (s1 != null && !s1.equals(""))
            {
                if (vector == null)
                    vector = new Vector();
                vector.addElement(s1);
            }
        }

        return vector;
    }

    /**
     * Null and empty arrays both give an empty Vector, created with capacity 1 rather than 0.
     * Elements, null ones included, are added in order.
     */
    public static Vector stringArrayToVector(String s[]) {
        int i = 0;
        if (s != null)
            i = s.length;

        Vector vector = new Vector(i == 0 ? 1 : i);
        for(int j = 0; j < i; j++)
            vector.addElement(s[j]);

        return vector;
    }

    /**
     * Same as stringArrayToVector but builds an ArrayList: null and empty input give an empty list
     * with capacity 1.
     */
    public static ArrayList stringArrayToArrayList(String s[]) {
        int i = 0;
        if (s != null)
            i = s.length;

        ArrayList arraylist = new ArrayList(i == 0 ? 1 : i);
        for(int j = 0; j < i; j++)
            arraylist.add(s[j]);

        return arraylist;
    }

    /**
     * Wraps s, even a null one, in a one-element array.
     */
    public static String[] toStringArray(String s) {
        return (new String[] {
            s
        });
    }

    /**
     * Appends tokens to l without clearing it. s1 is a set of single-char delimiters for
     * StringTokenizer, not a substring, and empty tokens are dropped: split("a,,b;c", ",;") gives
     * a, b, c. A null str or s1 adds nothing.
     */
    public static void split(String str, String s1, List l)
    {
        if (str == null || s1 == null)
        {
            return;
        }
        StringTokenizer st = new StringTokenizer(str, s1);
        while (st.hasMoreElements())
        {
            String t = st.nextToken();
            if (t != null) {
                l.add(t);
            }
        }
    }

    //
    // Empty String Array
    public static String[] m_emptyStrArray = new String[0];

    /**
     * Returns m_emptyStrArray when there are no tokens, null input included; otherwise a new array
     * sized to the token count.
     */
    public static String[] split(String str, String s1)
    {
        ArrayList l = new ArrayList();
        split(str, s1, l);
        int len = l.size();
        if (0 == len)
            return m_emptyStrArray;

        return (String[])l.toArray(new String[len]);
    }

    //
    // Join string array using separator
    public static String join(List sa, String join) {
        // Writes the separator before every element, then drops the first join.length() chars:
        // ["a","b"] with ", " builds ", a, b" and returns "a, b". An empty list returns "". A null
        // element throws from toString, and join must be non-null.
        StringBuffer buf = new StringBuffer();
        int len = sa.size();
        if ( len > 0 ) {
            for( int i=0; i<len; i++ ) {
                buf.append( join );
                buf.append( sa.get(i).toString() );
            }
        }
        return( buf.length() == 0 ? "" : buf.substring( join.length() ) );
    }

    //
    // Join array using separator
    public static String join(Object[] sa, String join) {
        // Same prefix-then-strip approach as the List version. sa must be non-null, since
        // sa.length is read, and so must each element.
        StringBuffer buf = new StringBuffer();
        if ( sa.length > 0 ) {
            for( int i=0; i<sa.length; i++ ) {
                buf.append( join );
                buf.append( sa[i].toString() );
            }
        }
        return( buf.length() == 0 ? "" : buf.substring( join.length() ) );
    }

    //
    // Empty String
    public static String m_emptyStr = "";

    //
    // Convert a file path to a Java package name. Basically, the path is
    // converted to a name by using '.' instead of a path separator. The
    // separator is forced to '/'.
    public static String filePathToPackageName(String path) {
        String packageName;
        // Only the platform separator is normalized, so on systems using '/' a backslash is kept.
        // The extension is kept too: "com/foo/Bar.java" becomes "com.foo.Bar.java".
        packageName = path.replace( File.separatorChar, '/' );
        // path must be non-empty. One leading '/' is removed so that an absolute path does not
        // give a name starting with '.'.
        if ( packageName.charAt( 0 ) == '/' ) {
            packageName = packageName.substring( 1 );
        }
        packageName = packageName.replace( '/', '.');
        return packageName;
    }
    
    //
    // Convert a Java package to a file path name. Opposite of filePathToPackageName
    public static String packageNameToFilePath(String pkg, char separator) {
        String path;
        // Every dot becomes separator, with no leading or trailing separator and no extension
        // added: "com.foo" with '/' gives "com/foo".
        path = pkg.replace('.', separator);
        return path;
    }
    
    //
    // Get the basename from a name
    public static String getBaseName(String fName) {
        // Same cut as removeExtension: everything before the last dot anywhere in the name, or the
        // whole name when there is no dot.
        String baseName = fName;
        int end = fName.lastIndexOf('.');
        if ( end >= 0 ) {
            baseName = fName.substring( 0, end );
        }
        return baseName;
    }
    
    //
    // Get the extension from a string name
    public static String getExtension(String fName) {
        // Returns null (not "") when there is no dot, and "" for a name ending in '.'; "a.tar.gz"
        // gives "gz".
        int end = fName.lastIndexOf('.');
        if ( end >= 0 ) {
            return( fName.substring( ++end ) );
        } else {
            return( null );
        }
    }

    //
    // Read a string from a Stream. Note this stream is a DataInputStream
    public static String readLongString(DataInputStream in) throws IOException {
        int i, j, k, c;
        // Reads the format writeLongString produces: an int count of chars, not bytes, then one to
        // three bytes per char. A negative count is rejected, and running out of bytes mid-string
        // surfaces as the EOFException from readUnsignedByte.
        int len = in.readInt();
        if ( len < 0 ) {
            throw new UTFDataFormatException();
        }
        // Each character takes at least one byte, so the bytes already
        // available give a capacity hint that the stream can back up.
        StringBuffer buf = new StringBuffer(Math.min(len, in.available()));
        
i_strloop:
        for(i=0; i<len; i++) {
            c = in.readUnsignedByte(); 
            // The high four bits of the lead byte choose the length: 0 to 7 mean one byte, 12 and
            // 13 two, 14 three. 8 to 11 (a continuation byte where a lead is expected) and 15 (a
            // four-byte lead) throw.
            switch( c >> 4 ) {
                case 0: case 1: case 2: case 3: 
                case 4: case 5: case 6: case 7:
                    // Char is 0xxx xxxx
                    buf.append((char) c);
                    continue i_strloop;
                case 12: case 13:
                    j = in.readUnsignedByte();

                    // Check if char is 110x xxxx  10xx xxxx 
                    if ( ( j & 0xC0 ) != 0x80 ) {
                        throw new UTFDataFormatException();
                    }
                    // Five bits come from the lead and six from the continuation: C3 A9 gives (3
                    // << 6) | 0x29 = 0xE9.
                    buf.append((char)(((c & 31) << 6) | (j & 63)));
                    continue i_strloop;
                case 14:
                    j = in.readUnsignedByte();
                    k = in.readUnsignedByte();
                    if ( ( ( j & 0xC0 ) != 0x80 ) ||
                         ( ( k & 0xC0 ) != 0x80 ) ) {
                        throw new UTFDataFormatException();
                    }
                    // Four, six and six bits: E2 82 AC gives (2 << 12) | (2 << 6) | 0x2C = 0x20AC.
                    buf.append((char)(((c & 15) << 12) | ((j & 63) << 6) | ((k & 63) << 0)));
                    continue i_strloop;
                default:
                    throw new UTFDataFormatException();
            }
        }
        return( buf.toString() );
    }

    //
    // Write a string to the stream
    public static void writeLongString(String str, DataOutputStream out) throws IOException {
        // The prefix is an int count of chars, so there is no 65535-byte cap as with
        // DataOutputStream.writeUTF. A null str is written as length 0 and so reads back as "".
        int strlen;
        char c;
        int i;
        // Write the length of the string as an integer, followed by the
        // characters encoded as UTF-8 style byte sequences.
        if ( str == null ) {
            strlen = 0;
        } else {
            strlen = str.length();
        }
        out.writeInt(strlen);
        for( i=0; i<strlen; i++ ) {
            c = str.charAt(i);
            // Only 1 to 0x7F are written as one byte. Char 0 falls to the two-byte branch as C0
            // 80, so the encoded text never holds a zero byte.
            if ( ( c >= 0x0001 ) && ( c <= 0x007F ) ) {
                out.writeByte((byte) c);
            } else if ( c > 0x07FF ) {
                out.writeByte((byte) (0xE0 | ((c >> 12) & 0x0F)));
                out.writeByte((byte) (0x80 | ((c >> 6) & 0x3F)));
                out.writeByte((byte) (0x80 | ((c >> 0) & 0x3F)));
            } else {
                // Chars 0x80 to 0x7FF, and 0, take two bytes, e.g. 0xE9 becomes C3 A9.
                out.writeByte((byte) (0xC0 | ((c >> 6) & 0x1F)));
                out.writeByte((byte) (0x80 | ((c >> 0) & 0x3F)));
            }
        }
    }

}
