package com.syrorio.shr.http;

/**
 * One value of the Expect header, such as "100-continue".
 */
public class HttpExpect
{
	private String m_expectation = null;

	/**
	 * Stored as given; HttpRequestMessage joins these with commas.
	 */
	public void setExpectation(String expectation)
	{
		m_expectation = expectation;
	}

	public String getExpectation()
	{
		return m_expectation;
	}
}
