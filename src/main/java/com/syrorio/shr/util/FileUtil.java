package com.syrorio.shr.util;

import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Class that provides common file utilities.
 */
public class FileUtil
{
    /**
     * Delete a directory that may be non-empty.  We currently only
     *	support directories (i.e., this will return false if the File
     *	object represents a regular file)
     * @param	dir	a non-null File object representing a directory
     * @return	true if dir was removed
     */
    public static boolean rmdir(File dir)
    {
	// Regular files are refused; use rm for those.
	if( dir.isDirectory() )
	{
	    RmDirSupport	rmDirSupport = new RmDirSupport();

	    // The result reports only what RmDirSupport recorded during the walk.
	    DirectoryWalker.walk(dir, rmDirSupport, 12);

	    return rmDirSupport.m_result;
	}

	return false;
    }

    /**
     * Remove a file or dir.  If the file represents a directory,
     *	then <code>rmdir</code> will be called.
     * @param	file	file or dir to be removed
     * @return	true if file was removed
     */
    public static boolean rm(File file)
    {
	if( !file.exists() )
	{
	    // A path that does not exist counts as removed.
	    return true;
	}

	if( file.isDirectory() )
	{
	    return rmdir(file);
	}
	else if( file.isFile() )
	{
	    return file.delete();
	}

	// Something that exists but is neither a file nor a directory is not removed.
	return false;
    }

    /**
     * Get a list of files based on the specified pattern.
     * <li>to get all files:  dir/**
     * <li>to get one file:  dir/afile.txt
     * <li>to get all files in specified dir, and files in any subdirs under specified dir:  dir/** /*.txt
     * <li>to get files in specified dir:  dir/*.zip
     * <p>
     * To specify multiple files, use the | character.
     * @param	pattern	file pattern (shown above) to use to get it
     * @return	list of files or null if none found
     */
    public static ArrayList getFiles(String pattern) throws IOException
    {
	// Walker flags; bit 1 is cleared when recursing into subdirectories
	int		myFlags = 1;
	ArrayList	dirs = new ArrayList();
        // charAt(0) throws on an empty pattern.
        boolean		rooted = pattern.charAt(0) == File.separatorChar;
        boolean		doubleRooted = rooted &&
				       pattern.length() > 1 &&
				       pattern.charAt(1) == File.separatorChar;

        StringMisc.split(pattern, File.separator, dirs);

        // pattern is now the last item in the vector
        pattern = (String)dirs.remove(dirs.size() - 1);

        String dir = ".";

        if( pattern.equals(RECURSIVE_PATTERN) )
        {
            // **
            // All subdirectories
            myFlags = Misc.clrBits(myFlags, 1);
            pattern = null;
        }
        else if( dirs.size() > 0 &&
	         (((String)dirs.get(dirs.size()-1)).equals(RECURSIVE_PATTERN)) )
        {
            // recurse all subdirs in specified dir
            myFlags = Misc.clrBits(myFlags, 1);
            // and remove token
            dirs.remove(dirs.size() - 1);
        }

        if( dirs.size() > 0 )
        {
            dir = StringMisc.join(dirs, File.separator);
        }

        if( rooted )
        {
            dir = File.separator + dir;

            // The leading separators were lost by split, so they are restored, one or two, here.
            // For example, "//host/x" gets its "//" back.
            if( doubleRooted )
            {
                dir = File.separator + dir;
            }
        }

	return getFiles(new File(dir), pattern, myFlags);
    }

    /**
     * Get a list of files under a specified directory.
     *	Use an optional pattern if you only want files with
     *	filenames matching a pattern.
     * @param	dir	directory to get files from
     * @param	pattern	optional pattern
     * @return	list of files or null if none found
     */
    public static ArrayList getFiles(File dir, String pattern) throws IOException
    {
	return getFiles(dir, pattern, 0);
    }

    /**
     * Get a list of fils under a specified directory.
     *	The flags are passed on to DirectoryWalker.walk.
     *	<p>
     *	Use an optional pattern if you only want files with
     *	filenames matching a pattern.
     * @param	dir	directory to get files from
     * @param	pattern	optional pattern
     * @return	list of files or null if dir is not a directory or none found
     */
    public static ArrayList getFiles(File dir, String pattern, int flags) throws IOException
    {
	if( !dir.isDirectory() )
	{
	    return null;
	}

	ArrayList	files = new ArrayList();
	GetFilesSupport	getFilesSupport = new GetFilesSupport(dir, pattern, files);

	DirectoryWalker.walk(dir, getFilesSupport, flags);

	// An empty result is returned as null, not as an empty list, so callers must check for null.
	if( files.size() == 0 )
	{
	    return null;
	}

	return files;
    }

    /**
     * Determine the parent-relative path name of a file.
     *	A parent-relative path name is like a parent-relative
     *	URL which is similar to a relative file name.
     */
    public static String getParentRelativePath(File parent, File file, boolean mapSlash)
        throws IOException
    {
	String	ppath = parent.getPath();
	String	fpath = file.getPath();

        // This is a plain string prefix test, so "/a/bc" counts as lying under "/a/b". The result
        // keeps its leading separator.
        if( fpath.startsWith(ppath) )
        {
            fpath = fpath.substring(ppath.length());
	    if( mapSlash )
	    {
		fpath = fpath.replace(File.separatorChar, '/');
            }
        }
        else
        {
            throw new IOException();
        }

	return fpath;
    }

    public static void main(String args[])
    {
	try
	{
	    DataInputStream	 in = new DataInputStream(System.in);
	    String 	 	 dirPattern;
	    ArrayList	 	 files;
            int		 	 i;

	    while( true )
	    {
	        try
	        {
		    System.out.print("Enter dir with pattern: ");

		    dirPattern = in.readLine();

		    if( dirPattern.equals("done") )
		    {
			break;
		    }
		
		    files = getFiles(dirPattern);

		    if( files == null )
		    {
			System.out.println("getFiles returns null!");
		    }
		    else
		    {
			System.out.println("Files:");

			for(i = 0; i < files.size(); i++)
			{
			    System.out.println("\t" + files.get(i));
			}
		    }
		}
		catch( Exception e )
		{		
		    e.printStackTrace();
		}
	    }
	}
	catch( Exception e )
	{
	    e.printStackTrace();
	}
    }

    // Pattern for all files recursively from a base directory
    private static final String	RECURSIVE_PATTERN = "**";
}
