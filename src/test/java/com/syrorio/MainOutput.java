/*
 * Swaps System.in and System.out for in-memory streams around one call, restores them even when
 * the call throws, and returns what was printed with platform line separators turned into \n.
 */
package com.syrorio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

/** Runs a program's main with the given stdin and returns what it printed. */
public class MainOutput
{
	public interface Body
	{
		void run() throws Exception;
	}

	public static String of(String stdin, Body body) throws Exception
	{
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The stdin text is encoded with the platform default charset.
		System.setIn(new ByteArrayInputStream(stdin.getBytes()));
		System.setOut(new PrintStream(buf, true));
		try
		{
			body.run();
		}
		finally
		{
			System.setIn(in);
			System.setOut(out);
		}
		return buf.toString().replace(System.lineSeparator(), "\n");
	}
}
