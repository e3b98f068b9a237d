package com.syrorio.shr.resourceloader;

import java.net.URL;

/**
 * A named resource held in memory.
 */
public class RetrieverResource
{
	private String m_name;
	// Where the contents came from; null when they were given directly
	private URL m_source;
	private byte[] m_contents;

	/**
	 * The array is kept, not copied; getContents returns the same array.
	 */
	public RetrieverResource(String name, URL source, byte[] contents)
	{
		m_name = name;
		m_source = source;
		m_contents = contents;
	}

	public String getName()
	{
		return m_name;
	}

	public byte[] getContents()
	{
		return m_contents;
	}
}
