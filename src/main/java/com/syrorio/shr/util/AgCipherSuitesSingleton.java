/*
 * Maps SSL/TLS ciphersuite names to 16-bit IDs and descriptions through one eagerly built lookup
 * table, and keeps fixed ID lists (default, anonymous, integrity-only, RSA, DSA, CORBA) as static
 * arrays. Name and ID lookups are linear scans of that table that skip empty slots.
 * buildCipherSuiteIDs and ConfigurationFile both resolve names through translateCipherSuiteID,
 * which throws on an unknown name. ConfigurationFile reads a properties file whose keys are
 * ciphersuite names and whose values are priorities, turns them into an ID array ordered from
 * highest to lowest priority, and derives SSL 3.0, TLS 1.0 and NTLM switches from three marker
 * keys. The supported list is assembled once in a static block from the default, anonymous and
 * integrity-only lists.
 */
package com.syrorio.shr.util;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Singleton registry of known ciphersuites.
 */
public class AgCipherSuitesSingleton {
	/**
	 * Reference to the singleton's object.
	 */
	private static final AgCipherSuitesSingleton m_cipherSuiteSingleton =
		new AgCipherSuitesSingleton();

	/**
	 * The table is indexed by slot, not by ID: slot 7 holds ID 8 and slot 23 holds 0x2F. Only
	 * slots 1 to 35 are filled, and slot 0 and slots 36 to 43 stay null, so every scan checks for
	 * null before reading an entry.
	 */
	private final CipherSuiteEntry[] CIPHER_SUITES = new CipherSuiteEntry[44];

	/**
	 * Return a reference to the AgCipherSuitesSingleton singleton.
	 *
	 * @return reference to the AgCipherSuitesSingleton singleton.
	 */
	public static AgCipherSuitesSingleton getCipherSuitesSingleton() {
		// The instance is created during class initialization, which the JVM performs once, so all
		// callers share one table without locking. Static initializers run in textual order, so
		// the static arrays declared further down are still null while the constructor runs, and
		// the constructor must not read them.
		return(m_cipherSuiteSingleton);
	}

