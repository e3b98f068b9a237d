package com.syrorio.rt.util;

/**
 * Thrown when metadata text, binary or XML input does not follow its format.
 */
public class MalformedMetaDataException extends Exception
{
	public MalformedMetaDataException()
	{
		super();
	}

	/**
	 * The parsers put the offending item in the message, e.g. an unknown name id.
	 */
	public MalformedMetaDataException(String s)
	{
		super(s);
	}
}
