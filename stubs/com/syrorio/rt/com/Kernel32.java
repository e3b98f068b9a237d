/*
 * Stand-in for the Win32 kernel32 entry points of the native bridge (see DllLib): every member
 * fails with UnsatisfiedLinkError, as a missing native library does.
 */
package com.syrorio.rt.com;

public class Kernel32
{
	public static int LoadLibrary(String name)
	{
		throw DllLib.unavailable();
	}

	public static int GetProcAddress(int module, String procName)
	{
		throw DllLib.unavailable();
	}

	public static boolean FreeLibrary(int module)
	{
		throw DllLib.unavailable();
	}

	public static int getKernelProc(String procName)
	{
		throw DllLib.unavailable();
	}
}