	/**
	 * Default constructor.
	 */
	private AgCipherSuitesSingleton() {

		final int ident0 = 0;

		CIPHER_SUITES[ident0] = null;
		CIPHER_SUITES[1] =
			new CipherSuiteEntry((short)1, "SSL_RSA_WITH_NULL_MD5", "RSA Key Exchange," +
								 " NULL Cipher, Message Digest 5 (no encryption)");
		CIPHER_SUITES[2] =
			new CipherSuiteEntry((short)2, "SSL_RSA_WITH_NULL_SHA", "RSA Key Exchange," +
								 " NULL Cipher, Secure Hash Algorithm - (no encryption)");
		CIPHER_SUITES[3] =
			new CipherSuiteEntry((short)3, "SSL_RSA_EXPORT_WITH_RC4_40_MD5", "RSA Export Key" +
								 " Exchange (512 bit), RC4 Encryption, Message Digest 5 - (40" +
								 " bit encryption)");
		CIPHER_SUITES[4] =
			new CipherSuiteEntry((short)4, "SSL_RSA_WITH_RC4_128_MD5", "RSA Key Exchange," +
								 " RC4 Encryption, Message Digest 5 - (128 bit encryption)");
		CIPHER_SUITES[5] =
			new CipherSuiteEntry((short)5, "SSL_RSA_WITH_RC4_128_SHA", "RSA Key Exchange," +
								 " RC4 Encryption, Secure Hash Algorithm - (128 bit encryption)");
		// An entry with an empty description makes getCipherSuiteDesc return "", the same result
		// as an unknown ID.
		CIPHER_SUITES[6] =
			new CipherSuiteEntry((short)6, "SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5", "");

		// Slots 7 and 8 share ID 8. ID lookups stop at the lower slot, so getCipherSuiteName(8)
		// yields the name stored in slot 7, while a name lookup resolves either spelling to 8.
		CIPHER_SUITES[7] =
			new CipherSuiteEntry((short)8, "SSL_RSA_EXPORT_WITH_DES_40_CBC_SHA", "RSA Export" +
								 " Key Exchange (512 bit), Data Encryption Standard with" +
								 " Cipher Block Chaining, Secure Hash Algorithm - (40 bit" +
								 " encryption)");
		CIPHER_SUITES[8] =
			new CipherSuiteEntry((short)8, "SSL_RSA_EXPORT_WITH_DES40_CBC_SHA", "RSA Export" +
								 " Key Exchange (512 bit), Data Encryption Standard with Cipher" +
								 " Block Chaining, Secure Hash Algorithm - (40 bit encryption)");
		CIPHER_SUITES[9] =
			new CipherSuiteEntry((short)9, "SSL_RSA_WITH_DES_CBC_SHA", "RSA Key Exchange," +
								 " Data Encryption Standard with Cipher Block Chaining, Secure" +
								 " Hash Algorithm - (56 bit encryption)");
		CIPHER_SUITES[10] =
			new CipherSuiteEntry((short)10, "SSL_RSA_WITH_3DES_EDE_CBC_SHA", "RSA Key Exchange," +
								 " Triple Data Encryption Standard (Encrypt-Decrpt-Encrypt)" +
								 " with Cipher Block Chaining, Secure Hash Algorithm - (168" +
								 " bit encryption)");
		CIPHER_SUITES[11] =
			new CipherSuiteEntry((short)0x0011, "SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA",
								 "Ephemeral Diffie Hellman Export Key Exchange (512 bit) with" +
								 " DSS, Data Encryption Standard with Cipher Block Chaining," +
								 " Secure Hash Alogorithm - (40 bit encryption)");
		CIPHER_SUITES[12] =
			new CipherSuiteEntry((short)0x12, "SSL_DHE_DSS_WITH_DES_CBC_SHA",
								 "Ephemeral Diffie Hellman Key Exchange with DSS, Data" +
								 " Encryption Standard with Cipher Block Chaining, Secure" +
								 " Hash Algorithm - (56 bit encryption)");
		CIPHER_SUITES[13] =
			new CipherSuiteEntry((short)0x13, "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA",
								 "Ephemeral Diffie Hellman Key Exchange with DSS, Triple Data" +
								 " Encryption Standard (Encrypt-Decrpt-Encrypt) with Cipher" +
								 " Block Chaining, Secure Hash Algorithm - (168 bit encryption)");
		CIPHER_SUITES[14] =
			new CipherSuiteEntry((short)0x14, "SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA",
								 "Ephemeral Diffie Hellman Key Exchange with RSA (Export DH -" +
								 " 512 bit), Data Encryption Standard with Cipher Block" +
								 " Chaining, Secure Hash Algorithm - (40 bit encryption)");
		CIPHER_SUITES[15] =
			new CipherSuiteEntry((short)0x15, "SSL_DHE_RSA_WITH_DES_CBC_SHA",
								 "Ephemeral Diffie Hellman Key Exchange with RSA, Data" +
								 " Encryption Standard with Cipher Block Chaining, Secure" +
								 " Hash Algorithm - (56 bit encryption)");
		CIPHER_SUITES[16] =
			new CipherSuiteEntry((short)0x16, "SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA",
								 "Ephemeral Diffie Hellman Key Exchange with RSA, Triple Data" +
								 " Encryption Standard (Encrypt-Decrpt-Encrypt) with Cipher" +
								 " Block Chaining, Secure Hash Algorithm - (168 bit encryption)");
		CIPHER_SUITES[17] =
			new CipherSuiteEntry((short)0x17, "SSL_DH_anon_EXPORT_WITH_RC4_40_MD5",
								 "Anonymous Diffie Hellman Export Key Exchange (512 bit)," +
								 " RC4 Encryption, Message Digest 5 - (40 bit encryption)");
		CIPHER_SUITES[18] =
			new CipherSuiteEntry((short)0x18, "SSL_DH_anon_WITH_RC4_128_MD5",
								 "Anonymous Diffie Hellman Key Exchange, RC4 Encryption," +
								 " Message Digest 5 - (128 bit encryption)");
		CIPHER_SUITES[19] =
			new CipherSuiteEntry((short)0x19, "SSL_DH_anon_EXPORT_WITH_DES_40_CBC_SHA",
								 "Anonymous Diffie Hellman Export Key Exchange (512 bit)," +
								 " Data Encryption Standard with Cipher Block Chaining," +
								 " Secure Hash Algorithm - (40 bit encryption)");
		// Slots 19 and 20 also share ID 0x19, so both names translate to the same ID and ID
		// lookups return the name in slot 19.
		CIPHER_SUITES[20] =
			new CipherSuiteEntry((short)0x19, "SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA",
								 "Anonymous Diffie Hellman Export Key Exchange (512 bit)," +
								 " Data Encryption Standard with Cipher Block Chaining," +
								 " Secure Hash Algorithm - (40 bit encryption)");
		CIPHER_SUITES[21] =
			new CipherSuiteEntry((short)0x1A, "SSL_DH_anon_WITH_DES_CBC_SHA",
								 "Anonymous Diffie Hellman Key Exchange, Data Encryption" +
								 " Standard with Cipher Block Chaining, Secure Hash Algorithm" +
								 " - (56 bit encryption)");
		CIPHER_SUITES[22] =
			new CipherSuiteEntry((short)0x1B, "SSL_DH_anon_WITH_3DES_EDE_CBC_SHA",
								 "Anonymous Diffie Hellman Key Exchange, Triple Data Encryption" +
								 " Standard (Encrypt-Decrpt-Encrypt) with Cipher Block" +
								 " Chaining, Secure Hash Algorithm - (168 bit encryption)");
		CIPHER_SUITES[23] =
			new CipherSuiteEntry((short)0x2F, "TLS_RSA_WITH_AES_128_CBC_SHA", "");
		CIPHER_SUITES[24] =
			new CipherSuiteEntry((short)0x32, "TLS_DHE_DSS_WITH_AES_128_CBC_SHA", "");
		CIPHER_SUITES[25] =
			new CipherSuiteEntry((short)0x33, "TLS_DHE_RSA_WITH_AES_128_CBC_SHA", "");
		CIPHER_SUITES[26] =
			new CipherSuiteEntry((short)0x34, "TLS_DH_anon_WITH_AES_128_CBC_SHA", "");
		CIPHER_SUITES[27] =
			new CipherSuiteEntry((short)0x35, "TLS_RSA_WITH_AES_256_CBC_SHA", "");
		CIPHER_SUITES[28] =
			new CipherSuiteEntry((short)0x38, "TLS_DHE_DSS_WITH_AES_256_CBC_SHA", "");
		CIPHER_SUITES[29] =
			new CipherSuiteEntry((short)0x39, "TLS_DHE_RSA_WITH_AES_256_CBC_SHA", "");
		CIPHER_SUITES[30] =
			new CipherSuiteEntry((short)0x3A, "TLS_DH_anon_WITH_AES_256_CBC_SHA", "");
		CIPHER_SUITES[31] =
			new CipherSuiteEntry((short)0x62, "TLS_RSA_EXPORT1024_WITH_DES_CBC_SHA", "");
		CIPHER_SUITES[32] =
			new CipherSuiteEntry((short)0x63, "TLS_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA", "");
		CIPHER_SUITES[33] =
			new CipherSuiteEntry((short)0x64, "TLS_RSA_EXPORT1024_WITH_RC4_56_SHA", "");
		CIPHER_SUITES[34] =
			new CipherSuiteEntry((short)0x65, "TLS_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA", "");
		CIPHER_SUITES[35] =
			new CipherSuiteEntry((short)0x66, "TLS_DHE_DSS_WITH_RC4_128_SHA", "");
	}

