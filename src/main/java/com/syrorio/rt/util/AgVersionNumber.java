package com.syrorio.rt.util;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Represents the version numbers used in various places in the API.
 */
public class AgVersionNumber
	implements Serializable
{
	/**
	 * return the string representation of the given AgVersionNumber
	 * @return the formatted version number in this form: major.minor
	 */
	public static String toString(AgVersionNumber ver)
	{
		// ver must be non-null.
		return ver.toString();
	}

	/**
	 * format a string into a valid AgVersionNumber
	 * @param s the string to format
	 * @return the new AgVersionNumber
	 * @exception NumberFormatException if the string is not formatted correctly
	 */
	public static AgVersionNumber valueOf(String s) throws NumberFormatException
	{
		// Requires exactly two dot-separated integers: "3.1" parses, while "3" and "3.1.2" throw.
		// StringTokenizer skips empty tokens, so "3..1" also parses as 3.1. Signs such as "-1.2"
		// pass through Integer.parseInt.
		StringTokenizer tokens = new StringTokenizer(s, ".");
		try
		{
			String token1 = tokens.nextToken();
			String token2 = tokens.nextToken();
			if (tokens.hasMoreTokens())
			{
				throw new NumberFormatException("Bad version number format: too many separators");
			}
			int major = Integer.parseInt(token1);
			int minor = Integer.parseInt(token2);
			return new AgVersionNumber(major, minor);
		}
		catch (NoSuchElementException e)
		{
			throw new NumberFormatException("Bad version number format: insufficient components");
		}
	}



	/**
	 * constructor
	 * @param maj major version number
	 * @param min minor version number
	 */
	public AgVersionNumber(int maj, int min)
	{
		m_major = maj;
		m_minor = min;
	}

	/**
	 * Constructor with a minor version number of zero.
	 * @param maj major version number
	 */
	public AgVersionNumber(int maj)
	{
		this(maj, 0);
	}

   /**
	* @see java.lang.Object#toString
	*/
	public String toString()
	{
		// For example, CUR_VALUE prints as "100.0".
		return new StringBuffer(Integer.toString(m_major)).append('.').append(Integer.toString(m_minor)).toString();
	}

   /**
	* @see java.lang.Object#equals
	*/
	public boolean equals(Object obj)
	{
		if (!(obj instanceof AgVersionNumber))
		{
			return false;
		}
		AgVersionNumber verobj		= (AgVersionNumber)obj;
		return (m_major == verobj.m_major && m_minor == verobj.m_minor);
	}

	/**
	 * @return the hashcode value
	 */
	public int hashCode()
	{
		// Computes 43*major + minor, so 1.2 gives 45. Different versions can collide, for example
		// 0.43 and 1.0, which equals tolerates. Large majors overflow and wrap.
		return (m_major*43) + m_minor;
	}

	/**
	 * @return boolean saying true if this version number is greater than the one given
	 */
	public boolean greaterThan(AgVersionNumber obj)
	{
		// Compares major first and minor only on a tie, so 2.0 is greater than 1.99.
		if ((m_major > obj.m_major) || (m_major == obj.m_major && m_minor > obj.m_minor))
		{
			return true;
		}
		return false;
	}

	/**
	 * @return boolean saying true if this version is greater than OR EQUALS the one given
	 */
	public boolean greaterOrEquals(AgVersionNumber obj)
	{
		if ((m_major > obj.m_major) || (m_major == obj.m_major && m_minor >= obj.m_minor))
		{
			return true;
		}
		return false;
	}

	/**
	 * Checks for compatibility between this version number and a given required version.
	 * Two version numbers are compatible if major version numbers are equal and this
	 * instance has a minor version number greater or equal to the required minor version number
	 * @param required the required minimum version number
	 * @return true if compatible, false if not
	 */
	public boolean isCompatibleRequest(AgVersionNumber required)
	{
		// Unlike greaterOrEquals, a higher major does not count: 2.0 is not compatible with a
		// requirement of 1.0.
		return (m_major == required.m_major && m_minor >= required.m_minor);
	}

	/**
	 * Return the "major" number
	 * @return the major version number
	 */
	public int getMajor()
	{
		return m_major;
	}

	/**
	 * Return the "minor" number
	 * @return the minor version number
	 */
	public int getMinor()
	{
		return m_minor;
	}


	/** minimum possible version number */
	static public final AgVersionNumber MIN_VALUE = new AgVersionNumber(0, 0);

	/** maximum possible version number */
	static public final AgVersionNumber MAX_VALUE = new AgVersionNumber(Integer.MAX_VALUE, Integer.MAX_VALUE);

	/** Current version number */
	static public final AgVersionNumber CUR_VALUE = new AgVersionNumber(100, 0);


	/** major version number */
	private int m_major;
	/** minor version number */
	private int m_minor;

}
