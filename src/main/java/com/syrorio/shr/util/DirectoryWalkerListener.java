package com.syrorio.shr.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Receives the files and directories found by DirectoryWalker; also filters them.
 */
public interface DirectoryWalkerListener extends FilenameFilter
{
    /**
     * Just ran into a regular, non-directory file.
     * <br> Precondition: None.
     * <br> Postcondition: None.
     */
    public void detectedFile(File file);

    /**
     * Just ran into a directory.
     * <br> Precondition: None.
     * <br> Postcondition: None.
     */
    public void detectedDirectory(File file);

}