	/**
	 * Translate ciphersuite name to CORBA Ciphersuite ID
	 */
	public int[] buildCipherSuiteIDs(String[] cs) {

		// A null array yields null rather than an empty array.
		if (null == cs) {
			return null;
		}

		final int len = cs.length;

		int[] ret = new int[len];

		for (int i = 0; i < len; i++) {
			// An unknown name throws IllegalArgumentException from translateCipherSuiteID, so one
			// bad entry fails the whole call. Matching ignores case, and the short ID widens to
			// int.
			ret[i] = translateCipherSuiteID(cs[i]);
		}

		return ret;
	}

	public boolean validCipherSuite(String name) {

		final int len = CIPHER_SUITES.length;

		for (int i = 0; i < len; i++) {

			CipherSuiteEntry cse = CIPHER_SUITES[i];

			// equalsIgnoreCase returns false for a null argument, so a null name yields false
			// rather than an exception.
			if ((null != cse) && cse.m_name.equalsIgnoreCase(name)) {
				return(true);
			}
		}

		return(false);
	}

	public String getCipherSuiteName(int id) {

		final int len = CIPHER_SUITES.length;

		for (int i = 0; i < len; i++) {

			CipherSuiteEntry cse = CIPHER_SUITES[i];

			if ((null != cse) && (cse.m_id == id)) {
				return(cse.m_name);
			}
		}

		// "" comes back for any ID that no slot holds, for example 7.
		return("");
	}

