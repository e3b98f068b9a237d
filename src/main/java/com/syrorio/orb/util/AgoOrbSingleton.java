package com.syrorio.orb.util;

import org.omg.PortableServer.POA;
import com.syrorio.jbroker.api.security.CSIv2.SecurityContext;
import com.syrorio.jbroker.api.security.CSIv2.SecurityCurrent;
import com.syrorio.jbroker.api.security.CertificateManager;
import com.syrorio.jbroker.api.security.CipherSuite;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoClientPKCS12Info;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.StringMisc;

import java.io.InputStream;
import java.rmi.Remote;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.rmi.CORBA.Tie;

import org.omg.CORBA.Any;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.UserException;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POAPackage.AdapterNonExistent;

/**
 * Object that manages a single shared ORB instance for the convenience of the
 * application dialogues initiated by this ORB. This class implicitly supports
 * SSL/IIOP with the CertificateManager being loaded with the distributed
 * Root Certificate Authority certificates.
 */
public class AgoOrbSingleton
{
	// Singleton Instance
	private static final AgoOrbSingleton g_orbSingleton = new AgoOrbSingleton();
	
	// Shared ORB
	private ORB							m_orb;
	/**
	 * Used by getCorbanameUrl(String); a port of -1 means no port is written into the URL.
	 */
	private String						m_hostName;
	private int							m_nameServicePort;

	// Certificates to be used and managed
	private CertificateManager          m_certMgr = null ;

	// CSIv2 realm map
	private Map							m_csiv2RealmMap;

	// Security current and the security context established for the ORB
	private SecurityCurrent				m_securityCurrent;
	private SecurityContext				m_ORBSecurityContext;

	// OTS policy instance (lazy instantiation)
	private Policy						m_otsPolicy;
	/**
	 * Kept across shutdown; only the next initializeOrb replaces it.
	 */
	private AgoCustomPolicyController   m_cpc;
	/**
	 * Set this before initializeOrb so the policy controller created there inherits it. Zero or
	 * below leaves the controller's own setting.
	 */
	private int                         m_debug ;

	/**
	 * @return the only <code>AgoOrbSingleton</code> static instance
	 */
	public static AgoOrbSingleton getOrbSingleton()
	{
		return g_orbSingleton;
	}

	/**
	 * Private constructor to ensure singleton instantiation.
	 */
	private AgoOrbSingleton()
	{
	}

	/**
	 * Initializes the singleton with an existing ORB instance.
	 */
	public void initializeOrb(ORB orb, String hostName, int nameServicePort)
	{
		try
		{
		    // SSL setup runs before the ORB is stored, so if the CertificateManager cannot be
		    // resolved the singleton keeps no ORB and the call throws. The casts here and below
		    // require the vendor ORB class; any other ORB fails with ClassCastException.
		    initializeSSL((com.syrorio.jbroker.orb.ORB)orb) ;
			m_orb = orb;
			m_hostName = hostName;
			m_nameServicePort = nameServicePort;
		}
		catch (org.omg.CORBA.ORBPackage.InvalidName e)
		{
			// Only a missing CertificateManager reaches here; other SSL setup errors are printed
			// inside initializeSSL and do not stop initialization.
			throw new AgoApplicationException(e, ORBRsrc.getIC(),
				ORBRsrc.ORBINITIAL_NAME_NOT_FOUND, "CertificateManager", null) ;
		}

        // Register a custom policy controller with the ORB instance
        m_cpc = new AgoCustomPolicyController( m_hostName ) ;
        if ( 0 < m_debug ) m_cpc.setDebug(m_debug) ;

        ((com.syrorio.jbroker.api.orb.ORB)orb).setORBCustomPolicyController(m_cpc) ;
	}

