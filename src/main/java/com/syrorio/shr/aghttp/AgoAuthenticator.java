package com.syrorio.shr.aghttp;

import com.syrorio.rt.util.AgiUserLogin;
import com.syrorio.rt.util.AgoUserLoginInfo;
import org.w3c.tools.codec.Base64Decoder;
import org.w3c.tools.codec.Base64FormatException;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/** 
 * A utility class that wraps the Authenticator class to provide a method whereby
 * it's possible to pass in a specific username and server URL prior to authentication.
 */
public class AgoAuthenticator extends Authenticator 
{
	// Static variables that hold the values used when the Authenticator is run
	private static String username = null;
	/**
	 * All settings are static. The most recent prepareForPasswordAuthentication call governs every
	 * authentication in the process until the next call.
	 */
	private static boolean forceDialog = true;
	private static AgiUserLogin login = null;
	private static String server = null;
	private static boolean hasInit = false;

	/**
	 * Prepares this Authenticator object to create a PasswordAuthentication object
	 * that will satisfy a <code>401 Unauthorized</code> HTTP response by prompting
	 * for a username and password using a modal dialog, or returning supplied authentication
	 * parameters depending on the listed parameters.
	 * @param suggUname Username to use as an initial prompt when prompting for login
	 * information.
	 * @param force force a dialog prompt, even if Authorization header present; Set this value to
	 * <code>true</code> in the case that the Authorization header was invalid.
	 * @param login The <code>AgiUserLogin</code> implementation to use.
	 * @param authUrl  The URL of the resource we're authenticating to.
	 */
	protected static void prepareForPasswordAuthentication (	String suggUname, 
																   				boolean force, 
																   				AgiUserLogin login,
																   				String authUrl)
	{
		username = suggUname;
		forceDialog = force;
		AgoAuthenticator.login = login;
		server = authUrl;	
		// The default Authenticator is installed only once. Later calls just replace the static
		// values that this single instance reads.
		if (!hasInit)
		{
			setDefault(new AgoAuthenticator());
			hasInit = true;
		}
	}
	
	/**
	 * Obtain a username/password PasswordAuthentication for the requested protocol, host and port.
	 */
	protected PasswordAuthentication getPasswordAuthentication() 
	{
		// A null login means prepareForPasswordAuthentication was never called.
		if (login == null)
			throw new RuntimeException ("Unable to authenticate.  Please call prepareForPasswordAuthentication before attempting authentication.");

		// Prompt using the supplied login object
		AgoUserLoginInfo info = login.prompt (server, getRequestingPrompt(), username, forceDialog);
		// A null from the prompt is passed straight back, and Authenticator treats that as no
		// credentials.
		if (info == null)
			return (null);

		// If they supplied an encoded version, use it
		if (info.encoded != null)
		{
			// Use decoder to decode the string
			String decoded = null;
			try {
				// The encoded form is Base64 of "user:password". Decode failures become unchecked
				// exceptions that keep only the message.
				decoded = (new Base64Decoder (info.encoded)).processString();
			} catch (Base64FormatException e) {
				throw new RuntimeException (e.getMessage());
			}

			// Find the ':' char
			int indexOfColon = decoded.indexOf(':');
			if (indexOfColon == -1)
				throw new RuntimeException ("Unable to parse login information from decoded String " + decoded + ".  The username and password must be separated with a colon.");
			// Splits at the first colon only, so the password may contain colons. For example,
			// "user:pa:ss" gives "user" and "pa:ss".
			String username = decoded.substring(0, indexOfColon);
			String password = decoded.substring(indexOfColon+1);
			return (new PasswordAuthentication (username, password.toCharArray()));
		}
		else  {  // Encoded version was not supplied
			// Without an encoded form, the plain fields are used, and password must be non-null.
			return (new PasswordAuthentication 
				(info.username, info.password.toCharArray()));
		}
	}
}
