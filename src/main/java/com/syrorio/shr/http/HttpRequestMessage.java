package com.syrorio.shr.http;

/**
 * The served request message (org.w3c.www.http) with the two setters this code calls in another
 * form: Expect and Accept-Language taken as arrays of values.
 */
public class HttpRequestMessage extends org.w3c.www.http.HttpRequestMessage
{
	/**
	 * Replaces any Expect values.
	 */
	public void setExpect(HttpExpect[] expect)
	{
		// Joined as "a, b"; an empty array sets an empty value, and a null expectation appends
		// "null".
		StringBuffer value = new StringBuffer();
		for (int i = 0; i < expect.length; i++)
			value.append(i > 0 ? ", " : "").append(expect[i].getExpectation());
		setExpect(value.toString());
	}

	/**
	 * Replaces any Accept-Language values.
	 */
	public void setAcceptLanguage(HttpAcceptLanguage[] languages)
	{
		StringBuffer value = new StringBuffer();
		for (int i = 0; i < languages.length; i++)
			value.append(i > 0 ? ", " : "").append(languages[i].getLanguage());
		// Written under the raw header name through setValue.
		setValue("Accept-Language", value.toString());
	}
}
