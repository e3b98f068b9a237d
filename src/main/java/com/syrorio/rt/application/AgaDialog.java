package com.syrorio.rt.application;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Shows a component in a dialog of its own, which closeComponentDialog closes with a result.
 */
public class AgaDialog
{
	/**
	 * Keyed by the content component. A result is held only from closeComponentDialog until
	 * showComponent returns.
	 */
	private static final HashMap g_results = new HashMap();

	/**
	 * Shows content in a dialog over owner; a width and height of -1 size it to the content. A
	 * modal dialog blocks until it is closed and returns the result given to closeComponentDialog,
	 * or null when the window was closed; otherwise the result is null. The context argument is
	 * not used.
	 */
	public static Object showComponent(Frame owner, Object context, Component content, String title,
		boolean modal, boolean resizable, int width, int height)
	{
		JDialog dialog = new JDialog(owner, title, modal);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.setResizable(resizable);
		dialog.getContentPane().add(content);
		dialog.pack();
		// The packed size stays unless both are other than -1.
		if (width != -1 && height != -1)
			dialog.setSize(width, height);
		dialog.setLocationRelativeTo(owner);
		synchronized (g_results)
		{
			// Drops a result left from an earlier showing of the same content, so closing the
			// window returns null.
			g_results.remove(content);
		}
		// A modal dialog blocks here until it is disposed; a modeless one returns at once, before
		// any result is put.
		dialog.setVisible(true);
		synchronized (g_results)
		{
			return g_results.remove(content);
		}
	}

	public static void closeComponentDialog(Component content, Object result)
	{
		synchronized (g_results)
		{
			g_results.put(content, result);
		}
		Window window = SwingUtilities.getWindowAncestor(content);
		if (window != null)
			window.dispose();
	}
}
