package com.syrorio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A program started in a JVM of its own, on the test class path, with the JVM options the
 * README gives for glassfish-corba; collects what it prints.
 */
public class JavaProcess
{
	public static final List<String> ORB_OPTIONS = Arrays.asList(
		"-Dorg.glassfish.gmbal.no.multipleUpperBoundsException=true",
		"-Dorg.omg.CORBA.ORBClass=com.syrorio.jbroker.orb.ORB",
		"-Dcom.sun.corba.ee.transport.ORBTCPConnectTimeouts=100:1000:100:500");

	private final Process m_process;
	/**
	 * A StringBuffer, since the reader thread appends while the test thread reads.
	 */
	private final StringBuffer m_output = new StringBuffer();
	private final Thread m_reader;
	private final List<ProcessHandle> m_children = new ArrayList<ProcessHandle>();

	public JavaProcess(List<String> jvmOptions, String mainClass, String... args) throws IOException
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(javaCommand());
		// C1 only, so the short-lived test JVM starts faster.
		cmd.add("-XX:TieredStopAtLevel=1");
		// The ORB options come first; the caller's options follow them.
		cmd.addAll(ORB_OPTIONS);
		cmd.addAll(jvmOptions);
		cmd.add("-cp");
		cmd.add(classPath());
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		// stderr is merged into stdout so one reader drains both and the child never blocks on a
		// full pipe.
		m_process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		m_reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(m_process.getInputStream())))
			{
				for (String line; (line = in.readLine()) != null; )
					m_output.append(line).append('\n');
			}
			catch (IOException x)
			{
			}
		});
		// Daemon, so it never keeps the test JVM alive.
		m_reader.setDaemon(true);
		m_reader.start();
	}

	public static String javaCommand()
	{
		return System.getProperty("java.home") + "/bin/java";
	}

	public static String classPath()
	{
		// Prefers the test class path surefire sets, else this JVM's own.
		return System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
	}

	public static int freePort() throws IOException
	{
		// Port 0 lets the system choose; the socket is closed on return, so the port is only
		// likely to stay free.
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	public String output()
	{
		return m_output.toString();
	}

	/** Waits until the program has printed the text; fails with all it printed otherwise. */
	public void waitFor(String text) throws InterruptedException
	{
		// Polls every 50 ms for up to 60 s; a program that has ended fails at once.
		for (long end = System.currentTimeMillis() + 60000; !output().contains(text); Thread.sleep(50))
		{
			if (System.currentTimeMillis() > end || !m_process.isAlive())
				throw new AssertionError("no \"" + text + "\" in:\n" + output());
		}
	}

	/** Waits for the program to end; stop ends the programs it had started too. */
	public boolean waitForExit() throws InterruptedException
	{
		// Descendants are collected while the program runs, since they can no longer be found from
		// it once it has ended; stop kills them.
		m_process.descendants().forEach(m_children::add);
		boolean exited = m_process.waitFor(30, TimeUnit.SECONDS);
		// Joining the reader lets output() hold all that was printed.
		m_reader.join(5000);
		return exited;
	}

	/** Ends the program and the programs it started. */
	public void stop() throws InterruptedException
	{
		m_process.descendants().forEach(ProcessHandle::destroyForcibly);
		m_children.forEach(ProcessHandle::destroyForcibly);
		m_process.destroyForcibly();
		m_process.waitFor(10, TimeUnit.SECONDS);
	}
}
