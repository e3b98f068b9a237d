/*
 * Holds an ORB platform's metadata and properties. On a getter call for an ORB part, it creates by
 * reflection the implementation classes the metadata names under Initialization, QFactory,
 * OrbActivation and OrbPortableRemoteObject. init must run first, because loading reads the stored
 * metadata. Each part is created at most once and then kept. A part with no name stays null, and
 * failures are printed rather than thrown, so a getter can return null.
 */
package com.syrorio.orb.util;

import com.syrorio.orb.api.AgiOrbActivation;
import com.syrorio.orb.api.AgiOrbInit;
import com.syrorio.orb.api.AgiOrbPlatform;
import com.syrorio.orb.api.AgiOrbPortableRemoteObject;
import com.syrorio.orb.api.AgiOrbQuery;
import com.syrorio.orb.api.OrbNotSupportedException;
import com.syrorio.rt.util.AgMetaData;

import java.util.Properties;

public class AgoOrbPlatform
	implements AgiOrbPlatform
{
	private AgMetaData m_platformMeta;
	private Properties m_orbPropertyFile;
	private AgiOrbInit m_OrbInit;
	private AgiOrbQuery m_OrbQuery;
	private AgiOrbActivation m_OrbActivation;
	private AgiOrbPortableRemoteObject m_OrbPortableRemoteObject;

	/**
	 * @param platformMeta the meta data of the AgoOrbPlatform
	 * @param orbPropertyFile the property file associated with the relevant orb
	 */
	public void init(
		AgMetaData platformMeta,
		Properties orbPropertyFile)
	{
		m_platformMeta = platformMeta;
		m_orbPropertyFile = orbPropertyFile;
	}

	/**
	 * @return the meta data associated with this AgiOrbPlatform
	 */
	public AgMetaData getMeta()
	{
		return m_platformMeta;
	}

	/**
	 * @return the properties associated with this AgiOrbPlatform
	 */
	public Properties getProps()
	{
		return m_orbPropertyFile;
	}

	/**
	 * @return the AgiOrbInit implementation
	 */
	public AgiOrbInit getOrbInit()
	{
		this.loadClasses();
		return m_OrbInit;
	}

	/**
	 * @return the AgiOrbQuery implementation
	 */
	public AgiOrbQuery getOrbQuery()
	{
		this.loadClasses();
		return m_OrbQuery;
	}

	/**
	 * @return the AgiOrbActivation implementation
	 */
	public AgiOrbActivation getOrbActivation()
	{
		this.loadClasses();
		return m_OrbActivation;
	}

	/**
	 * @return the AgiOrbPortableRemoteObject implementation
	 */
	public AgiOrbPortableRemoteObject getOrbPortableRemoteObject()
	{
		this.loadClasses();
		return m_OrbPortableRemoteObject;
	}

	private void loadClasses()
	{
		// The lookup runs while any of the four parts is unset, so a platform that names fewer
		// than four parts re-reads its metadata on every getter call.
		if( (m_OrbInit == null)
			|| (m_OrbQuery == null)
			|| (m_OrbActivation == null)
			|| (m_OrbPortableRemoteObject == null) )
		{
			try
			{
				String orbInitStr =
					m_platformMeta.getStringValue(
						"Initialization", null);
				String orbQueryStr =
					m_platformMeta.getStringValue(
						"QFactory", null);
				String orbActivationStr =
					m_platformMeta.getStringValue(
						"OrbActivation", null);
				String orbPortableRemoteObjectStr =
					m_platformMeta.getStringValue(
						"OrbPortableRemoteObject", null);

				// genClass and genType track the part being created so that the not-found message
				// can name it.
				String genClass = null;
				String genType = null;
				try
				{
					// Parts are created in the order activation, query, init, remote object. A
					// failure stops the later ones, but parts already made are kept and skipped on
					// the next attempt. Each class needs a public no-argument constructor and must
					// implement the matching interface for the cast to succeed.
					if ((null == this.m_OrbActivation) && (null != orbActivationStr))
					{
						genClass = orbActivationStr;
						genType = "ORB Activation";
						this.m_OrbActivation =
							(AgiOrbActivation) Class.forName(genClass).newInstance();
					}

					if ((null == this.m_OrbQuery) && (null != orbQueryStr))
					{
						genClass = orbQueryStr;
						genType = "ORB Query";
						this.m_OrbQuery =
							(AgiOrbQuery) Class.forName(genClass).newInstance();
					}

					if ((null == this.m_OrbInit) && (null != orbInitStr))
					{
						genClass = orbInitStr;
						genType = "ORB Initialization";
						this.m_OrbInit =
							(AgiOrbInit) Class.forName(genClass).newInstance();
					}

					if ((null == this.m_OrbPortableRemoteObject) && (null != orbPortableRemoteObjectStr))
					{
						genClass = orbPortableRemoteObjectStr;
						genType = "ORB PortableRemoteObject";
						this.m_OrbPortableRemoteObject =
							(AgiOrbPortableRemoteObject) Class.forName(genClass).newInstance();
					}
				} // 	end of try calling into orb-implementation classes
				catch (ClassNotFoundException x)
				{
					throw new OrbNotSupportedException(
						"\n  + ORB platform '"
							+ m_platformMeta.getNameProperty()
							+ "' NOT supported by this server"
							+ "\n  + because it failed to find "
							+ genType
							+ " Generator class : '"
							+ genClass
							+ "'."
							+ "\n  + Check your class path and/or AGCLASSPATH environment variable."
							+ "\n  + Actual Exception -> "
							+ x.toString());
				}
			}
			catch (Exception x)
			{
				// Exceptions that reach this handler, such as instantiation or cast failures, are
				// only printed, and the unset parts stay null.
				dp(
					"** Failed To Load Classes for : "
						+ this.m_platformMeta.getNameProperty());
				dp("   with : " + x.toString());
			}
		}
	}

	protected static final void dp(String s)
	{
		System.out.println(s);
	}
}
