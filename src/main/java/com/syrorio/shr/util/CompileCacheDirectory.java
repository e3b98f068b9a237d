package com.syrorio.shr.util;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoStopwatch;
import com.syrorio.rt.util.StringMisc;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Information about a directory of generated class files
 */
public class CompileCacheDirectory
{
    /**
     * Every field is package-private and set only by grovel; filenames and lastModifiedTimes are
     * parallel arrays of equal length.
     */
    File directory;           // the directory with .class files
    String javaPackage;       // the directory's Java package name
    String[] filenames;       // the class filenames including the extension
    /**
     * A zero entry means a subdirectory, a file without the suffix, a name starting with
     * "__AgTest_", or a file whose time the filesystem reported as 0; such entries are never
     * uploaded or reported.
     */
    long[] lastModifiedTimes; // the filesystem timestamps, 0 for entries not recorded
    
    /**
     * Upload to the persistent cache all class files which are new or have changed
     * since a previous upload
     *
     * @param cache the compiler cache
     * @param outPath the directory to search for class files
     * @param old a vector of CompileCacheDirectory structures returned by this routine
     *            from a previous compilation; must pass null if none
     * @return a new vector of CompileCacheDirectory structures to be passed to a later
     *         invocation of this routine
     * @throws IOException on any file system error
     * @throws AgoException on any compile cache error
     */
    static Vector uploadChangedFiles(CompileCache cache, File outPath, Vector old)
        throws IOException, AgoException
    {

        // Get a new vector of CompileCacheDirectory structures for all the class files in
        // the dir and subdirs with their current timestamps and
        // then upload any that have different timestamps than the old version
        Vector cur = grovel(outPath, true);

        // Get info on each directory in the new list
        int numDirs = cur.size();
        // The scan always descends into subdirectories, so cur holds one entry per directory and
        // the package names are built from the relative path.
        for (int i = 0; i < numDirs; i++)
        {

            // Get the info for the directory and the matching directory in the old list
            // will be null if it's not in the old list
            CompileCacheDirectory ccdNew = (CompileCacheDirectory)cur.elementAt(i);
            // A directory absent from old yields null, and findLastModTime then returns 0, so
            // every recorded file in a new directory differs and is uploaded.
            CompileCacheDirectory ccdOld = findCCD(old, ccdNew.directory);

            // Get info on each file in the new list
            int numFiles = ccdNew.filenames.length;
            for (int j = 0; j < numFiles; j++)
            {

                // Skip if no time or if time same as old version, else upload this file
                if (ccdNew.lastModifiedTimes[j] == 0)
                {
                    // Subdirectories and non-matching names carry time 0 and are skipped here.
                    continue;
                }
                String filename = ccdNew.filenames[j];
                // Any difference counts, including an older timestamp, so a file restored to an
                // earlier version is uploaded again.
                if (ccdNew.lastModifiedTimes[j] == findLastModTime(ccdOld, filename))
                {
                    continue;
                }
                // The upload runs as it is found; an exception here leaves earlier files uploaded
                // and returns no vector, so the caller keeps its previous one and repeats those
                // uploads next time.
                CompileCache.uploadClassFile(
                    new File(ccdNew.directory, filename),
                    cache.getClassFileURL(getClassName(ccdNew.javaPackage, filename)));
            }
        }

        // Return the new CompileCacheDirectory vector to be passed to a later
        // invocation of this routine
        return cur;
    }

    /**
     * Create and return a vector of CompileCacheDirectory structures describing all
     * files in the specified directory and its subdirectories having the ".class" suffix
     * 
     * @param outPath to directory to search for .class files
     * @param returnUnmatched whether to descend into subdirectories
     * @return a vector of CompileCacheDirectory structures
     * @throws IOException on any file system error
     */
    public static Vector grovel(File outPath, boolean returnUnmatched)
        throws IOException
    {
        Vector directories = new Vector();
        // The root directory gets the empty package, so its classes have unqualified names.
        grovel(outPath, "", ".class", directories, returnUnmatched);
        return directories;
    }

    /**
     * Create and return a vector of CompileCacheDirectory structures describing all
     * files in the specified directory and its subdirectories having the specified suffix
     * 
     * @param outPath to directory to search for the files
     * @param javaPackage the Java package of the directory
     * @param suffix suffix of the files to record
     * @param returnUnmatched whether to descend into subdirectories
     * @return a vector of CompileCacheDirectory structures
     * @throws IOException on any file system error
     */
    public static Vector grovel(File outPath, String javaPackage, String suffix,
        boolean returnUnmatched)
        throws IOException
    {
        Vector directories = new Vector();
        grovel(outPath, javaPackage, suffix, directories, returnUnmatched);
        return directories;
    }
    