	/**
	 * Creates and initializes a new ORB instance to be managed by the
	 * singleton.
	 */
	public void initializeOrb(Properties properties)
	{
		// Only one ORB per singleton; call shutdown first to create another.
		if (m_orb != null)
			throw new AgoApplicationException("ORB already initialized");

		// Normalize properties of interest
		String temp;
		// ORBHost defaults to "localhost". ORBPort defaults to -1, and a non-numeric value also
		// leaves -1.
		String hostName = properties.getProperty("ORBHost", "localhost");
		int nameServicePort = -1;
		if ((temp = properties.getProperty("ORBPort", "-1")) != null)
		{
			try { nameServicePort = Integer.parseInt(temp); }
			catch (NumberFormatException x) { /* use default */ }
		}
		// Establish debug log level
		if ((temp = properties.getProperty("ORBSingletonDebug", null)) != null)
		{
			// Any non-numeric ORBSingletonDebug value turns debugging on at level 1.
			try { m_debug = Integer.parseInt(temp); }
			catch (NumberFormatException x) { m_debug = 1; }
		}

		// The same properties configure the new ORB, so ORB settings and the singleton's own keys
		// share one set.
		ORB orb = ORB.init((String[])null, properties);
		initializeOrb(orb, hostName, nameServicePort);
	}

	public void setDebug( int debug )
	{
	    m_debug = debug ;
	}

	/**
	 * Returns the initialized ORB instance, initializing one if necessary
	 */
	public synchronized ORB getOrb()
	{
		if (m_orb == null)
		{
			// This writes into the JVM-wide system properties, so the flag stays set after the ORB
			// is created. The lock covers lazy creation here only; the public initializeOrb
			// methods are not synchronized.
			Properties properties = System.getProperties();

			// Initialize a no-protection ORB from the system properties
			properties.put("ORBEnableNoProtection", "true");
			
			initializeOrb(properties);
		}
		return m_orb;
	}

	/**
	 * Shuts down the ORB (if any) and discards it.
	 */
	public synchronized void shutdown(boolean waitForCompletion)
	{
		if (m_orb != null)
		{
			// The cached certificate manager, security objects and OTS policy belong to the
			// discarded ORB. They are cleared so the next getOrb rebuilds them from a new ORB. The
			// realm map, debug level and policy controller are kept.
			m_orb.shutdown(waitForCompletion);

			// Discard instances
			m_orb = null;
			m_hostName = null;
			m_nameServicePort = -1;
			m_certMgr = null;
			m_securityCurrent = null;
			m_ORBSecurityContext = null;
			m_otsPolicy = null;
		}
	}

	/**
	 * Returns the ORB's Custom Policy Controller Instance
	 */
	public AgoCustomPolicyController getCustomPolicyController()
	{
		return m_cpc;
	}

	/**
	 * Returns the host name through which the ORB may be accessed.
	 */
	public String getHostName()
	{
		return m_hostName;
	}

	/**
	 * Returns the ORB name service port number.
	 */
	public int getNameServicePort()
	{
		return m_nameServicePort;
	}

	/**
	 * @return the security current for this managed ORB
	 */
	public SecurityCurrent getSecurityCurrent()
	{
		// Resolved lazily; calling this may create the ORB through getOrb.
		if (null == m_securityCurrent)
		{
			try
			{
				m_securityCurrent = (SecurityCurrent)
					getOrb().resolve_initial_references("SecurityCurrent");
			}
			catch (org.omg.CORBA.ORBPackage.InvalidName e)
			{
				throw new AgoApplicationException(e,
					ORBRsrc.getIC(), ORBRsrc.ORBINITIAL_NAME_NOT_FOUND,
					"SecurityCurrent", null);
			}
		}
		return m_securityCurrent;
	}

	/**
	 * Returns a corbaname URL that may be used to obtain a reference to an
	 * object in this ORB.
	 */
	public String getCorbanameUrl(String objectName)
	{
		return getCorbanameUrl(m_hostName, m_nameServicePort, objectName);
	}

	/**
	 * Returns a corbaname URL that may be used to obtain a reference to an
	 * object in an ORB on another machine.
	 */
	public String getCorbanameUrl(String hostName, int port, String objectName)
	{
		// Compose corbaname URL
		StringBuffer buffer = new StringBuffer("corbaname:iiop:") ;
		// Example: ("orbhost", 900, "Svc") gives "corbaname:iiop:orbhost:900#Svc"; port -1 and an
		// empty name give "corbaname:iiop:orbhost".
		buffer.append(hostName);
		if (port != -1) buffer.append(":").append(Integer.toString(port));
		if (!StringMisc.isEmpty(objectName))
						buffer.append("#").append(objectName);
		return buffer.toString();
	}

