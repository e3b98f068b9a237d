/*
 * Stand-in for the Phaos toolkit's utility class (an outside product that no registry serves):
 * the hex codec, over java.util.HexFormat. toHexString gives lower-case digits without
 * separators; fromHexString also takes ':', '-' and white space between the digits.
 */
package com.phaos.utils;

import java.util.HexFormat;

public class Utils
{
	public static String toHexString(byte[] bytes)
	{
		return HexFormat.of().formatHex(bytes);
	}

	public static byte[] fromHexString(String hex)
	{
		return HexFormat.of().parseHex(hex.replaceAll("[:\\-\\s]", ""));
	}
}
