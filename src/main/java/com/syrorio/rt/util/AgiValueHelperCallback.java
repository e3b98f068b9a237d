package com.syrorio.rt.util;

/**
 * Callback used by value editing components to get, store, format and parse the text
 * rendition of a value.
 *
 */
public interface AgiValueHelperCallback
{

	/**
	 * Returns the current text rendition of the internal value.
	 */
	public String getText();

	/**
	 * Accept a text rendition of the internal value to be stored for future operations.
	 */
	public void _setText(String value, int idx);

	/**
	 * Format the value of the field into displayable text.
	 */
	public String format(Object value, String fieldType, int fieldLength, int fieldFraction);

	/**
	 * Parse the value of the field from displayable text.
	 */
	public Object parse(int fieldKind, String value, String fieldType, int fieldLength, int fieldFraction)
			throws IllegalArgumentException;
};
