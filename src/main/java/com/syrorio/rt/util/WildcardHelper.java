package com.syrorio.rt.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/*****************************************************************************
 *
 *	Helper class to handle wildcard expansion
 *
 ****************************************************************************/
public class WildcardHelper implements FilenameFilter
{
	private PatternMatcher m_patternMatcher;
	private boolean m_reverseMatch;	// match should be reversed

	/*************************************************************************
	 *
	 *	Expand list of path/names into files if includes wildcards
	 *	For !, must appear first or not at all in string as part of file name
	 *
	 ************************************************************************/
	static public String[] expand(String s) throws FileNotFoundException
	{
		WildcardHelper wc = new WildcardHelper();
		String[] expanded = null;

		// An empty string throws here. A '!' prefix takes precedence over '*' and '@'.
		if (s.charAt(0) == '!')
			expanded = wc.expand(s.substring(1), true);  // wildcards negated
		else if (s.indexOf('*') >= 0)  // wildcard?
			expanded = wc.expand(s, false);
		else if (s.charAt(0) == '@')  // file name?
			expanded = wc.fileExpand(s.substring(1));

		// When nothing matches, or the string has no wildcard and no '@', the input itself is
		// returned as the only entry.
		if (expanded == null) // if nothing matched
		{
			// return match of 1: the pattern
			expanded = new String [1];
			expanded[0] = s;
		}

		return expanded;
	}


	/*************************************************************************
	 *
	 *	Read the list of path/names, one per line, from the named file
	 *	or from stdin for "-"
	 *
	 ************************************************************************/
	private String[] fileExpand(String s) throws FileNotFoundException
	{
		InputStream in;
		if (s.equals("-"))
		{
			in = System.in;  // stdin
		}
		else
		{
			File file = new File (s);
			in = new FileInputStream(file);
		}
		String[] expanded = fileExpand(in);
		// stdin is never closed, so other readers can still use it.
		if (in != null && in != System.in)
		{
			try
			{
				in.close();
			}
			catch (IOException ex) {}
		}
		return expanded;
 	}


	/*************************************************************************
	 *
	 *	Expand list of path/names found in stream into files/paths
	 *
	 ************************************************************************/
	private String[] fileExpand(InputStream in)
	{
		BufferedReader br = null;
		Vector files = new Vector();
		try
		{
			// reads one line at a time
			br = new BufferedReader(new InputStreamReader(in));

			String line;
			while( (line=br.readLine()) != null )
				files.addElement(line);

		}
		catch(IOException et) {}

		return (String[]) Misc.vectorToArray(files,
				(class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));

	}


	/**
	 * Only the file-name part may hold wildcards; the directory part is used literally.
	 */
	private String[] expand(String pattern, boolean reverseMatch)
	{
		// break apart into absolute/relative path and file name pattern
		String path;
		String dir;
		String namePattern;
		int sep = pattern.lastIndexOf(File.separatorChar);
		if (sep < 0)
		{
			path = "";
			// With no separator, the current directory is listed and no prefix is added back.
			dir = ".";
			namePattern = pattern;
		}
		else
		{
			path = pattern.substring(0, sep+1);
			dir = path;
			namePattern = pattern.substring(sep+1);
		}

		// convert wildcard pattern into matcher pattern
		m_patternMatcher = new PatternMatcher(namePattern, true);

		// Stored on the instance because accept(), called back by File.list, reads it; this makes
		// an instance unsafe to share between concurrent expansions.
		m_reverseMatch = reverseMatch;

		// list() returns null when the directory cannot be read
		String[] expanded = (new File(dir)).list(this);

		if (expanded == null || expanded.length == 0)
		{
			System.err.println(pattern + ": no match.");
			return null;
		}

		// reattach path to front of file names
		if (path.length() > 0)
		{
			int count = expanded.length;
			for (int i = 0; i < count; ++i)
			{
				expanded[i] = path + expanded[i];
			}
		}


		return expanded;
	}
	
	/**
	 * Called by File.list for each entry; the result is inverted when the pattern began with '!'.
	 */
	public boolean accept(File dir, String s)
	{
		boolean match = m_patternMatcher.isMatch(s);
		return m_reverseMatch ? !match : match;
	}

	public static void main (String args[])
	{
		if (args.length == 0)
		{
			System.out.println("java com.syrorio.shr.util.WildcardHelper patterns...");
			return;
		}
		String[] expanded;

		for (int i = 0; i < args.length; ++i)
		{
			try
			{
				expanded = WildcardHelper.expand(args[i]);

				System.out.println(args[i] + " expanded:");
				for (int j = 0; j < expanded.length; ++j)
					System.out.println("\t" + expanded[j]);
			}
			catch (FileNotFoundException et)
			{
				System.out.println(et);
			}
		}

	}

	/** Resolves a class by name. */
	static Class class$(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/** Cached class reference. */
	static Class class$java$lang$String = null;
}
