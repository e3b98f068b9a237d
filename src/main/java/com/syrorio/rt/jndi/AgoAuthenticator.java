package com.syrorio.rt.jndi;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * This class is used to pass down the username and password to javamail
 **/
public class AgoAuthenticator extends Authenticator
{

    private Properties m_props;

    public AgoAuthenticator()
    {
	m_props = null;
    }

    public AgoAuthenticator(Properties props)
    {
	m_props = props;
    }

    /**
     * Tries credentials from the most specific property key to the least specific, and needs both
     * user and password at a level before using it.
     */
    public PasswordAuthentication getPasswordAuthentication()
    {
	String userName = null;
	String password = null;

	//    if I don't have any props, return null PasswordAuthentication
	if (m_props == null) return null;

	//    try to get it using the host
	if (getRequestingSite() != null) {
	userName = (String)m_props.get("mail."+ getRequestingProtocol() + "." + getRequestingSite().getHostName() + ".user");
	password = (String)m_props.get("mail."+ getRequestingProtocol() + "." + getRequestingSite().getHostName() + ".password");
    
	if ((userName != null) && (password != null)) {
	    return new PasswordAuthentication(userName, password);
	}
	}

	//    try to get it using only the protocol
	userName = (String)m_props.get("mail."+ getRequestingProtocol().toString() + ".user");
	password = (String)m_props.get("mail."+ getRequestingProtocol().toString() + ".password");
    
	if ((userName != null) && (password != null)) {
	    return new PasswordAuthentication(userName, password);
	}

	//    try to get with nothing special
	userName = (String)m_props.get("mail.user");
	password = (String)m_props.get("mail.password");
    
	if ((userName != null) && (password != null)) {
	    return new PasswordAuthentication(userName, password);
	}

	//    if nothing, return null authentication
	return null;
    }

}