	public String getCipherSuiteDesc(int id) {

		final int len = CIPHER_SUITES.length;

		for (int i = 0; i < len; i++) {

			CipherSuiteEntry cse = CIPHER_SUITES[i];

			if ((null != cse) && (cse.m_id == id)) {
				return(cse.m_desc);
			}
		}

		return("");
	}

	/**
	 * Used by buildCipherSuiteIDs and by ConfigurationFile's constructor, which can call this
	 * private method because it is nested in the same class. Returns the ID of the lowest slot
	 * whose name matches, ignoring case.
	 */
	private short translateCipherSuiteID(String name) {

		final int len = CIPHER_SUITES.length;

		for (int i = 0; i < len; i++) {

			CipherSuiteEntry cse = CIPHER_SUITES[i];

			if ((null != cse) && cse.m_name.equalsIgnoreCase(name)) {
				return(cse.m_id);
			}
		}

		throw(new IllegalArgumentException("Unknown ciphersuite name: " +
										   name));
	}

	/**
	 * Get all ciphersuite available in CORBA.
	 */
	public static short[] getCORBACipherSuites() {
		// Returns the same 33-element array as getSupportedCS, not a separate list.
		return getSupportedCS();
	}

	/**
	 * Get CORBA ciphersuite IDs based on indexes into gCORBAcipherSuites.
	 */
	public static int[] getCORBACipherSuites(int[] cs) {

		if (null == cs) {
			return null;
		}

		int len = cs.length;

		int[] ret = new int[len];

		for (int i = 0; i < len; i++) {
			// Each element of cs is an index into gCORBAcipherSuites, not an ID: {0, 2} gives
			// {0x03, 0x05}. Any index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
			ret[i] = gCORBAcipherSuites[cs[i]];
		}

		return ret;
	}

	/**
	 * Read ciphersuite configuration file.
	 */
	public static ConfigurationFile getConfig(URL cfgFileURL) throws Exception {
		// Each call builds a new ConfigurationFile, so the URL is opened and parsed again every
		// time.
		return new ConfigurationFile(cfgFileURL);
	}

	// List of defined ciphersuite IDs for CORBA access only.
	public static final short[] gCORBAcipherSuites = {
		0x03, 0x04, 0x05, 0x08, 0x09
	};

	/**
	 * A list of default ciphersuite IDs.
	 */
	private final static short[] DEFAULTCS = {
		0x35, 0x39, 0x38, 0x2F, 0x33, 0x32, 0x0A, 0x16, 0x13, 0x04,
		0x05, 0x66, 0x62, 0x64, 0x63, 0x65, 0x09, 0x15, 0x12, 0x03,
		0x06, 0x08, 0x14, 0x11
	};

	/**
	 * A list of anonymous ciphersuite IDs.
	 */
	private final static short[] ANONYCS = {
		0x3A, 0x34, 0x1B, 0x18, 0x1A, 0x17, 0x19
	};

	/**
	 * A list of ciphersuite IDs for integrity check without encyption.
	 */
	private final static short[] INTEGRITYCS = {
		0x01, 0x02
	};

	/**
	 * A list of supported ciphersuite IDs.
	 */
	private final static short[] SUPPORTEDCS;

	/**
	 * A list of rsa-based ciphersuite IDs.
	 */
	private final static short[] RSACS = {
		0x35, 0x39, 0x2F, 0x33, 0x0A, 0x16, 0x04, 0x05, 0x62, 0x64,
		0x09, 0x15, 0x03, 0x06, 0x08, 0x14, 0x3A, 0x34, 0x1B, 0x18,
		0x1A, 0x17, 0x19, 0x01, 0x02
	};