	/**
	 * Exports the specified Remote implementation object on this ORB using IIOP
	 * via a POA with the specified name and default policies and returns an
	 * object reference.
	 */
	public org.omg.CORBA.Object exportObjectViaPOA(Remote impl,
		String poaName
		) throws COMM_FAILURE, UserException, ClassNotFoundException,
			InstantiationException, IllegalAccessException
	{
		// Default policies are system-assigned ids and transient objects; they take effect only
		// when the POA does not exist yet.
		POA rootPOA = (POA)getOrb().resolve_initial_references("RootPOA");
	    return exportObjectViaPOA(impl, poaName,
			new Policy[] {
			// Use a system generated id
			rootPOA.create_id_assignment_policy(IdAssignmentPolicyValue.SYSTEM_ID),
			// Objects are transient
			rootPOA.create_lifespan_policy(LifespanPolicyValue.TRANSIENT)
			});
	}

	/**
	 * Exports the specified Remote implementation object on this ORB using IIOP
	 * via a POA with the specified name and policies and returns an object
	 * reference.
	 */
	public org.omg.CORBA.Object exportObjectViaPOA(Remote impl,
		String poaName, Policy[] poaPolicies
		) throws COMM_FAILURE, UserException, ClassNotFoundException,
			InstantiationException, IllegalAccessException
	{
		POA rootPOA = (POA)getOrb().resolve_initial_references("RootPOA");

	    // Obtain the POA for our RMI Server
	    org.omg.PortableServer.POA poa = null;
		try
		{
			// An existing POA of this name is reused with the policies it was created with. The
			// supplied policies apply only to a newly created POA, whose manager is activated
			// right away.
			poa = rootPOA.find_POA(poaName, false);
		}
		catch (AdapterNonExistent | IllegalMonitorStateException x) // glassfish throws the latter
		{
	        poa = rootPOA.create_POA(poaName,
	        	rootPOA.the_POAManager(), poaPolicies);
	        poa.the_POAManager().activate();
	    }

	    // The tie class name is the implementation class name plus "POATie". For example,
	    // com.x.FooImpl needs com.x.FooImplPOATie with a public no-argument constructor.
	    Tie tie = (Tie)Class.forName(getTieClassName(impl)).newInstance();
	    tie.setTarget(impl);

	    // Register our servant in this POA
	    org.omg.PortableServer.Servant servant =
        	(org.omg.PortableServer.Servant)tie;
	    // The first repository id of the tie gives the reference its type.
	    java.lang.String repId = servant._all_interfaces(null, null)[0];
	    // The reference is made first, and its id is then used to activate the servant, so the
	    // returned reference resolves to this servant.
	    org.omg.CORBA.Object ref = poa.create_reference(repId);
	    byte[] oid = poa.reference_to_id(ref);
	    servant = (org.omg.PortableServer.Servant)tie;
	    poa.activate_object_with_id(oid, servant);
	    return ref;
	}


	/**
	 * Instructs the singleton ORB to assume congruity between the listed
	 * local principals and principals in a CSIv2 realm. The 'default' realm
	 * name is reserved to denote that the local principal name is to be
	 * presumed unqualified.
	 * @param map - String to String map of local realm identifiers to CSIv2
	 * realm identifiers
	 */
	public void setLocalToCsiv2RealmMap(Map map) { m_csiv2RealmMap = map; }

