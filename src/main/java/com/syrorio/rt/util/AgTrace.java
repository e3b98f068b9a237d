/*
 * Static tracing utility. A static initializer reads the AG_TRACE system property once to enable
 * debug output and choose a destination (stdout, stderr or a file), and debug builds a line with
 * an optional timestamp and thread name before sending it there. dumpEx sends stack traces to the
 * same destination. All settings are shared static fields with no locking.
 */
package com.syrorio.rt.util;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class AgTrace
{
	public static void setDebugFlag(boolean flag)
	{
		g_debugFlag = flag;
	}

	public static void setTimestampFlag(boolean flag)
	{
		g_timestampFlag = flag;
	}

	public static void setThreadFlag(boolean flag)
	{
		g_threadFlag = flag;
	}

	public static void debug(String method, String msg)
	{
		if (g_debugFlag)
		{
			trace("SSSW-D ", method, msg);
		}
	}

	/**
	 * Unlike dumpEx, this ignores g_traceDest and targets the file stream.
	 */
	public static void printStackTrace(Throwable throwable)
	{
		if (throwable != null)
		{
			throwable.printStackTrace(g_traceStream);
		}
	}

	/**
	 * The line is built as prefix, optional timestamp, optional thread name, then one extra space,
	 * the method and the message, so with both flags off it reads "SSSW-D  method msg" with two
	 * spaces.
	 */
	private static void trace(String traceType, String method, String msg)
	{
		StringBuffer stringbuffer = new StringBuffer(traceType);
		if (g_timestampFlag)
		{
			stringbuffer.append(getTimestamp());
			stringbuffer.append(" ");
		}
		if (g_threadFlag)
		{
			String threadName = Thread.currentThread().getName();
			stringbuffer.append(threadName);
			stringbuffer.append(" ");
		}
		stringbuffer.append(" ");
		stringbuffer.append(method);
		stringbuffer.append(" ");
		stringbuffer.append(msg);
		// The codes match the AG_TRACE_DEST_* constants: 0 or an unknown value drops the line, and
		// 3 writes only if the file was opened.
		switch (g_traceDest)
		{
		case 0:
		default:
			break;

		case 1:
			System.out.println(stringbuffer.toString());
			break;

		case 2:
			System.err.println(stringbuffer.toString());
			break;

		case 3:
			if (g_traceStream != null)
			{
				g_traceStream.println(stringbuffer.toString());
			}
			break;
		}
	}

	public static String getTimestamp()
	{
		GregorianCalendar gregoriancalendar = new GregorianCalendar();
		StringBuffer stringbuffer = new StringBuffer();
		// Produces DD-Mon-YYYY HH:MM:SS.mmm with each numeric field zero-padded to its width.
		int year = gregoriancalendar.get(1);
		int month = gregoriancalendar.get(2);
		int date = gregoriancalendar.get(5);
		int hour = gregoriancalendar.get(10);
		int minute = gregoriancalendar.get(12);
		int second = gregoriancalendar.get(13);
		int milli = gregoriancalendar.get(14);
		if (date < 10)
		{
			stringbuffer.append("0");
		}
		stringbuffer.append(date);
		stringbuffer.append("-");
		String monthName = "XXX";
		// Calendar months are zero-based
		if (month >= 0 && month < 12)
		{
			// An index outside 0 to 11 leaves the placeholder XXX.
			monthName = g_monthNames[month];
		}
		stringbuffer.append(monthName);
		stringbuffer.append("-");
		stringbuffer.append(year);
		stringbuffer.append(" ");
		if (hour < 10)
		{
			stringbuffer.append("0");
		}
		stringbuffer.append(hour);
		stringbuffer.append(":");
		if (minute < 10)
		{
			stringbuffer.append("0");
		}
		stringbuffer.append(minute);
		stringbuffer.append(":");
		if (second < 10)
		{
			stringbuffer.append("0");
		}
		stringbuffer.append(second);
		stringbuffer.append(".");
		// The two checks pad milliseconds to three digits: 7 becomes 007 and 45 becomes 045.
		if (milli < 100)
		{
			stringbuffer.append("0");
		}
		if (milli < 10)
		{
			stringbuffer.append("0");
		}
		stringbuffer.append(milli);
		return stringbuffer.toString();
	}

	/**
	 * Non-null values are wrapped in angle brackets so empty or blank strings stay visible, for
	 * example an empty string prints as <>; null prints as NULL without brackets.
	 */
	public static String getString(Object obj)
	{
		String result;
		if (obj == null)
		{
			result = "NULL";
		}
		else
		{
			String text = obj.toString();
			result = "<" + text + ">";
		}
		return result;
	}

	public static void dumpEx(Throwable throwable)
	{
		if (throwable != null)
		{
			switch (g_traceDest)
			{
			case 0:
			default:
				break;

			case 1:
				throwable.printStackTrace(System.out);
				break;

			case 2:
				throwable.printStackTrace(System.err);
				break;

			case 3:
				if (g_traceStream != null)
				{
					throwable.printStackTrace(g_traceStream);
				}
				break;
			}
		}
	}

	private static final int AG_TRACE_DEST_NOWHERE = 0;
	private static final int AG_TRACE_DEST_STDOUT = 1;
	private static final int AG_TRACE_DEST_STDERR = 2;
	private static final int AG_TRACE_DEST_FILE = 3;
	/**
	 * Starts at 0, so nothing is written until AG_TRACE selects a destination.
	 */
	private static int g_traceDest = 0;
	private static PrintStream g_traceStream = null;
	private static boolean g_debugFlag = false;
	private static boolean g_threadFlag = false;
	private static boolean g_timestampFlag = false;
	private static final String g_monthNames[] =
	{ "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
			"Nov", "Dec" };
	private static final String AG_TRACETYPE_DEBUG = "SSSW-D ";
	private static final String AG_TRACETYPE_INFO = "SSSW-I ";
	private static final String AG_TRACETYPE_WARNING = "SSSW-W ";
	private static final String AG_TRACETYPE_ERROR = "SSSW-E ";
	private static final String AG_TRACETYPE_USER = "SSSW-U ";

	// Reads the AG_TRACE system property: comma-separated dest=out|err|<file>, ts, threads
	static
	{
		String traceSpec = System.getProperty("AG_TRACE");
		if (traceSpec != null)
		{
			// Any AG_TRACE value turns debug on, even without a dest= token, but output still goes
			// nowhere unless a destination is set.
			g_debugFlag = true;
			StringTokenizer stringtokenizer = new StringTokenizer(traceSpec, ",");
			do
			{
				if (!stringtokenizer.hasMoreTokens())
				{
					break;
				}
				String token = stringtokenizer.nextToken();
				// At least one character must follow "dest="; any value other than out or err is
				// taken as a file path, so AG_TRACE=dest=err,ts sends timestamped lines to stderr.
				if (token.startsWith("dest=") && token.length() > 5)
				{
					String dest = token.substring(5);
					if (dest.equals("out"))
					{
						g_traceDest = 1;
					}
					else if (dest.equals("err"))
					{
						g_traceDest = 2;
					}
					else
					{
						FileOutputStream fileoutputstream = null;
						try
						{
							g_traceStream = new PrintStream(
									new FileOutputStream(dest));
							g_traceDest = 3;
						}
						catch (Exception exception)
						{
							System.err
									.println("ERROR: AgTrace: failed to open trace file <"
											+ dest + ">");
							// A file that cannot be opened turns debug back off, but later ts or
							// threads tokens are still applied.
							g_debugFlag = false;
						}
					}
				}
				else if (token.equals("ts"))
				{
					setTimestampFlag(true);
				}
				else if (token.equals("threads"))
				{
					setThreadFlag(true);
				}
			}
			while (true);
		}
	}
}
