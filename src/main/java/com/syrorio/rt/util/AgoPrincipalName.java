package com.syrorio.rt.util;

//=============================================================================
//
// CLASS:  AgoPrincipalName
//
//
//=============================================================================

public class AgoPrincipalName
{
	static public final	int
		USER_PRINCIPAL =				1,
		GROUP_PRINCIPAL =				2;

	static public final String
		SS_REALM			= "SSSW",
		NT_REALM			= "NT",
		LDAP_REALM			= "LDAP",
		NISPLUS_REALM		= "NISPLUS",
		CERT_REALM			= "CERT",
		SYS_REALM			= "SYS",
		POLITICALLY_INCORRECT_SS_REALM = "SS",
		CSIV2_DEFAULT_REALM = "default",
		CSIV2_CERTIFICATE_REALM = "certificate",
		ANONYMOUS_USER		= SYS_REALM+"\\\\Anonymous",
		WORLD_PRINCIPAL		= SYS_REALM+"\\\\World";

	static public final String
		DEFAULT_PARSE_STRING = "\\";

	String
		m_sName,
		m_sAuthority,
		m_sRealm;		// "SSSW","NT","<Auth>"

	// The one argument constructor is used to parse strings coming
	// from the User Interface.
	public AgoPrincipalName( String sName )
	{
        this(sName, DEFAULT_PARSE_STRING, false, null, null);
	}

	// The constructor which takes the Principal string and parse string are
	// used when extracting pieces of the AgoPrincipalName.  when extracting
	// from a display name, the realm should be null, this will allow the
	// constructor to parse out the realm from the principal string.  When
	// extracting from a  string off the wire, the realm should be provided.
	public AgoPrincipalName(String sName, String parseString,
				boolean autocorrect, String defaultAuthority,
				String defaultRealm)		// display: null; off the wire: not null
	{
		m_sName = m_sAuthority = m_sRealm = null;
		if ( sName != null && sName.length() > 0 )
		{
			if (autocorrect) {
				String
					pairChars = parseString + parseString;
				// With autocorrect on, a doubled separator anywhere in the name makes the pair the
				// separator, so "A\\B" splits on "\\".
				if (sName.indexOf(pairChars) != -1)
					parseString = pairChars;
			}

			int
				p2 = -1;
			int
				parseStringLen = parseString.length(); 
			int
				p1 = sName.indexOf(parseString);
			if ( p1 != -1 )				// must have one parseString
			{
				p2 = sName.indexOf ( parseString, p1+parseStringLen );
			}

			// Handle logic for using defaults
    		if (defaultRealm != null && defaultRealm.equalsIgnoreCase("<none>")) {
    			defaultRealm = null; // clear the default realm
    		}
    		if (defaultAuthority != null && defaultAuthority.equalsIgnoreCase("<none>")) {
    			defaultAuthority = null; // clear the default authority
    		}

			// With no separator the name is used unchanged, in the default realm or else SSSW.
			if ( p1 == -1 )				// case 1, no parseString
			{
				m_sRealm = defaultRealm == null ? SS_REALM : defaultRealm;
				m_sAuthority = defaultAuthority == null ? "" : defaultAuthority;
				m_sName = sName;
			}
			else if ( p2 == -1 )			// case 2, one parseString
			{
				m_sRealm = defaultRealm == null ? NT_REALM : defaultRealm;
				m_sAuthority = sName.substring(0,p1);
				m_sName = sName.substring(p1+parseStringLen);
			}
			else							// case 3, two parseStrings
			{
				// Two separators mean "realm\authority\name"; any later separators stay in the
				// name.
				m_sRealm = sName.substring(0,p1);
				m_sAuthority = sName.substring (p1+parseStringLen,p2);
				m_sName = sName.substring ( p2+parseStringLen );
			}
		// Empty input skips normalize, so the name, authority and realm all stay null.
		normalize();
		}
	}

	// This constructor is used when we know all of the relevant strings.
	public AgoPrincipalName(String name, String authority,
				String realm, boolean autoUpperNT )
	{
		// autoUpperNT is not used; the realm is passed as the default and the name is parsed with
		// "\".
		this ( name, DEFAULT_PARSE_STRING, false, authority ,realm);

	}

	public AgoPrincipalName(String name, String authority, String realm)
	{
		m_sName = name;
		m_sAuthority = authority;
		m_sRealm = realm;
		normalize();
	}

	// A two argument constructor is used to default the principal to NT.
	public AgoPrincipalName ( String name, String authority )
	{
		this ( name, authority, NT_REALM);
	}

