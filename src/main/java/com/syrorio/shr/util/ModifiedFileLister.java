package com.syrorio.shr.util;

import java.util.ArrayList;

/**
 * Interface to produce a list of modified files that are newer then a specified time.
 */
public interface ModifiedFileLister
{
	/**
	 * Returns a list of modified URLs.
	 * <p>
	 * The elements returned by iterating over this list are of type <code>URL</code>.
	 * 
	 * @param time
	 *            only return files that are newer then this timestamp
	 * @return a list of modified files
	 * @exception Exception
	 *                thrown is there is a problem retreiving the file list
	 */
	ArrayList getModifiedFileUrls(long time) throws Exception;
}
