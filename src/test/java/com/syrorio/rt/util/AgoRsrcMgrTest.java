/*
 * Checks that the AgoRsrcMgr from UtilStrings fills message templates from single arguments, an
 * array or a given locale, and how it reports unknown message numbers.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.*;

import java.util.Locale;
import org.junit.Test;

public class AgoRsrcMgrTest
{
	@Test
	public void buildsMessagesFromTheBundleTemplates()
	{
		AgoRsrcMgr messages = UtilStrings.getIC();
		assertEquals("The server app1 does not support this client version; it prefers version 3.0.",
			messages.buildMessage(UtilStrings.ERR_UNSUPPORTED_CLIENT_VERSION, "app1", "3.0"));
		assertEquals("Error loading metadata from file a.md: bad line",
			messages.buildMessage(UtilStrings.ERR_LOADING_METADATA_FROM_FILE, new String[] { "a.md", "bad line" }));
		// a locale without its own bundle falls back to the default one
		assertEquals("Unknown sort column QTY.", messages.buildMessage(UtilStrings.ERR_SORTING_UNKNOWN_COLUMN, Locale.JAPANESE, "QTY", null));
		// A number with no text gives a placeholder naming that number, not null or an exception.
		assertEquals("[Message text not found] #12", messages.getString(12));
	}
}
