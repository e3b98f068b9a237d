/*
 * Tunnels an SSL connection through a proxy: `markUsed` opens an `SSLTunneledSocket` to the proxy
 * at `inetaddr`/`port` that reaches `m_destHost`/`m_destPort`, then exposes it through the
 * inherited `output`, `input` and `parser` fields. Cipher suites and SSL3/TLS1 switches are read
 * once per class from a properties resource, with a default suite list as fallback. CA
 * certificates come from a jar. Unlike the direct variant, no client certificate and no resumable
 * sessions are set. `close` clears the socket and streams so that the next `markUsed` reconnects.
 */
package com.syrorio.shr.aghttp;

import com.phaos.SSL.SSLCertificateVerifier;
import com.phaos.SSL.SSLParams;
import com.phaos.SSL.SSLTunneledSocket;
import com.phaos.cert.TrustedCAPolicy;
import com.phaos.cert.X509;
import com.syrorio.rt.util.AGC;
import org.w3c.www.mime.MimeParser;
import org.w3c.www.mime.MimeParserFactory;
import com.syrorio.shr.util.AgCipherSuitesSingleton;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

class AgoHttpsProxyConnection extends AgoHttpConnection {

	private static final boolean debug = false;

	private SSLTunneledSocket m_socket = null;

	/**
	 * The destination host reached through the proxy tunnel, set only by the constructor.
	 */
	private String m_destHost = null;

	/**
	 * The constructor maps -1 to 443, so a value of -1 never reaches the socket.
	 */
	private int m_destPort = -1;

	/**
	 * Shared by all instances and loaded by the first `markUsed`; a null value means not yet
	 * loaded.
	 */
	private static short[] m_cipherSuites = null;

	private static boolean m_allowSSL3 = true;

	private static boolean m_allowTLS1 = true;

	/**
	 * Clearing the socket, streams and parser makes the next `markUsed` open a new tunnel.
	 */
	synchronized public void close() {
		if (m_socket != null) {
			try {
				m_socket.close();
			} catch (java.io.IOException e) {
				//
			}
			m_socket = null;
			output = null;
			input = null;
			parser = null;
		}

	}

	/**
	 * Throws if another thread holds this connection; otherwise it records the current thread and
	 * returns true on every non-throwing path.
	 */
	synchronized public boolean markUsed() throws java.io.IOException {
		if (th != null) {
			throw new RuntimeException(this + " already used by " + th);
		}
		th = Thread.currentThread();

		if (m_socket == null) {
			try {

				// If reading the config throws, a message is printed and the default suites are
				// used, with both allow flags still true.
				if (null == m_cipherSuites) {
					try {
						// The class is cached in `proxyConnectionClass`, so the lookup happens
						// once, and the resource is found through its class loader.
						AgCipherSuitesSingleton.ConfigurationFile config = 
						AgCipherSuitesSingleton.getConfig(
					            (proxyConnectionClass == null ? 
					                (proxyConnectionClass = classForName("com.syrorio.shr.aghttp.AgoHttpsProxyConnection")) :
					                    proxyConnectionClass)
					            .getClassLoader().getResource("ciphersuitesclient.props"));
						
						m_cipherSuites = config.getCipherSuites();
						m_allowSSL3 = config.allowSSL3();
						m_allowTLS1 = config.allowTLS1();
			        }
			        catch ( Exception e ){
			            System.out.println("Cannot open cipher suites config file ciphersuitesclient.props. Using default." );
			        }
					if (null == m_cipherSuites) {
						m_cipherSuites = AgCipherSuitesSingleton.getDefaultCS();
					}
				}

				/*
				 * The default certificate verifier will run the
				 * server certificates through the trust policy without an
				 * AuthenticationProvider.
				 */
				SSLParams params = new SSLParams();
				params.setAllowSSL3(m_allowSSL3);
				params.setAllowTLS1(m_allowTLS1);
				params.setClientCipherSuites( m_cipherSuites );
				params.setDebug(debug);

				// Turned off CA Check by setting config property
				// "sssw.ssl.nocacheck" to something
				if (System.getProperty("sssw.ssl.nocacheck") != null) {
					params.setCertVerifier(new SSLCertificateVerifier(false));
				} else {
					loadCACerts(params);
				}

				// The first pair is the tunnel destination and the second is the proxy address and
				// port.
				m_socket = new SSLTunneledSocket(m_destHost, m_destPort,
						inetaddr.getHostName(), port, params);

				output = m_socket.getOutputStream();
				input = m_socket.getInputStream();
				parser = new MimeParser(input, reply_factory);
			} catch (java.io.IOException e) {
				// A failed connect closes and drops this connection from the server, then rethrows
				// with the cause's message.
				close();
				server.unregisterConnection(this);
				server.deleteConnection(this);
				throw new java.io.IOException("Unable to connect: "
						+ e.getMessage());
			}
		}

		// Runs both after a fresh connect and when the socket already existed.
		server.unregisterConnection(this);

		return true;
	}

	/**
	 * If the jar cannot be opened, no trust policy is set; unreadable certificate entries are
	 * skipped.
	 */
	private void loadCACerts(SSLParams params) {
		// // Default CA Certs
		JarFile caCertsJar = null;
		TrustedCAPolicy tcap = new TrustedCAPolicy();
		try {
			String jarFile = AGC.getCommonLibraryPath("agrootca.jar");
			caCertsJar = new JarFile(jarFile);
		} catch (Exception e) {
			//
		}

		if (caCertsJar != null) {
			Enumeration entries = caCertsJar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = (JarEntry) entries.nextElement();
				if (!(entry.getName().startsWith("META-INF/"))) {
					try {
						InputStream in = caCertsJar.getInputStream(entry);
						X509 cert = new X509(in);
						in.close();
						tcap.addTrustedCA(cert);
					} catch (IOException e) {
						//
					}
				}
			}
			try {
				caCertsJar.close();
			} catch (IOException e) {
				//
			}
			// The policy is installed once the jar has been read, even if it holds no usable
			// certificate.
			tcap.setRequireCAFlag(false);
			params.setCertificateTrustPolicy(tcap);
		}
		// end default CA certs
	}

	AgoHttpsProxyConnection(AgoHttpServer sv, int i, InetAddress ina, int p,
			String host, int dport, MimeParserFactory pf)
			throws java.io.IOException {
		super(sv,i,ina,p,pf);
		m_destHost = host;
		// For example, `dport` = -1 gives port 443, and `dport` = 8443 is kept as 8443.
		if (-1 == dport) {
			m_destPort = 443;
		} else {
			m_destPort = dport;
		}
	}
	
	
	
    /* Cached class used to find the cipher suites config resource.
     */
    static Class proxyConnectionClass;

    /**
     * Wraps `ClassNotFoundException` in `NoClassDefFoundError` so that callers need no checked
     * handling.
     */
    static Class classForName(String name) {
    	try {
    		return Class.forName(name);
    	} catch (ClassNotFoundException e) {
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }


}