    /**
     * Add CompileCacheDirectory structures describing all matching
     * files in the specified directory and its subdirectories; the routine is called
     * recursively to handle subdirectories
     * 
     * @param current directory to search for files
     * @param javaPackage the Java package of the current directory
     * @param suffix suffix of the files to record
     * @param directories vector of CompileCacheDirectory structures, one for each directory
     * @param returnUnmatched whether to descend into subdirectories
     * @throws IOException on any file system error
     */
    private static void grovel(File current, String javaPackage, String suffix,
        Vector directories, boolean returnUnmatched)
        throws IOException
    {
        // Get info on files and dirs in current directory; return quickly if not a dir
        CompileCacheDirectory ccd = new CompileCacheDirectory();
        ccd.directory   = current;
        ccd.javaPackage = javaPackage;
        // list() returns null when current is not a directory or cannot be read; the directory is
        // then left out entirely rather than recorded empty.
        ccd.filenames   = current.list();
        if (ccd.filenames == null)
        {
            return;
        }
                
        // Add new entry to master vector of CompileCacheDirectory structures
        directories.addElement(ccd);
        
        // Process each file in the current directory: if a file, record it, else
        // if a directory, grovel down recursively
        int numFiles = ccd.filenames.length;
        // The times array is allocated after the entry is added to the vector; recursion below
        // reads only its own new entry, so this order is harmless.
        ccd.lastModifiedTimes = new long[numFiles];
        for (int i = 0; i < numFiles; i++)
        {
            String filename = ccd.filenames[i];
            File   fullPath = new File(current, filename);
            
            // For each subdir in the current dir, call this routine to grovel it;
            // if it's not a dir and a suffix match, add it to the CC directory struct
            if (fullPath.isDirectory() && returnUnmatched)
            {
                // Package names grow by one segment per level; for example the root "" plus "com"
                // gives "com", then "com.syrorio".
                grovel(fullPath, (javaPackage.equals("") ? filename : javaPackage + '.' + filename),
                    suffix, directories, true);
            }
            else if ( filename.endsWith(suffix)
                    && !filename.startsWith("__AgTest_") )
            {
                ccd.lastModifiedTimes[i] = fullPath.lastModified();
            }
        }
    }
    
    /**
     * Find and return the CompileCacheDirectory struct for a particular directory in
     * a vector of same
     * 
     * @param directories the vector of CompileCacheDirectory structures
     *                    to be searched
     * @param outPath the directory to find
     * @return the CompileCacheDirectory struct for the target directory or null if not found
     */
    private static CompileCacheDirectory findCCD(Vector directories, File outPath)
    {
        // Return null if no list provided
        if (directories == null)
        {
            return null;
        }
        
        // Search the list for a CCD with matching dir and return it
        for (int i = 0, limit = directories.size(); i < limit; i++)
        {
            CompileCacheDirectory ccd = (CompileCacheDirectory)directories.elementAt(i);
            // File.equals compares abstract paths, so the same directory reached by a differently
            // spelled path does not match and all its files count as new.
            if (ccd.directory.equals(outPath))
            {
                return ccd;
            }
        }
        
        // Not found, return null to say so
        return null;
    }
    
    /**
     * Find a specific file in a CompileCacheDirectory and return its last modify time or 0L if not found
     * 
     * @param ccd the CompileCacheDirectory
     *            to be searched
     * @param filename the filename to find
     * @return the last modified time, else 0L if none
     */
    private static long findLastModTime(CompileCacheDirectory ccd, String filename)
    {
        // Return 0 if no CCD provided
        if (ccd == null)
        {
            return 0L;
        }

        // Search the CCD for a matching filename and return its time
        for (int i = 0; i < ccd.filenames.length; i++)
        {
            // Linear search per file, so comparing a directory costs files times files; the first
            // equal name wins.
            if (ccd.filenames[i].equals(filename))
            {
                return ccd.lastModifiedTimes[i];
            }
        }
        
        // Not found, return 0L to say so
        return 0;
    }
    
    /**
     * Create the fully qualified Java class name from a simple filename (which is
     * really a class file name), with an optional package prefix
     * @param javaPackage to be prepended to filename
     * @param filename class filename
     * @return the fully qualified Java class name
     */
    private static String getClassName(String javaPackage, String filename)
    {
        // First get the class name from its filename by discarding the extension
        String className = StringMisc.firstPart(filename, '.');

        // If there is a package, prepend it
        if (javaPackage.equals(""))
        {
            return className;
        }
        // For package "com.x" and "Foo.class" the result is "com.x.Foo".
        return javaPackage + '.' + className;
    }
    
