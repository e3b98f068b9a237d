package com.syrorio.rt.toolkit;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Encapsulation of a common/platform independent form of
 * a registry key on the native platform.  This assumes that
 * all registry implementations can be simplified into a key/value
 * scheme.  Not currently supported are some registry features (such
 * as security and attributes).
 */
public interface AgiRegKey
{
	/**
	 * Registry path without a version suffix; a version string is appended to a root to build a
	 * full key.
	 */
	public static final String SILVERSTREAM_KEY_ROOT_OLD = "Software\\SilverStream Software Inc.\\SilverStream";
	public static final String SILVERSTREAM_KEY_ROOT = "Software\\Novell\\exteNd\\AppServer";
	/**
	 * The three oldest versions had no version subkey, so an empty suffix makes their path equal
	 * to the bare root.
	 */
	public static final String SILVERSTREAM_VER_1x = "";
	public static final String SILVERSTREAM_VER_101 = "";
	public static final String SILVERSTREAM_VER_150 = "";
	public static final String SILVERSTREAM_VER_200 = "\\2.0";
	public static final String SILVERSTREAM_VER_250 = "\\2.5";
	public static final String SILVERSTREAM_VER_300 = "\\3.0";
	public static final String SILVERSTREAM_VER_350 = "\\3.5";
	public static final String SILVERSTREAM_VER_370 = "\\3.7";
	public static final String SILVERSTREAM_VER_400 = "\\4.0";
	public static final String SILVERSTREAM_VER_500 = "\\5.0";
	/**
	 * Changing this also changes SILVERSTREAM_KEY_NAME, because that name is built from it.
	 */
	public static final String SILVERSTREAM_VER_CUR = SILVERSTREAM_VER_500;
	/**
	 * Built from the new root, giving "Software\\Novell\\exteNd\\AppServer\\5.0"; the old root is
	 * left for callers to use on their own.
	 */
	public static final String SILVERSTREAM_KEY_NAME = SILVERSTREAM_KEY_ROOT + SILVERSTREAM_VER_CUR;

	/** The key was open with only read access.
	*/
	public static final int KEYOPEN_READ = 1;
	/** The key was open with write access.
	*/
	public static final int KEYOPEN_WRITE = 2;
	/** The key was open with both read/write access.
	*/
	public static final int KEYOPEN_ALL = 3;
	/** If the requested key does not exist, try to create it.
	*/
	public static final int KEYOPEN_CREATE = 4;

	/**
	 * Passed as whichRoot to AgToolkit.getRootKey and openRegKey; which roots work depends on the
	 * platform.
	 */
	public final static int CLASSES_ROOT = 1;
	public final static int LOCALMACHINE_ROOT = 2;
	public final static int USER_ROOT = 3;
	public final static int USERS_ROOT = 4;

	/**
	 * Close a key and all of it's ancestors.
	 */
	public void close () throws Exception;

	/**
	 * Delete a key and all of it's children.  This will not
	 * delete this key, just the children and any decendents.
	 * @param subKey Name of the subKey (non-fully qualified,
	 * relative) which should be nuked.
	 */
	public void deleteSubKey (String subKey);

	/**
	 * Delete a value from the current registry key.
	 * @param valueToDelete Name of the value which should be removed.
	 */
	public void deleteValue (String valueToDelete);

	/**
	 * Set a string registry entry.
	 */
	public void setValue (String valName, String data);

	/**
	 * Retrive a string value from the current registry key.
	 * @return null if entry can't be retrieved, not a String, etc.
	 */
	public String getStringValue (String field);

	/**
	 * Set an int registry entry.
	 */
	public void setValue (String valName, int data);

	/**
	 * Retrive an int value from the current registry key.
	 * @return 0 if entry can't be retrieved, not a String, not an Integer, etc.
	 */
	public int getIntValue (String field);

	/**
	 * Set a binary registry entry.
	 */
	public void setValue (String valName, byte []data);

	/**
	 * Retrieve a binary value from the current registry key.
	 */
	public byte[] getBinaryValue (String field);

	/** 
	 * Return a hashtable of all entries at the current key level.
	 */
	public Hashtable getAllValues ();
	
	/** Return a list of keynames subkeys of this current level.
	 */
	public Vector getSubkeyNames ();
}
