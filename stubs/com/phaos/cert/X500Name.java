/*
 * Stand-in for the Phaos toolkit's X.500 distinguished name (an outside product that no
 * registry serves). It reads the attributes of a JDK X500Principal. An attribute getter gives
 * the first value of that attribute as the name is written, or null when the name has none.
 * getName() is the common name, as AgX509 prints it after "CN="; toString() is the whole name
 * in RFC 2253 form.
 */
package com.phaos.cert;

import java.security.Principal;
import java.util.Collections;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

public class X500Name implements Principal
{
	private static final String EMAIL_OID = "1.2.840.113549.1.9.1";

	private final String m_dn;

	public X500Name(X500Principal principal)
	{
		m_dn = principal.getName(X500Principal.RFC2253, Collections.singletonMap(EMAIL_OID, "EMAILADDRESS"));
	}

	public String getName()
	{
		return get("CN");
	}

	public String getCommonName()
	{
		return get("CN");
	}

	public String getCountryName()
	{
		return get("C");
	}

	public String getStateName()
	{
		return get("ST");
	}

	public String getLocalityName()
	{
		return get("L");
	}

	public String getOrganizationName()
	{
		return get("O");
	}

	public String getOrgUnitName()
	{
		return get("OU");
	}

	public String getEmail()
	{
		return get("EMAILADDRESS");
	}

	private String get(String type)
	{
		try
		{
			List<Rdn> rdns = new LdapName(m_dn).getRdns();
			for (int i = rdns.size() - 1; i >= 0; i--)  // LdapName lists the last written RDN first
			{
				javax.naming.directory.Attribute a = rdns.get(i).toAttributes().get(type);
				if (a != null)
					return String.valueOf(a.get());
			}
			return null;
		}
		catch (javax.naming.NamingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String toString()
	{
		return m_dn;
	}
}
