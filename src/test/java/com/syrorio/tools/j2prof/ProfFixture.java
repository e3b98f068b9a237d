package com.syrorio.tools.j2prof;

import static org.junit.Assert.*;

import com.syrorio.rt.util.AgiRowCursor;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The profiler's UI as Main.startSubprogram builds it, without the window: ProfUI in Main with
 * its toolbar and the Timing tool. It reads the example input, and writes its requests to
 * REQUESTS instead of the client's stream.
 */
class ProfFixture
{
	/**
	 * Shared by every fixture in the JVM. Tests reset it before the requests they check.
	 */
	static final ByteArrayOutputStream REQUESTS = new ByteArrayOutputStream();

	static
	{
		try
		{
			// Main.main keeps the original stderr for the requests; ClientIO takes it from there
			Field stream = Main.class.getDeclaredField("m_clientstream");
			stream.setAccessible(true);
			stream.set(null, new PrintStream(REQUESTS, true));
		}
		catch (Exception ex)
		{
			// After this, every later use of ProfFixture fails with NoClassDefFoundError.
			throw new ExceptionInInitializerError(ex);
		}
	}

	Main m_main;
	ProfUI m_ui;

	ProfFixture() throws Exception
	{
		// Swing components are built and changed only on the event thread.
		edt(() -> {
			m_main = new Main();
			m_ui = new ProfUI(m_main);
			m_main.addPrimaryComponent(m_ui);
			// ProfUI.init without the menu items, which need the window's menu bar
			call(m_ui, "loadTools");
			call(m_ui, "addToolbar");
			activateTool(0);
		});
		// Drops the requests sent while the UI was built.
		REQUESTS.reset();
	}

	void activateTool(int index)
	{
		call(m_ui, "activateTool", index);
	}

	/**
	 * Reads the test resource through ProfUI.readLoop, up to its end, and waits for the commands
	 * it posted.
	 */
	void read(String resource) throws Exception
	{
		read(ProfFixture.class.getResourceAsStream(resource));
	}

	void read(InputStream in) throws Exception
	{
		try
		{
			m_ui.readLoop(new DataInputStream(new BufferedInputStream(in)));
			// readLoop returns only by throwing; the EOFException at the end of the resource is
			// the expected way out.
			fail("readLoop ends at the end of the input");
		}
		catch (EOFException expected)
		{
		}
		catch (HeadlessException ex)
		{
			// A timing run is handed to the UI by an AtEventPoster, an AWT MenuItem, which needs a
			// display: without one the reading ends at the run, after the records before it.
			if (!GraphicsEnvironment.isHeadless())
				throw ex;
		}
		// The first empty task lets the commands readLoop posted run. The second lets any commands
		// they posted in turn run.
		edt(() -> {});
		edt(() -> {});
	}

	String status() throws Exception
	{
		// Lets pending status updates run before the label is read.
		edt(() -> {});
		// The first JLabel found under Main is taken as the status line.
		return ((javax.swing.JLabel)find(m_main, javax.swing.JLabel.class)).getText();
	}

	static void edt(Runnable r) throws Exception
	{
		EventQueue.invokeAndWait(r);
	}

	static Object call(Object target, String name, Object... args)
	{
		try
		{
			for (Method m : target.getClass().getDeclaredMethods())
			{
				// Matches on name and argument count only. The first matching declared method is
				// used, and inherited methods are not searched.
				if (m.getName().equals(name) && m.getParameterCount() == args.length)
				{
					m.setAccessible(true);
					return m.invoke(target, args);
				}
			}
			throw new NoSuchMethodException(name);
		}
		catch (Exception ex)
		{
			// Reflection failures, and the method's own exceptions wrapped in
			// InvocationTargetException, become unchecked so call can be used inside lambdas.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The first component of the type at or below c.
	 */
	static <T> T find(Component c, Class<T> type)
	{
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
		{
			for (Component child : ((Container)c).getComponents())
			{
				T found = find(child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * The rows below rc, one line each with the given properties, indented two spaces a level.
	 */
	static String rows(AgiRowCursor rc, String... props) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		// Works on a copy, so the caller's cursor does not move.
		rows(rc.copy(), props, "", sb);
		return sb.toString();
	}

	private static void rows(AgiRowCursor rc, String[] props, String indent, StringBuilder sb) throws Exception
	{
		// A cursor without children appends nothing.
		if (!rc.gotoChild())
			return;
		do
		{
			sb.append(indent);
			for (int i = 0; i < props.length; i++)
				sb.append(i == 0 ? "" : " ").append(rc.getProperty(props[i]));
			sb.append('\n');
			if (rc.hasChildren())
				rows(rc.copy(), props, indent + "  ", sb);
		}
		while (rc.gotoNext());
	}

	/**
	 * A request as the client receives it: code, body length, body ints.
	 */
	static byte[] request(int code, int... args) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(code);
		// The body length is in bytes, 4 per int: request(2, 20) gives the ints 2, 4, 20.
		out.writeInt(args.length * 4);
		for (int arg : args)
			out.writeInt(arg);
		return bytes.toByteArray();
	}
}
