package com.syrorio.srv.ambry;

import com.syrorio.JavaProcess;
import com.syrorio.rt.util.AgiUserLogin;
import com.syrorio.rt.util.AgoUserLoginInfo;
import com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * Starts the application-server stand-in on free 127.0.0.1 ports with the settings of
 * standin.properties, and answers the client's login prompts from a list.
 */
public class StandIn implements AgiUserLogin
{
	public final LinkedList<AgoUserLoginInfo> m_answers = new LinkedList<AgoUserLoginInfo>();
	/** The isRetry flag of each prompt. */
	public final List<Boolean> m_prompts = new ArrayList<Boolean>();

	public static Properties settings() throws Exception
	{
		Properties settings = new Properties();
		// A missing resource gives null here, and load then throws a NullPointerException.
		try (InputStream in = StandIn.class.getResourceAsStream("standin.properties"))
		{
			settings.load(in);
		}
		return settings;
	}

	/** With iiop, also the RMI-IIOP side, and the JVM options of glassfish-corba for the client ORB. */
	public static AgoStandInServer start(Properties settings, boolean iiop) throws Exception
	{
		// These are JVM-wide system properties; they stay set for the rest of the test run.
		if (iiop)
			for (String option : JavaProcess.ORB_OPTIONS)
			{
				// Drops the first two characters (the -D of the JVM option); the limit 2 keeps any
				// '=' inside the value.
				String[] kv = option.substring(2).split("=", 2);
				System.setProperty(kv[0], kv[1]);
			}
		AgoStandInServer server = new AgoStandInServer(settings);
		server.start(0, iiop ? JavaProcess.freePort() : -1);
		return server;
	}

	/** Becomes the login of the client's HTTP layer. */
	public StandIn install()
	{
		new AgoURLStreamHandlerFactory().setUserLogin(this);
		return this;
	}

	public AgoUserLoginInfo prompt(String title, String statusMessage, String retryMessage, boolean isRetry)
	{
		m_prompts.add(isRetry);
		// Every prompt is recorded; once the answers run out, the prompt gets null.
		return m_answers.isEmpty() ? null : m_answers.removeFirst();
	}
}