	/**
	 * A list of dsa-based ciphersuite IDs.
	 */
	private final static short[] DSACS = {
		0x38, 0x32, 0x13, 0x66, 0x63, 0x65, 0x12, 0x11, 0x3A, 0x34,
		0x1B, 0x18, 0x1A, 0x17, 0x19
	};

	public static final String CIPHERSUITESCLIENT = "ciphersuitesclient.props";
	public static final String CIPHERSUITESSERVER = "ciphersuites.props";

	static {
		// This static block follows the DEFAULTCS, ANONYCS and INTEGRITYCS declarations, so they
		// are already filled when it runs. The length is 24 + 7 + 2 = 33: defaults fill positions
		// 0 to 23, anonymous IDs start at 24 and integrity-only IDs start at 31.
		SUPPORTEDCS =
			new short[DEFAULTCS.length + ANONYCS.length + INTEGRITYCS.length];
		System.arraycopy(DEFAULTCS, 0, SUPPORTEDCS, 0, DEFAULTCS.length);
		System.arraycopy(ANONYCS, 0, SUPPORTEDCS, DEFAULTCS.length,
						 ANONYCS.length);
		System.arraycopy(INTEGRITYCS, 0, SUPPORTEDCS,
						 DEFAULTCS.length + ANONYCS.length,
						 INTEGRITYCS.length);
	}

	/**
	 * Get default ciphersuite IDs
	 */
	public static short[] getDefaultCS() {
		// Returns the internal array, not a copy.
		return DEFAULTCS;
	}

	/**
	 * Get supported ciphersuite IDs
	 */
	public static short[] getSupportedCS() {
		// Returns the internal array, not a copy.
		return SUPPORTEDCS;
	}

	/**
	 * This is a linear membership test. RSACS also lists the anonymous and integrity-only IDs, so
	 * isRSA(0x3A) and isDSA(0x3A) are both true.
	 */
	public static boolean isRSA(short cs) {
		for (int i = 0; i < RSACS.length; i++) {
			if (RSACS[i] == cs) {
				return true;
			}
		}
		return false;
	}