	/**
	 * Informs the ORB that a user principal has logged in. The realm of the
	 * principal name is translated through the CSIv2 realm map, if any; for
	 * the 'default' realm the qualified name is used, otherwise the
	 * unqualified name. Unless threadOnly is set, the new context replaces
	 * the one previously established for the ORB.
	 * @param principal username
	 * @param credentials password
	 */
	public void userLoggedIn(String principal, String credentials, boolean threadOnly)
		throws com.syrorio.jbroker.api.security.SecurityException
	{
		// Determine realm if any
		String qualifiedPrincipalName;
		AgoPrincipalName principalName = new AgoPrincipalName(principal);
		String realm = principalName.getRealm();
		// A realm with an entry in the CSIv2 map is swapped for its counterpart; unmapped realms
		// pass through. The "default" check below sees the mapped realm, and a null realm selects
		// the unqualified name.
		if (realm != null && m_csiv2RealmMap != null)
		{
			// It's ok if the defined realm differs from the CSIv2 realm;
			// it indicates the local Authentication subsystem may have
			// used a proxy CSIv2 user with the same username as a
			// surrogate for the user
			String csiv2Realm = (String)m_csiv2RealmMap.get(realm);
			if ( null != csiv2Realm ) realm = csiv2Realm ;
		}

		// Convert local principal name to CSIv2 username depending
		// on whether the realm is "default"
		qualifiedPrincipalName = "default".equalsIgnoreCase(realm)
			? principalName.getQualifiedNameString()
			: principalName.getName();

		// Obtain the Security Current instance for the CSIv2 structures
		SecurityCurrent securityCurrent = getSecurityCurrent();

		// Produce new Security Context
		SecurityContext newContext = securityCurrent.newContext();

		// Specify the initial identity through the context
		try
		{
			// The token carries the translated realm, not the one written in the principal string.
			newContext.setInitialContextToken(
				securityCurrent.createInitialContextToken(qualifiedPrincipalName,
					credentials, realm));
		}
		catch (com.syrorio.jbroker.api.security.SecurityException x)
		{
			// Rethrow the exception
			throw x;
		}

		// Establish this security context on the security context stack for this
		// thread:
		securityCurrent.stackThreadContext(newContext);

		// Establish the security context for the lifetime of the ORB
		if ( !threadOnly )
		{
		    // The context is always stacked on the calling thread; threadOnly only decides whether
		    // it also becomes ORB-wide. The previous ORB-wide context is unset before the new one
		    // is set, so only one is held at a time.
		    if ( null != m_ORBSecurityContext )
		    {
		        securityCurrent.unsetORBContext(m_ORBSecurityContext) ;
		    }
		    securityCurrent.setORBContext(newContext) ;
		    m_ORBSecurityContext = newContext ;
		}
	}

	/**
	 * Informs the ORB that a user principal has been asserted. The realm of
	 * the principal name is translated through the CSIv2 realm map, if any;
	 * for the 'default' realm the qualified name is used, otherwise the
	 * unqualified name. Unless threadOnly is set, the new context replaces
	 * the one previously established for the ORB.
	 */
	public void userAsserted(String principal, boolean threadOnly)
		throws com.syrorio.jbroker.api.security.SecurityException
	{
		// Determine realm if any
		String qualifiedPrincipalName;
		AgoPrincipalName principalName = new AgoPrincipalName(principal);
		String realm = principalName.getRealm();
		// Same realm translation and naming rule as userLoggedIn. The identity token carries a
		// name and realm but no credentials.
		if (realm != null && m_csiv2RealmMap != null)
		{
			// It's ok if the defined realm differs from the CSIv2 realm;
			// it indicates the local Authentication subsystem may have
			// used a proxy CSIv2 user with the same username as a
			// surrogate for the user
			String csiv2Realm = (String)m_csiv2RealmMap.get(realm);
			if (csiv2Realm != null) realm = csiv2Realm;
		}

		// Convert local principal name to CSIv2 username depending
		// on whether the realm is "default"
		qualifiedPrincipalName = "default".equalsIgnoreCase(realm)
			? principalName.getQualifiedNameString()
			: principalName.getName();

		// Produce a security context and stack of thread security contexts
		// based on the identity information
		SecurityCurrent securityCurrent = getSecurityCurrent();
		SecurityContext newContext = securityCurrent.newContext();
		newContext.setIdentityToken(
			securityCurrent.createIdentityToken(qualifiedPrincipalName, realm));

		// Establish this security context on the security context stack
		securityCurrent.stackThreadContext(newContext);

		// Establish the security context for the life of the ORB
		if ( !threadOnly )
		{
		    // Same replacement of the ORB-wide context as in userLoggedIn.
		    if ( null != m_ORBSecurityContext )
		    {
		        securityCurrent.unsetORBContext(m_ORBSecurityContext) ;
		    }
		    securityCurrent.setORBContext(newContext) ;
		    m_ORBSecurityContext = newContext ;
		}
	}

