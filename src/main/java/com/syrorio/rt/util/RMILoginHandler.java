/*
 * Answers every login prompt with the username and password given at construction, ignoring the
 * title, message and prefill arguments, so no user interaction takes place.
 */
package com.syrorio.rt.util;

class RMILoginHandler implements AgiUserLogin
{
	private String  m_username, m_password;

	public RMILoginHandler(String username, String password)
	{
	  m_username = username;
	  m_password = password;
	}
	
	public AgoUserLoginInfo prompt( String title, String message, String prefillUserName, 
									boolean prefillPassword)
	{
	  return new AgoUserLoginInfo( m_username, m_password );
	}
	
	public String getUserName()
	{
	  return m_username;
	}
	
	public String getPassword()
	{
	  return m_password;
	}
}
