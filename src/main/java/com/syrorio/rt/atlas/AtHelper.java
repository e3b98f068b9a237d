package com.syrorio.rt.atlas;

import com.syrorio.rt.application.AgaApplication;
import com.syrorio.rt.application.AgsSubprogram;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;

import javax.swing.SwingUtilities;

/**
 * Sends AtCommands into the chain of panels that holds the keyboard focus of the application
 * window: the command goes to the nearest AtPanel at or above the focused component, or to the
 * subprogram's primary component when nothing in the window has the focus.
 */
public class AtHelper
{
	public static Frame getFrame(Component c)
	{
		while (c != null && !(c instanceof Frame))
			c = c.getParent();
		// Null when c is null or has no Frame above it.
		return (Frame)c;
	}

	public static void fireAtCommand(int id, Object arg)
	{
		AtPanel panel = getFocusedPanel();
		if (panel != null)
			panel.doAtCommand(id, arg);
		// Runs even when no panel took the command, since a command may change what is enabled.
		AtCommandStateMgr.update();
	}

	/**
	 * As fireAtCommand, but later, on the event dispatch thread.
	 */
	public static void postAtCommand(final int id, final Object arg)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				fireAtCommand(id, arg);
			}
		});
	}

	/**
	 * The nearest AtPanel at or above c.
	 */
	static AtPanel getPanel(Component c)
	{
		while (c != null && !(c instanceof AtPanel))
			c = c.getParent();
		return (AtPanel)c;
	}

	static AtPanel getFocusedPanel()
	{
		AgsSubprogram sub = AgaApplication.getSubprogram();
		if (sub == null)
			return null;
		Frame frame = getFrame(sub);
		Component focus = frame == null ? null : frame.getMostRecentFocusOwner();
		// A focus owner outside the subprogram's tree falls back to the primary component.
		if (focus == null || !SwingUtilities.isDescendingFrom(focus, sub))
			focus = sub.getPrimaryComponent();
		AtPanel panel = getPanel(focus);
		// With no AtPanel above the focus, the subprogram, itself an AtPanel, takes the command.
		return panel == null ? sub : panel;
	}
}