	/**
	 * Unestablishes user security contexts on the ORB security current.
	 * Logging out means making the ORB forget the identity it operates
	 * under, so another invocation of userLoggedIn or userAsserted is
	 * expected before issuing any more ORB requests.
	 */
	public void userLoggedOut(boolean threadOnly)
		throws com.syrorio.jbroker.api.security.SecurityException
	{
		SecurityCurrent securityCurrent = getSecurityCurrent();

        // Unestablish the context established by a login
        if ( !threadOnly && null != m_ORBSecurityContext )
        {
            securityCurrent.unsetORBContext(m_ORBSecurityContext);
            m_ORBSecurityContext = null ;
        }

		// Unstack any thread-local context; this may correspond to a context
		// from calling userLoggedIn or userAsserted with threadOnly=true
		SecurityContext threadContext =
			securityCurrent.getThreadSecurityContext();
		// One call unstacks at most one thread context, the one getThreadSecurityContext returns.
		if (threadContext != null)
			securityCurrent.unstackThreadContext(threadContext);
	}

	/**
	 * Returns the class name of a tie for the supplied Remote implementation.
	 */
	private String getTieClassName(Remote object)
	{
	    String s = object.getClass().getName();
	    return s  + "POATie";
	}

	/**
	 * Initialize the CertificateManager for this ORB
	 */
	private void initializeSSL(com.syrorio.jbroker.orb.ORB orb)
		throws org.omg.CORBA.ORBPackage.InvalidName
	{
		// Obtain the CertificateManager for this ORB
	    m_certMgr = (CertificateManager)
        	orb.resolve_initial_references("CertificateManager");

	    // For the purposes of this ORB, enable all
	    // CipherSuites
	    m_certMgr.setCipherSuites(getAllCipherSuites());

	    // The AGROOTCA system property overrides the default agrootca.jar in the common library
	    // path.
	    String filepath = System.getProperty("AGROOTCA") ;
	    
	    try
	    {
	        if ( null == filepath )
	        {
	            filepath = AGC.getCommonLibraryPath("agrootca.jar") ;
	        }

            JarFile jar = new JarFile(filepath) ;
	        Enumeration e  = null;
	        if (null != jar)
	        {
                e = jar.entries();
    	        byte[] val ;
    	        InputStream in ;

    	        // Every entry outside META-INF is a CA certificate
    	        while ( e.hasMoreElements() )
    	        {
    	            JarEntry entry = (JarEntry)e.nextElement() ;
    	            String jarEntryName = entry.getName() ;
    	            if ( !jarEntryName.startsWith("META-INF/") )
    	            {
        	            // The buffer is sized from the entry's recorded size. The loop reads until
        	            // the buffer is full or the stream ends, because one read may return fewer
        	            // bytes.
        	            val = new byte[ (int)entry.getSize() ] ;
        	            in = jar.getInputStream( entry );
        	            int off = 0 ;
        	            int n ;
        	            while ( off < val.length
        	                    && (n = in.read(val, off, val.length - off)) > 0 )
        	            {
        	                off += n ;
        	            }
            	        in.close() ;
            	        m_certMgr.addCACertificate(val) ;
    	            }
    	        }
	            try { jar.close(); } catch (Exception ignore) {}
	        }
        
            // The client certificate is set only after the CA jar has loaded. Any failure above
            // skips it and is printed, and the ORB starts with all cipher suites plus whatever CA
            // certificates were already added.
            setClientCert();
	    }
	    catch ( Exception x )
	    {
            String msg =
              ORBRsrc.getIC().buildMessage(ORBRsrc.ORBROOTCA_JAR_ERROR, filepath, x.toString());
            System.err.println( msg ) ;
	    }
	}
	
	public void setClientCert()
	{
            // Returns quietly without a cert manager, without client info, for a non-RSA key, or
            // when the chain or key is missing.
            if(m_certMgr==null) return;
            AgoClientPKCS12Info certInfo=null;
	    try
	    {
                certInfo=AgoClientPKCS12Info.getClientPKCS12Info();
                if(certInfo==null || !certInfo.ifRSA()) return;
                byte[][] chain=certInfo.getCertChain();
                byte[] pkey=certInfo.getPriKey();
                if(null!=chain && null!=pkey) m_certMgr.setCertificateChain(chain,pkey);
	    }
	    catch ( Exception x )
	    {
                // Failures are printed and not propagated, so the ORB keeps running without a
                // client certificate.
                x.printStackTrace();		
	    }
	}	
	
