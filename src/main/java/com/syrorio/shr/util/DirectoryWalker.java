/*
 * Walks a file tree depth-first and hands each regular file, and each directory when the policy
 * asks, to a listener that also filters every listing. Policy flags combine by bitwise OR, and
 * each level passes its policy down to its subdirectories.
 */
package com.syrorio.shr.util;

import com.syrorio.rt.util.Misc;

import java.io.File;

public class DirectoryWalker
{
    /**
     * Bit flags for the policy argument. WALK_NORMAL (zero) recurses and reports only files, never
     * directories.
     */
    public final static int WALK_NO_RECURSE_DIRS = 0x01;
    public final static int WALK_INCLUDE_DIRS_FIRST = 0x02;
    public final static int WALK_INCLUDE_DIRS_LAST = 0x04;
    public final static int WALK_INCLUDE_ROOT_DIR = 0x08;
    
    public final static int WALK_NORMAL = 0;

    /**
     * Walk a directory's children, notifying listener about files and directories
     * based on the policy flags. The listener also does the filtering.
     */
    public static void walk(File root, DirectoryWalkerListener listener)
    {
        walk(root, listener, WALK_NORMAL);
    }

    public static void walk(File rootDirectory, DirectoryWalkerListener listener, int policy)
    {
        if(rootDirectory.isDirectory())
        {
            // rootRequested is read before the root flag is forced on below, so only the caller's
            // own choice decides whether the top directory itself is reported.
            boolean rootRequested = Misc.bitsSet(policy, WALK_INCLUDE_ROOT_DIR);
            boolean recurse = !(Misc.bitsSet(policy,WALK_NO_RECURSE_DIRS));
            boolean notifyDir = (Misc.bitsSet(policy,WALK_INCLUDE_DIRS_FIRST)) | (Misc.bitsSet(policy,WALK_INCLUDE_DIRS_LAST));

            // Subdirectories are always reported as roots of their own walk
            policy |= WALK_INCLUDE_ROOT_DIR;

            if (notifyDir && rootRequested && Misc.bitsSet(policy, WALK_INCLUDE_DIRS_FIRST))
                listener.detectedDirectory(rootDirectory);
            // The listener filters the names here, so a directory it rejects is neither reported
            // nor descended into.
            String[] files = rootDirectory.list(listener);
            if (files != null)
            for(int i = 0; i < files.length; ++i)
            {
                File nextFile = new File(rootDirectory, files[i]);
                if(nextFile.isDirectory())
                {
                   if(recurse)
                    walk(nextFile, listener, policy);
                   else if (notifyDir)
                    listener.detectedDirectory(nextFile);
                }
                else
                {
                    listener.detectedFile(nextFile);
                }
            }
            if (notifyDir && rootRequested && Misc.bitsSet(policy,WALK_INCLUDE_DIRS_LAST))
                listener.detectedDirectory(rootDirectory);
        }
        else
        {
            // A root that is not a directory is reported as a file without going through the
            // filter.
            listener.detectedFile(rootDirectory);
        }
    }
}
