package com.syrorio.rt.atlas;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.MediaTracker;

public class AtImageHelper
{
	/**
	 * MediaTracker needs a component; this one stands in when the caller gives no observer.
	 */
	private static final Component g_tracker = new Container();

	/**
	 * Waits until the image is loaded, so that its width and height are known.
	 */
	public static void waitForSize(Image image, Component observer)
	{
		MediaTracker tracker = new MediaTracker(observer == null ? g_tracker : observer);
		tracker.addImage(image, 0);
		try
		{
			tracker.waitForID(0);
		}
		catch (InterruptedException ex)
		{
			// Restores the interrupt flag; the image may then be unloaded still.
			Thread.currentThread().interrupt();
		}
	}
}