	/**
	 * Establishes additional SSL-specific information for this ORB, that is
	 * used for its server-side functions.
	 */
	public void initializeSSLForServer(int[] cipherSuites,
		boolean ssl3Enabled, boolean tlsEnabled, byte[] privateKey,
		byte[][] certificateChain, byte[][] caCertificates)
		throws com.syrorio.jbroker.api.security.SecurityException
	{
	    // Does nothing when no CertificateManager was resolved, including after shutdown.
	    if ( null == m_certMgr )
	    {
            return ;
	    }

	    CipherSuite[] suites = buildCipherSuites(cipherSuites) ;

	    // A null code array keeps the suites set at startup. An array holding only unknown codes
	    // yields an empty array, which is still applied.
	    if ( null != suites )
	    {
	        m_certMgr.setCipherSuites(suites) ;
	    }

	    m_certMgr.enableTLS(tlsEnabled) ;
	    m_certMgr.enableSSLv3(ssl3Enabled) ;

	    // The chain is set whenever a private key is given, even if the chain itself is null.
	    if ( null != privateKey )
	    {
	        m_certMgr.setCertificateChain(certificateChain, privateKey) ;
	    }

	    // Add any supplied CA certificates
	    if (null != caCertificates)
	    {
	        // These are added to the CA certificates loaded from the root CA jar, not used in
	        // place of them.
	        for (int i = 0; i < caCertificates.length; i++)
	        {
	            m_certMgr.addCACertificate(caCertificates[i]) ;
	        }
	    }
	}

