/*
 * Hands out one cached Color per RGB triple, so equal requests share one object.
 */
package com.syrorio.rt.gui;

import java.awt.Color;
import java.util.HashMap;

/**
 * Shares one Color object for each RGB value.
 */
public class AgoColorManager
{
	private static final HashMap g_colors = new HashMap();

	public static synchronized Color getColor(int r, int g, int b)
	{
		// Each component gets its own byte, e.g. (1,2,3) gives 0x010203.
		Integer key = Integer.valueOf((r << 16) | (g << 8) | b);
		Color color = (Color)g_colors.get(key);
		if (color == null)
		{
			color = new Color(r, g, b);
			g_colors.put(key, color);
		}
		return color;
	}
}
