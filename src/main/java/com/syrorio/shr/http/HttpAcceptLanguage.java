package com.syrorio.shr.http;

/**
 * One value of the Accept-Language header, such as "en-US". The served
 * org.w3c.www.http.HttpAcceptLanguage fails in setLanguage on a new instance.
 */
public class HttpAcceptLanguage
{
	private String m_language = null;

	/**
	 * Stored as given; null or empty values are not checked.
	 */
	public void setLanguage(String language)
	{
		m_language = language;
	}

	public String getLanguage()
	{
		return m_language;
	}
}
