package com.syrorio.rt.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Utility class that lets a client access the user information from a server.
 * The user information is requested from the server through its URL.
 */

public class AgoHTTPUser implements AgiUser
{
    /**
     * The default action to use for invoker.exe.  This value is picked up out of the inis
     * with the property name <code>com.syrorio.srv.ambry.Location.Invoker</code>.
     */
    private static final String g_invoker = AGC.getStringFromIni(
        "com.syrorio.srv.ambry.Location.Invoker", "SilverStream/Invoker");

    /**
     * The action to use for invoker.exe to request the logged in user name. This value 
     * is picked up out of the inis with the property name 
     * <code>com.syrorio.srv.ambry.HTTP.GetLoggedInUserName</code>.
     */
    private static final String g_getLoggedInUserName = AGC.getStringFromIni(
        "com.syrorio.srv.ambry.HTTP.GetLoggedInUserName", "getloggedinusername");

    /**
     * The action to use for invoker.exe to request the logged in user groups. This value is picked up
     * out of the inis with the property name <code>com.syrorio.srv.ambry.HTTP.GetLoggedInUserGroups</code>.
     */
    private static final String g_getLoggedInUserGroups = AGC.getStringFromIni(
        "com.syrorio.srv.ambry.HTTP.GetLoggedInUserGroups", "getloggedinusergroups");

    /**
     * The server URL for this user.
     */
    private URL m_url;

    /**
     * Creates a user that can be used to communicate with an Ambrosia web server.
     * 
     * @param strXmlUrl
     *            The Ambrosia server URL.
     * @throws AgoException
     *             The URL is malformed.
     */
    public AgoHTTPUser(String strXmlUrl) throws AgoException
    {
        try
        {
            // The given URL is reduced to its server URL, so queries go to the server root and not
            // to the page given.
            m_url = AgoURLHelper.getServerURL(AgoURLHelper.createAgHttpURL(strXmlUrl));
        }
        catch (MalformedURLException e)
        {
            throw new AgoUnrecoverableSystemException(e, UtilStrings.getString(UtilStrings.ERR_BAD_URL));
        }
    }

    /**
     * Creates a user that can be used to communicate with an Ambrosia web server when you already have a valid XML URL. This
     * is useful for handlers to ask for information from the server they are running on if you got the URL from an
     * AgHTTPRequest in the AgoServerHandler method.
     * 
     * @param url
     *            An Ambry XML URL complete from the host forward.
     */
    public AgoHTTPUser(URL url) {
        m_url = url;
    }

    /**
     * Compares the String value of this HTTP user to the other object.
     * 
     * @param obj
     *            The object to compare with.
     * @return True if the object when turned into a string matches this object.
     */
    public boolean equals(Object obj) {
        // Every equals call makes two server requests. A null obj throws NullPointerException.
        return obj.toString().equals(toString());
    }

    /**
     * Gets the user name for the logged in user.
     * 
     * @return The name of the logged in user or "Anonymous" if there is no user.
     */
    public String toString() 
    {
        try 
        {
            URL cmd = AGC.buildRelativeUrl(m_url,
                new StringBuffer(AgoHTTPUser.g_invoker).
                    append("?action=").append(AgoHTTPUser.g_getLoggedInUserName).toString());
            
            // Only the first line of the response is used as the name.
            return AgoURLHelper.getStringsFromURL(cmd, 1)[0];
        }
        catch (Exception e)
        {
            // Any failure, including a network error, yields "Anonymous", so an unreachable server
            // looks like an anonymous user.
            return "Anonymous";
        }
    }

    /**
     * Obtains a hash code for this object.
     * 
     * @return The hash code for this object.
     */
    public int hashCode() {
        // The hash code can change if the logged-in user changes or the server becomes
        // unreachable. Instances used as map keys can then be lost.
        return toString().hashCode();
    }

    /**
     * Returns the name of this user.
     * 
     * @return The logged in user name.
     */
    public String getName() 
    {
        return toString();
    }

    /**
     * Returns an Enumeration of the groups the logged in user belongs to.
     * 
     * @return A list of groups, or null if they cannot be obtained.
     */
    public Enumeration enumerateGroups() 
    {
        try 
        {
            // get the groups for this user directly from the server
            URL cmd = AGC.buildRelativeUrl(m_url, 
                new StringBuffer(AgoHTTPUser.g_invoker).
                    append("?action=").append(AgoHTTPUser.g_getLoggedInUserGroups).toString());
            AgMetaData xmlgroups = new AgMetaData();
            MetaDataParser.fromURL(cmd, xmlgroups);

            // parse the XML into a vector of group names
            Vector names = new Vector();
            // Each child node of the response becomes one group, named by its "Name" value.
            for (AgMetaData groupNode = xmlgroups.getFirstChild(); groupNode != null; groupNode = groupNode.getNextMetaData()) 
            {
                names.addElement(groupNode.getStringValue("Name"));
            }
            return names.elements();
        }
        catch (Exception e) 
        {
        }
        // Null means the request or the parse failed. An empty Enumeration means the user has no
        // groups.
        return null;
    }
}
