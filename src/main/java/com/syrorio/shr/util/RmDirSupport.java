/*
 * Directory-walker listener that deletes every file and directory reported, clearing m_result if
 * any delete fails.
 */
package com.syrorio.shr.util;

import java.io.File;

class RmDirSupport implements DirectoryWalkerListener
{
    public boolean  m_result = true;

    public boolean accept(File dir, String name)
    {
    	return true;
    }

    public void detectedFile(File file)
    {
    	m_result &= file.delete();
    }

    public void detectedDirectory(File dir)
    {
    	m_result &= dir.delete();
    }
}