	private void normalize()
	{
		// The only way we assume no principal is if there is none.
		if (( m_sName != null ) && (m_sName.length() == 0))
			m_sName = null;

		// null or empty authorities become ""
		if ( m_sAuthority == null || m_sAuthority.length() == 0 )
		{
			// An empty authority together with an empty realm means SSSW, so the NT default below
			// applies only when an authority is given.
			m_sAuthority = "";
			// and "SSSW" for empty or null realms.
			if ( m_sRealm == null || m_sRealm.length() == 0 )
				m_sRealm = SS_REALM;

		}
		// Null or zero length realm becomes "NT"
		if ( m_sRealm == null || m_sRealm.length() == 0 )
		{
			m_sRealm = NT_REALM;
		}
		else
			m_sRealm = m_sRealm.toUpperCase();

		// The legacy "SS" realm name is mapped to "SSSW".
		if ( m_sRealm.equals ( POLITICALLY_INCORRECT_SS_REALM) )
				m_sRealm = SS_REALM;

		// There is no authority with some realms.
		if (( m_sRealm.equals ( SS_REALM )) ||
			( m_sRealm.equals ( CERT_REALM )))
		{
			m_sAuthority = "";
		}

		// Known realm names must match what we allow.
		if ( !m_sRealm.equals (SS_REALM) &&
			!m_sRealm.equals (NT_REALM) &&
			!m_sRealm.equals (LDAP_REALM) &&
			!m_sRealm.equals (NISPLUS_REALM) &&
			!m_sRealm.equals (CERT_REALM) &&
			!m_sRealm.equals (SYS_REALM) )
		{
			// An unknown realm leaves the principal invalid, because isValid checks only the name.
			m_sName = null;
		}
	}

	public String getName() { return m_sName; }
	public String getAuthority()	{ return m_sAuthority; }
	public String getRealm()		{ return m_sRealm; }

	public boolean inSSRealm()		{ return (m_sRealm.equalsIgnoreCase(SS_REALM)); }
	public boolean inNTRealm()		{ return (m_sRealm.equalsIgnoreCase(NT_REALM)); }
	public boolean inLDAPRealm()	{ return (m_sRealm.equalsIgnoreCase(LDAP_REALM)); }
	public boolean inNisPlusRealm()	{ return (m_sRealm.equalsIgnoreCase(NISPLUS_REALM)); }
	public boolean inCertRealm()	{ return (m_sRealm.equalsIgnoreCase(CERT_REALM)); }
	public boolean inANONRealm()	{ return getFullyQualifiedNameString().equalsIgnoreCase(ANONYMOUS_USER); }
	public boolean inSYSRealm()		{ return (m_sRealm.equalsIgnoreCase(SYS_REALM)); }

	public boolean isAnonymous()	{ return getFullyQualifiedNameString().equalsIgnoreCase(ANONYMOUS_USER); }
	public boolean isWorldPrincipal()	{ return getFullyQualifiedNameString().equalsIgnoreCase(WORLD_PRINCIPAL); }

	public boolean isValid() {return m_sName != null; }
	public String toString()	{ return getQualifiedNameString(); }

	public String getQualifiedNameString()
	{
		return getQualifiedNameString("\\");
	}

	public String getQualifiedNameString(String parseString)
	{
		if ( isValid() ) // worry about validity in caller
		{
			if (m_sRealm.equalsIgnoreCase(SS_REALM)) {
				return new String (m_sName);
			}
			if (m_sRealm.equalsIgnoreCase(NT_REALM)) {
				// NT names print as "authority\name", without the realm.
				return new String (m_sAuthority+parseString+m_sName);
			}
			if (m_sRealm.equalsIgnoreCase(LDAP_REALM) ||
				m_sRealm.equalsIgnoreCase(NISPLUS_REALM) ||
				m_sRealm.equalsIgnoreCase(CERT_REALM) ||
				m_sRealm.equalsIgnoreCase(SYS_REALM)) {
				return new String(m_sRealm+parseString+m_sAuthority+parseString+m_sName);
			}
		}
		return null;
	}

	public String getFullyQualifiedNameString()
	{
		return getFullyQualifiedNameString("\\");
	}

	public String getFullyQualifiedNameString(String parseString)
	{
		if ( isValid() ) // worry about validity in caller
		{
			return new String (m_sRealm+parseString+m_sAuthority+parseString+m_sName);
		}
		return null;
	}

	public String getQualifiedAuthority()
	{
		if ( isValid() ) // worry about validity in caller (getAuthority never null)
		{
			return new String (m_sAuthority);
		}
		return null;
	}
	public static AgoPrincipalName authorityToUpper(AgoPrincipalName v)
	{
		if ( v == null ) {
			return null;
		}
		return new AgoPrincipalName(v.getName(),v.getAuthority().toUpperCase(),v.getRealm());
	}

	public boolean equals(Object v)
	{
		// Invalid principals never compare equal, not even to themselves; hashCode ignores case
		// to match.
		if (v == null || !(v instanceof AgoPrincipalName))
			return false;
		if (!isValid() || !((AgoPrincipalName) v).isValid())
			return false;
		return (m_sName.equalsIgnoreCase(((AgoPrincipalName) v).getName()) &&
				m_sAuthority.equalsIgnoreCase(((AgoPrincipalName) v).getAuthority()) &&
				m_sRealm.equalsIgnoreCase(((AgoPrincipalName) v).getRealm()));
	}

	public int hashCode()
	{
		return (caseFreeHash(m_sName) * 31 + caseFreeHash(m_sAuthority)) * 31 + caseFreeHash(m_sRealm);
	}

	private static int caseFreeHash(String s)
	{
		int h = 0;
		if (s != null)
			for (int i = 0; i < s.length(); i++)
				h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		return h;
	}
}
