/*
 * Checks that AgoAuthenticator, installed as the javax.mail Session authenticator, picks
 * credentials from the given properties by how specific the key is: a host-and-protocol key first,
 * then a protocol key, then the generic mail.user and mail.password pair.
 */
package com.syrorio.rt.jndi;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.Properties;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import org.junit.Test;

public class AgoAuthenticatorTest
{
	@Test
	public void credentialsAreTakenForTheHostThenTheProtocolThenAnyMail() throws Exception
	{
		Properties p = new Properties();
		p.put("mail.smtp.mailhost.user", "hostuser");
		p.put("mail.smtp.mailhost.password", "hostpw");
		p.put("mail.smtp.user", "smtpuser");
		p.put("mail.smtp.password", "smtppw");
		p.put("mail.user", "anyuser");
		p.put("mail.password", "anypw");
		Session session = Session.getInstance(p, new AgoAuthenticator(p));
		// getByAddress attaches the host name without a DNS lookup, so the name mailhost is what
		// gets matched against the mail.smtp.mailhost keys.
		InetAddress mailhost = InetAddress.getByAddress("mailhost", new byte[] { 127, 0, 0, 1 });
		InetAddress other = InetAddress.getByAddress("other", new byte[] { 127, 0, 0, 2 });

		PasswordAuthentication pa = session.requestPasswordAuthentication(mailhost, 25, "smtp", null, null);
		assertEquals("hostuser", pa.getUserName());
		assertEquals("hostpw", pa.getPassword());
		// Another host on the same protocol skips the host keys and falls to mail.smtp. IMAP has
		// no keys of its own here, so the generic user answers.
		assertEquals("smtpuser", session.requestPasswordAuthentication(other, 25, "smtp", null, null).getUserName());
		assertEquals("anyuser", session.requestPasswordAuthentication(other, 143, "imap", null, null).getUserName());
	}
}