	/**
	 * Maps numeric codes to suites, keeping input order and skipping unknown codes; returns null
	 * for null input.
	 */
	public CipherSuite[] buildCipherSuites(int[] cipherSuites)
	{
	    if ( null == cipherSuites )
	    {
	        return null ;
	    }

	    int sum = cipherSuites.length ;
	    CipherSuite[] suite = new CipherSuite[sum] ;
	    int ndx = 0 ;

	    // Map cipher suite codes to suites; unknown codes are skipped
	    for (int i = 0; i < cipherSuites.length; i++)
	    {
            switch ( cipherSuites[i] )
            {
                case 1:
                    suite[ndx++] = CipherSuite.SSL_RSA_WITH_NULL_MD5 ;
                    break ;
                case 2:
                    suite[ndx++] = CipherSuite.SSL_RSA_WITH_NULL_SHA ;
                    break ;
                case 3:
                    suite[ndx++] = CipherSuite.SSL_RSA_EXPORT_WITH_RC4_40_MD5 ;
                    break ;
                case 4:
                    suite[ndx++] = CipherSuite.SSL_RSA_WITH_RC4_128_MD5 ;
                    break ;
                case 5:
                    suite[ndx++] = CipherSuite.SSL_RSA_WITH_RC4_128_SHA ;
                    break ;
                case 6:
                    suite[ndx++] = CipherSuite.SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5 ;
                    break ;
                case 8:
                    suite[ndx++] = CipherSuite.SSL_RSA_EXPORT_WITH_DES40_CBC_SHA ;
                    break ;
                case 9:
                    suite[ndx++] = CipherSuite.SSL_RSA_WITH_DES_CBC_SHA ;
                    break ;
                case 10:
                    suite[ndx++] = CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA ;
                    break ;
                case 17:
                    suite[ndx++] = CipherSuite.SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA ;
                    break ;
                case 18:
                    suite[ndx++] = CipherSuite.SSL_DHE_DSS_WITH_DES_CBC_SHA ;
                    break ;
                case 19:
                    suite[ndx++] = CipherSuite.SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA ;
                    break ;
                case 20:
                    suite[ndx++] = CipherSuite.SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA ;
                    break ;
                case 21:
                    suite[ndx++] = CipherSuite.SSL_DHE_RSA_WITH_DES_CBC_SHA ;
                    break ;
                case 22:
                    suite[ndx++] = CipherSuite.SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA ;
                    break ;
                case 23:
                    suite[ndx++] = CipherSuite.SSL_DH_anon_EXPORT_WITH_RC4_40_MD5 ;
                    break ;
                case 24:
                    suite[ndx++] = CipherSuite.SSL_DH_anon_WITH_RC4_128_MD5 ;
                    break ;
                case 25:
                    suite[ndx++] = CipherSuite.SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA ;
                    break ;
                case 26:
                    suite[ndx++] = CipherSuite.SSL_DH_anon_WITH_DES_CBC_SHA ;
                    break ;
                case 27:
                    suite[ndx++] = CipherSuite.SSL_DH_anon_WITH_3DES_EDE_CBC_SHA ;
                    break ;
                case 47:
                    suite[ndx++] = CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA ;
                    break ;
                case 53:
                    suite[ndx++] = CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA ;
                    break ;
                case 50:
                    suite[ndx++] = CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA ;
                    break ;
                case 51:
                    suite[ndx++] = CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA ;
                    break ;
                case 56:
                    suite[ndx++] = CipherSuite.TLS_DHE_DSS_WITH_AES_256_CBC_SHA ;
                    break ;
                case 57:
                    suite[ndx++] = CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA ;
                    break ;
                case 52:
                    suite[ndx++] = CipherSuite.TLS_DH_anon_WITH_AES_128_CBC_SHA ;
                    break ;
                case 58:
                    suite[ndx++] = CipherSuite.TLS_DH_anon_WITH_AES_256_CBC_SHA ;
                    break ;
                case 98:
                    suite[ndx++] = CipherSuite.TLS_RSA_EXPORT1024_WITH_DES_CBC_SHA ;
                    break ;
                case 99:
                    suite[ndx++] = CipherSuite.TLS_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA ;
                    break ;
                case 100:
                    suite[ndx++] = CipherSuite.TLS_RSA_EXPORT1024_WITH_RC4_56_SHA ;
                    break ;
                case 101:
                    suite[ndx++] = CipherSuite.TLS_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA ;
                    break ;
                case 102:
                    suite[ndx++] = CipherSuite.TLS_DHE_DSS_WITH_RC4_128_SHA ;
                    break ;
                default:
                    // sum counts recognized codes. Since ndx advances only on a match, unknown
                    // codes leave nulls at the end of suite.
                    sum-- ;
            }
	    }

	    if ( sum == cipherSuites.length )
	    {
	        return suite ;
	    }
	    else
	    {
	        // Example: {1, 7, 47} fills suite as [SSL_RSA_WITH_NULL_MD5,
	        // TLS_RSA_WITH_AES_128_CBC_SHA, null] with sum 2, which is compacted to the first two.
	        CipherSuite[] rt = new CipherSuite[sum] ;
	        ndx = 0 ;
	        for (int i = 0; i < suite.length; i++)
	        {
	            if ( null != suite[i] )
	            {
	                rt[ndx++] = suite[i] ;
	            }
	        }
	        return rt ;
	    }

	}

	/**
	 * Returns an array of all of the CipherSuite instances.
	 */
	private CipherSuite[] getAllCipherSuites()
	{
	    // Confidentiality suites come first, then integrity-only ones; for example, 5 and 2
	    // entries give a 7-element array.
	    CipherSuite[] fsuite = CipherSuite.CIPHER_SUITES_CONFIDENTIALITY;
	    CipherSuite[] hsuite = CipherSuite.CIPHER_SUITES_INTEGRITY_ONLY;
	    CipherSuite[] suite = new CipherSuite[fsuite.length + hsuite.length] ;

	    int i = 0 ;
	    for (; i < fsuite.length; i++)
	    {
	        suite[i]  = fsuite[i] ;
	    }
	    for (int j = 0; j < hsuite.length; j++, i++)
	    {
	        suite[i] = hsuite[j] ;
	    }

        return suite ;
	}

	/**
	 * Lazy instantiation of the only OTS policy object for the singleton ORB
	 */
	public Policy getOTSPolicy() throws Exception
	{
		// Created once from the singleton ORB and cached until shutdown clears it.
		if (m_otsPolicy == null)
		{
			ORB orb = getOrbSingleton().getOrb();
			Any p = orb.create_any() ;
			p.insert_short((short)3);
			m_otsPolicy = orb.create_policy(56, p);
		}
		return m_otsPolicy;
	}
}
