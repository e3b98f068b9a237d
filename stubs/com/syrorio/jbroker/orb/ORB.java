/*
 * Stand-in for the ORB class of the ORB product the code was written against (an outside
 * product that no registry serves). It is glassfish's ORB (select it with
 * -Dorg.omg.CORBA.ORBClass=com.syrorio.jbroker.orb.ORB) with that product's settings and
 * initial references:
 * - ORBPort / ORBHost handed to ORB.init are the port this ORB listens on for its persistent
 *   objects (the in-process name service) and the host written in its object references;
 * - "CertificateManager", "ContextCurrent" and "InitialReferencesService" resolve to local
 *   objects.
 */
package com.syrorio.jbroker.orb;

import com.syrorio.jbroker.api.bootstrap.InitialReferencesService;
import com.syrorio.jbroker.api.cluster.CustomPolicyController;
import com.syrorio.jbroker.api.context.ContextCurrent;
import com.syrorio.jbroker.api.security.CertificateManager;
import com.syrorio.jbroker.api.security.CipherSuite;
import com.syrorio.jbroker.api.security.SecurityException;
import com.syrorio.jbroker.naming.NamingContextImpl;

import com.sun.corba.ee.impl.orb.ORBImpl;
import com.sun.corba.ee.spi.misc.ORBConstants;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Properties;
import java.util.Vector;

import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORBPackage.InvalidName;

public class ORB extends ORBImpl implements com.syrorio.jbroker.api.orb.ORB
{
	private CustomPolicyController m_policyController;

	protected void set_parameters(String[] args, Properties props)
	{
		// The system properties carry the name service's address (see AgoOrbSingleton), not
		// this ORB's.
		if (props != null && props != System.getProperties())
		{
			props = (Properties)props.clone();
			String port = props.getProperty("ORBPort");
			if (port != null)
			{
				props.setProperty(ORBConstants.PERSISTENT_SERVER_PORT_PROPERTY, port);
				if (props.getProperty(ORBConstants.ORB_SERVER_ID_PROPERTY) == null)
					props.setProperty(ORBConstants.ORB_SERVER_ID_PROPERTY,
						ORBConstants.NAME_SERVICE_SERVER_ID);
			}
			if (props.getProperty("ORBHost") != null)
				props.setProperty(ORBConstants.SERVER_HOST_PROPERTY, props.getProperty("ORBHost"));
		}
		super.set_parameters(args, props);
		try
		{
			register_initial_reference("CertificateManager", new Certificates());
			register_initial_reference("ContextCurrent", new CallContext());
			register_initial_reference("InitialReferencesService", new InitialReferences());
		}
		catch (InvalidName x)
		{
			throw new INITIALIZE(x.toString());
		}
	}

	/**
	 * A NamingContextImpl is active in its own POA already; other objects are connected as
	 * glassfish connects them.
	 */
	public synchronized void connect(org.omg.CORBA.Object obj)
	{
		if (!(obj instanceof NamingContextImpl))
			super.connect(obj);
	}

	public void setORBCustomPolicyController(CustomPolicyController controller)
	{
		m_policyController = controller;
	}

	/** Publishes objects as this ORB's initial references. */
	class InitialReferences extends LocalObject implements InitialReferencesService
	{
		public void bind(String id, NamingContextImpl obj, boolean rebind) throws InvalidName
		{
			register_initial_reference(id, obj);
		}
	}

	/** The context of the current call chain: one slot for each thread. */
	static class CallContext extends LocalObject implements ContextCurrent
	{
		private ThreadLocal m_context = new ThreadLocal();

		public byte[] getContext()
		{
			return (byte[])m_context.get();
		}

		public void setContext(byte[] context)
		{
			m_context.set(context);
		}
	}

	/** The SSL settings of this ORB: suites, protocols, trusted authorities, own identity. */
	static class Certificates extends LocalObject implements CertificateManager
	{
		private CipherSuite[] m_suites;
		private Vector m_caCertificates = new Vector();
		private Certificate[] m_chain;
		private byte[] m_privateKey;
		private boolean m_tls = true;
		private boolean m_sslv3 = true;

		public void setCipherSuites(CipherSuite[] suites)
		{
			m_suites = suites;
		}

		public void addCACertificate(byte[] certificate) throws SecurityException
		{
			m_caCertificates.addElement(toCertificate(certificate));
		}

		public void setCertificateChain(byte[][] chain, byte[] privateKey) throws SecurityException
		{
			Certificate[] certs = new Certificate[chain.length];
			for (int i = 0; i < chain.length; i++)
				certs[i] = toCertificate(chain[i]);
			m_chain = certs;
			m_privateKey = privateKey;
		}

		public void enableTLS(boolean enable)
		{
			m_tls = enable;
		}

		public void enableSSLv3(boolean enable)
		{
			m_sslv3 = enable;
		}

		private static Certificate toCertificate(byte[] bytes) throws SecurityException
		{
			try
			{
				return CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(bytes));
			}
			catch (CertificateException x)
			{
				throw new SecurityException(x.getMessage());
			}
		}
	}
}
