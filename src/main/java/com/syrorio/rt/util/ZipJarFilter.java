/*
 * Accepts names ending in .zip or .jar, case-sensitively, whatever the directory.
 */
package com.syrorio.rt.util;

import java.io.File;
import java.io.FilenameFilter;

class ZipJarFilter implements java.io.FilenameFilter
{
    public boolean accept(File dir, String name)
    {
        return (name.endsWith(".zip") || name.endsWith(".jar"));
    }
}
