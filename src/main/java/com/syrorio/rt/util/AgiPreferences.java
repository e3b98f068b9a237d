package com.syrorio.rt.util;

/**
 * Encapsulates a user's preferences for a persistent container.
 * <p>
 * A user's preferences are stored on a per persistent container basis; that is
 * to say for every instance of a persistent container a user has, there is a
 * corresponding preferences object. Instances of this interface are used to
 * store information about a user's preferences and can be saved to the user's
 * preference folder. In addition, persistent containers can store custom
 * preference information in this object; however, the first four entries are
 * reserved for custom colors and log file preferences. The actual preference
 * information is maintained as meta data.
 *
 */
public interface AgiPreferences
{
	/**
	 * A literal along the lines of "CUSTOM_COLORS".
	 */
	String	META_CUSTOM_COLORS = "CUSTOM_COLORS";
	/**
	 * A literal along the lines of "LOGFILE".
	 */
	String	META_LOGFILE_PREFS = "LOGFILE";
	/**
	 * A literal along the lines of "ENABLELOG".
	 */
	String	META_ENABLE_LOGFILE = "ENABLELOG";

	/**
	 * A literal along the lines of "LOGFILENAME".
	 */
	String	META_LOGFILE_NAME = "LOGFILENAME";

	/**
	 * Get the user's preferences for the persistent container associated with this object.
	 *
	 * @return The meta data descriptor for the preferences. May return null if the
	 * preferences have not been initialized.
	 */
	public AgMetaData rtGetPreferences();

	/**
	 * Get custom preferences for the persistent container associated with this object.
	 *
	 * @param customPrefName The name of the custom preference to return.
	 *
	 * @return The meta data for the custom preferences. May return null.
	 */
	public AgMetaData rtGetPreferences(String customPrefName);

	/**
	 * Save any preferences that have changed to the user's preference folder.
	 */
	public void rtSavePreferences();

	/**
	 * Determine whether a particular group of preferences within the preference
	 * folder needs to be initialized. This method automatically loads the
	 * specified group of preferences.
	 *
	 * @param key The name of the group of preferences (e.g., META_CUSTOM_COLORS,
	 * META_LOGFILE_PREFS, etc.)
	 *
	 * @return True if the group of preferences needs to be initialized.
	 */
	public boolean rtNeedsInitialization(String key);
}