	/**
	 * DSACS holds the DSS suites plus the seven anonymous IDs, so the integrity-only IDs 0x01 and
	 * 0x02 return false here.
	 */
	public static boolean isDSA(short cs) {
		for (int i = 0; i < DSACS.length; i++) {
			if (DSACS[i] == cs) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ConfigurationFile: reads ciphersuite configuration file.
	 */
	public static class ConfigurationFile {
		/**
		 * Keeps the loaded properties after construction; only the constructor reads them.
		 */
		private Properties m_props = null;

		private short[] m_cs = null;
		/**
		 * These initial values never survive a completed constructor, because all three flags are
		 * reassigned from whether the NOSSL3, NOTLS1 and NONTLM keys are present.
		 */
		private boolean m_allowSSL3 = true;
		private boolean m_allowTLS1 = true;
		private boolean m_allowNTLM = true;

		/**
		 * Pairs an ID with its parsed priority so the list can be sorted on priority alone. It
		 * implements raw Comparable, so compareTo casts its argument and throws ClassCastException
		 * for any other type.
		 */
		private static class CSProperty implements Comparable {
			private short m_csValue = 0;
			private int m_pri = Integer.MIN_VALUE;

			public CSProperty(short csValue, int pri) {
				m_csValue = csValue;
				m_pri = pri;
			}

			public short getCSValue() {
				return m_csValue;
			}

			public int getPri() {
				return m_pri;
			}

			/**
			 * Compares with < and > instead of subtracting, because Integer.MIN_VALUE minus a
			 * positive priority would overflow and flip the sign of the result.
			 */
			public int compareTo(Object obj) {
				CSProperty otherCSProperty = (CSProperty)obj;

				if (m_pri < otherCSProperty.getPri()) {
					return -1;
				} else if (m_pri > otherCSProperty.getPri()) {
					return 1;
				}

				return 0;
			}
		}

		/**
		 * Read configuration file.
		 *
		 * cfgFileURL: URL to configuration file
		 */
		public ConfigurationFile(URL cfgFileURL) throws Exception {
			if (null == cfgFileURL) {
				throw new IllegalArgumentException("No ciphersuites config file found");
			}

			InputStream s = null;

			try {
				m_props = new Properties();
				s = cfgFileURL.openStream();

				if (null == s) {
					throw new IllegalArgumentException("No ciphersuites config file found");
				}

				// Properties.load parses key=value lines. The finally block closes the stream
				// whether or not loading throws.
				m_props.load(s);
			} finally {
				if (s != null) {
					s.close();
				}
			}

			AgCipherSuitesSingleton cssing =
				AgCipherSuitesSingleton.getCipherSuitesSingleton();

			// scan keys
			ArrayList sortedSet = new ArrayList();
			Enumeration propNames = m_props.propertyNames();

			while (propNames.hasMoreElements()) {
				// Properties gives no fixed enumeration order, and that order decides how tied
				// priorities end up below.
				String csName = (String)propNames.nextElement();
				short csVal;

				// Convert name to value
				try {
					csVal = cssing.translateCipherSuiteID(csName);
				} catch (IllegalArgumentException ex) {
					// Ciphersuite not recognized
					if (!(csName.equals("NOSSL3") ||
						  csName.equals("NOTLS1") ||
						  csName.equals("NONTLM"))) {
						// Don't issue warning if it's ssl3/tls1/ntlm setting
						System.out.println("In configure file: " + cfgFileURL +
										   ", Ciphersuite " + csName +
										   " is not supported and will be ignored");
					}

					// Keys that are not ciphersuite names are dropped here, including the three
					// marker keys. The marker check is case-sensitive, so a lowercase "nossl3"
					// prints a warning and also fails the case-sensitive getProperty check further
					// down.
					continue;
				}

				// Scan priority; an empty value keeps the lowest priority
				int pri = Integer.MIN_VALUE;
				String priValStr = m_props.getProperty(csName);

				// The value is trimmed before parsing, so "  12 " gives 12. An empty value or
				// "abc" leaves the priority at Integer.MIN_VALUE, and only the non-numeric case
				// prints a message.
				if (!"".equals(priValStr.trim())) {
					try {
						pri = Integer.parseInt(
									  m_props.getProperty(csName).trim());
					} catch (NumberFormatException ex) {
						System.out.println("In configure file: " + cfgFileURL +
										   ", Ciphersuite " + csName +
										   " has an invalid priority#. Lowest priority will be assigned");
					}
				}

				// Two names that resolve to one ID, such as the two spellings for 0x19, add that
				// ID twice.
				sortedSet.add(new CSProperty(csVal, pri));
			}

			// Collections.sort is stable and ascending, so entries with equal priority keep their
			// enumeration order.
			Collections.sort(sortedSet);

			// Copy in descending priority order
			m_cs = new short[sortedSet.size()];

			// The sorted list is copied back to front. With A=5, B=10 and C empty, the sort gives
			// C, A, B and m_cs becomes {B, A, C}. A file with no recognized names gives an empty
			// array.
			for (int i = 0; i < sortedSet.size(); i++) {
				m_cs[i] =
					((CSProperty)sortedSet.get(sortedSet.size() - i - 1)).getCSValue();
			}

			// Only whether the key is present matters, so NOSSL3=false still disables SSL 3.0.
			m_allowSSL3 =
				(m_props.getProperty("NOSSL3") == null);
			m_allowTLS1 =
				(m_props.getProperty("NOTLS1") == null);
			m_allowNTLM =
				(m_props.getProperty("NONTLM") == null);

			// If both protocols are switched off, TLS 1.0 is turned back on so at least one
			// protocol stays allowed.
			if (!m_allowSSL3 && !m_allowTLS1) {
				System.out.println("Both SSL 3.0 and TLS 1.0 disallowed in configure file " +
								   cfgFileURL + ". Force enable TLS 1.0");
				m_allowTLS1 = true;
			}
		}

		/**
		 * Get ciphersuite IDs
		 */
		public short[] getCipherSuites() {
			// Returns the internal array, highest priority first.
			return m_cs;
		}

		public boolean allowSSL3() {
			return m_allowSSL3;
		}

		public boolean allowTLS1() {
			return m_allowTLS1;
		}

		public boolean allowNTLM() {
			return m_allowNTLM;
		}
	}
}