    /**
     * Compare the files in the output directory with an earlier array of             <br>
     * CompileCacheDirectory objects and return a (possibly empty) string             <br>
     * vector describing files which are new or newer compared                        <br>
     * with the earlier array; these are files which changed during a compile
     * 
     * @param cache     the compiler cache
     * @param outPath   the output directory
     * @param javaPackage Java package of the output directory
     * @param old       the base array to compare against, can be null
     * @param suffix    suffix of files to return
     * @return the string vector, four entries per changed file
     * @throws IOException on any file system error
     */
    public static Vector findNewOutputFiles(CompileCache cache, File outPath,
        String javaPackage, Vector old, String suffix)
        throws IOException
    {
        // Allocate the return vector which gets Java package, filename,
        // source filename, and class file URL for each changed file
        Vector output = new Vector();
        
        // Get a new vector of all the files in the output
        // directory and subdirectories
        Vector cur = grovel(outPath, javaPackage, suffix, true);
        
        // Get info on each directory in the new list
        int numDirs = cur.size();
        for (int i = 0; i < numDirs; i++)
        {
            // Get the info for the directory and the matching directory in the old list
            // will be null if it's not in the old list
            CompileCacheDirectory ccdNew = (CompileCacheDirectory)cur.elementAt(i);
            CompileCacheDirectory ccdOld = findCCD(old, ccdNew.directory);
            
            // Compare each file in the dir with the file in the old vector
            // with the same pathname if any
            int numFiles = ccdNew.filenames.length;
            for (int j = 0; j < numFiles; j++)
            {
                // Skip if no time or if time same as old version, else add this file
                if (ccdNew.lastModifiedTimes[j] == 0)
                {
                    continue;
                }
                String filename = ccdNew.filenames[j];
                if (ccdNew.lastModifiedTimes[j] == findLastModTime(ccdOld, filename))
                {
                    continue;
                }
                
                // Return the Java package for the filename
                output.addElement(ccdNew.javaPackage);
                
                // Return the filename
                output.addElement(filename);
                
                // Return the source filename; add the separator if need be
                String fullName = cache.getSourceDir();
                // A separator is added only if the text so far lacks one; for source dir "/src",
                // package "a.b" and file "X.java" the result is "/src/a/b/X.java".
                String separator = (fullName.endsWith(File.separator)) ? "" : File.separator;
                fullName += separator;
                fullName += ccdNew.javaPackage.replace('.', File.separatorChar);
                // With an empty package this check avoids a doubled separator, since the first
                // step already ended the path with one.
                separator = (fullName.endsWith(File.separator)) ? "" : File.separator;
                fullName += separator;
                fullName += filename;
                output.addElement(fullName);
                
                // Return the class file URL
                fullName = cache.getClassFileURL(getClassName(ccdNew.javaPackage, filename)).toString();
                output.addElement(fullName);
            }
        }

        // Return the string vector
        return output;
    }
    
    /**
     * Delete all files in the specified directory and its subdirectories having a specified suffix;
     * directories ending in com/syrorio are not descended into
     * 
     * @param currentDir directory to search for the files
     * @param suffix is the suffix of the files to delete
     * @param toSubDir whether to descend into subdirectories
     * @throws IOException on any file system error
     */
    public static void grovelAndDelete(File currentDir, String suffix, boolean toSubDir)
        throws IOException
    {
        // Get all names in this dir, return if not a dir
        String[] children = currentDir.list();
        if (children == null)
        {
            return;
        }
                
        // Process each file in the current directory: if a directory, grovel down
        // recursively, else delete it on a suffix match
        for (String filename:children )
        {
            File childPath = new File(currentDir, filename);
            String path = childPath.toString();
            
            // For each subdir in the current dir, call this routine to grovel it;
            // otherwise delete it if it's a suffix match
            if (childPath.isDirectory() && toSubDir
             && !path.endsWith("com" + File.separator + "syrorio"))
            {
                grovelAndDelete(childPath, suffix, true);
            }
            else if (filename.endsWith(suffix))
            {
                // The delete result is ignored, so files that cannot be deleted remain without any
                // error.
                childPath.delete();
            }
        }
    }
    
    // For debug: return info about object
    public String toString()
    {
        // Output the directory and package, if any
        int fileCount = filenames.length;
        // Throws NullPointerException on an object whose filenames were never set.
        String res = "\n====CompileCacheDirectory '" + directory.toString() + "' pkg '"
            + javaPackage + "' with " + fileCount + " files\n";
        
        // Output the filenames and times for each
        for (int i = 0; i < fileCount; i++)
        {
            res += "   ";
            res += filenames[i];
            res += " time ";
            res += lastModifiedTimes[i];
            res += '\n';
        }
        
        return res;
    }
    
    // Test/debug code
    public final static void main(String[] args)
    {
        try
        {
            AgoStopwatch stopwatch = new AgoStopwatch("grovel");
            // Times one full scan of the directory in args[0]; no argument causes
            // ArrayIndexOutOfBoundsException, which the catch does not handle.
            CompileCacheDirectory.grovel(new File(args[0]), true);
            stopwatch.finish();
        }
        catch (java.io.IOException e)
        {
            e.printStackTrace();
        }
    }
}
