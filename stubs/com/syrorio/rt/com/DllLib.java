/*
 * Stand-in for the Win32 native bridge (raw 32-bit pointers into Windows DLLs), which cannot
 * exist on this host. Every member fails with UnsatisfiedLinkError, as a missing native
 * library does; SunWin32Toolkit's callers already handle that.
 */
package com.syrorio.rt.com;

public class DllLib
{
	static UnsatisfiedLinkError unavailable()
	{
		return new UnsatisfiedLinkError("Win32 native bridge not available");
	}

	public static int call(int fn, int... args)
	{
		throw unavailable();
	}

	public static int read4(int ptr, int offset)
	{
		throw unavailable();
	}

	public static void write4(int ptr, int offset, int value)
	{
		throw unavailable();
	}

	public static void write2(int ptr, int offset, short value)
	{
		throw unavailable();
	}

	public static int readN(int size, int ptr, int offset)
	{
		throw unavailable();
	}

	public static void writeN(int size, int ptr, int offset, int value)
	{
		throw unavailable();
	}

	public static void copy(byte[] src, int srcOffset, int ptr, int len)
	{
		throw unavailable();
	}

	public static void copy(char[] src, int srcOffset, int ptr, int len)
	{
		throw unavailable();
	}

	public static int allocCoTaskMem(int size)
	{
		throw unavailable();
	}

	public static void freeCoTaskMem(int ptr)
	{
		throw unavailable();
	}

	public static String ptrToStringUni(int ptr)
	{
		throw unavailable();
	}

	public static String ptrToStringAnsi(int ptr)
	{
		throw unavailable();
	}

	public static int stringToPtrUni(String s)
	{
		throw unavailable();
	}

	public static int stringToPtrAnsi(String s)
	{
		throw unavailable();
	}
}
