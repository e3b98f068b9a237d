/*
 * Merges, normalizes and splits path strings. Search-path lists are split on File.pathSeparator,
 * deduplicated case-insensitively with the first occurrence kept, and rejoined with optional
 * double quotes around entries containing whitespace. File paths are split into parent, base name
 * and extension.
 */
package com.syrorio.shr.util;

import com.syrorio.rt.util.StringMisc;

import java.io.File;
import java.util.ArrayList;

/**
 * Helper class to handle path settings.
 *
 */
public class PathHelper
{
	 /**
	  * Indexes into the array that parsePath returns.
	  */
	 public static final int PARSED_PATH = 0;
	 public static final int PARSED_FILE = 1;
	 public static final int PARSED_EXT  = 2;
		
	 public static String normalizePath(String path)
	 {
		return normalizePath(path, true);
	 }

	 public static String normalizePath(String path, boolean quoteNeeded)
	 {
		// Normalizing reuses the merge with an empty second part, so the same deduplication and
		// quoting apply.
		return appendPath(path, "", quoteNeeded);
	 }

	 public static String prependPath(String previousPath, String newPart)
	 {
		return prependPath(previousPath, newPart, true);
	 }

	 public static String prependPath(String previousPath, String newPart, boolean quoteNeeded)
	 {
		return addPaths(previousPath, newPart, false, quoteNeeded);
	 }

	 public static String appendPath(String previousPath, String newPart)
	 {
		return appendPath(previousPath, newPart, true);
	 }

	 public static String appendPath(String previousPath, String newPart, boolean quoteNeeded)
	 {
		return addPaths(previousPath, newPart, true, quoteNeeded);
	 }

	 public static String localizePath(String path)
	 {
		if (File.separatorChar == '/')
		{
			return path;
		}
		// Only needed where the platform separator is not '/', such as '\\'.
		return path.replace('/', File.separatorChar);
	 }

	 public static String toResourcePath(String path)
	 {
		return path.replace('\\', '/');
	 }

	 public static String[] parsePath(String path)
	 {
		File file = new File(path);
		String[] ret = new String[3];
		// Null when the path has no parent part.
		ret[PARSED_PATH] = file.getParent();

		String fullFile = file.getName();
		// Only the last dot splits: "a/b.tar.gz" gives file "b.tar" and extension ".gz", dot
		// included; ".profile" gives an empty file name.
		int ptr = fullFile.lastIndexOf('.');
		if (ptr < 0)
		{
			ret[PARSED_FILE] = fullFile;
			ret[PARSED_EXT] = null;
		}
		else
		{
			ret[PARSED_FILE] = fullFile.substring(0, ptr);
			ret[PARSED_EXT] = fullFile.substring(ptr);
		}
		return ret;
	 }

	 public static String getBaseFileName(String path, boolean stripExt)
	 {
		String[] parsed = parsePath(path);
		String ret = parsed[PARSED_FILE];
		if (!stripExt && (parsed[PARSED_EXT] != null))
		{
			ret = ret + parsed[PARSED_EXT];
		}
		return ret;
	 }

	 private static String addPaths(String previousPath, String newPart, boolean appendNewPart, boolean quoteNeeded)
	 {
		ArrayList uniquePaths = new ArrayList();
		String[] prevVals = StringMisc.split(previousPath, File.pathSeparator);
		String[] newVals = StringMisc.split(newPart, File.pathSeparator);
		// Order sets precedence, since the first occurrence wins: with ';' as separator, prev
		// "A;B" and new "b;C" append to "A;B;C" but prepend to "b;C;A".
		if (appendNewPart)
		{
			addPaths(uniquePaths, prevVals);
			addPaths(uniquePaths, newVals);
		}
		else
		{
			addPaths(uniquePaths, newVals);
			addPaths(uniquePaths, prevVals);
		}

		//
		//  Join temp array into single path.
		//

		int len = uniquePaths.size();
		StringBuffer path = new StringBuffer();
		for (int i = 0; i < len; ++i)
		{
			String val = (String) uniquePaths.get(i);
			// A separator goes before every entry and the return drops the first character,
			// leaving separators only between entries.
			path.append(File.pathSeparatorChar);
			// Quoting happens after deduplication, so entries are compared unquoted; "C:\My Dir"
			// becomes "\"C:\My Dir\"".
			if (quoteNeeded && StringMisc.findWhitespace(val, 0) >= 0)
			{
				path.append('"');
				path.append(val);
				path.append('"');
			}
			else
			{
				path.append(val);
			}
		}

		return path.substring(1);
	 }

	 private static void addPaths(ArrayList uniquePaths, String[] newVals)
	 {
		int appendLen = newVals.length;
		for (int i = 0; i < appendLen; ++i)
		{
			String entry = newVals[i];

			boolean found = false;
			int addedLen = uniquePaths.size();
			for (int j = 0; j < addedLen; ++j)
			{
				// Linear scan per entry, so merging is quadratic in the number of entries.
				if (((String) uniquePaths.get(j)).equalsIgnoreCase(entry))
				{
					found = true;
					break;
				}
			}

			if (!found)
			{
				uniquePaths.add(entry);
			}
		}
	 }

	 /**
	  * Prints the normalized, prepended and appended forms of the first argument and the parsed
	  * parts of the second.
	  */
	 public static void main(String[] args)
	 {
		if (args.length != 2)
		{
			System.out.println("Usage: java com.syrorio.shr.util.PathHelper classPath additionalPath");
			return;
		}

		System.out.println("Starting...");
		System.out.println("Normalized: " + normalizePath(args[0]));
		System.out.println("Prepended: " + prependPath(args[0], args[1]));
		System.out.println("Appended: " + appendPath(args[0], args[1]));
		String[] parsed = parsePath(args[1]);
		System.out.println(args[1] + " parsed into '" + parsed[0] + "' and '" + parsed[1] + "'" + " and '" + parsed[2] + "'");
	 }
}
