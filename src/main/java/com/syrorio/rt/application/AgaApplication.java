package com.syrorio.rt.application;

import com.syrorio.rt.atlas.AtCommandStateMgr;
import com.syrorio.rt.atlas.AtPanel;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Starts a subprogram in an application window.
 */
public class AgaApplication
{
	private static AgsSubprogram g_subprogram;

	/**
	 * The running subprogram, null before main has made its window.
	 */
	public static AgsSubprogram getSubprogram()
	{
		return g_subprogram;
	}

	/**
	 * Creates the subprogram of the named class, hands it the arguments, gives it a window with
	 * its title and menu bar, starts it and shows the window. Closing the window is File, Exit.
	 */
	public static void main(final String classname, final String[] argv)
	{
		try
		{
			// The subprogram is a Swing component, so it is made and started on the event dispatch
			// thread. invokeAndWait keeps main waiting until the window is up. A failure in either
			// place ends the process with status 1.
			EventQueue.invokeAndWait(new Runnable()
			{
				public void run()
				{
					try
					{
						AgsSubprogram sub = (AgsSubprogram)Class.forName(classname).getDeclaredConstructor().newInstance();
						sub.processArguments(argv);
						start(sub);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						System.exit(1);
					}
				}
			});
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.exit(1);
		}
	}

	private static void start(final AgsSubprogram sub)
	{
		JFrame frame = new JFrame(sub.getTitle());
		// Closing is left to the subprogram's File, Exit command, so the window stays up unless
		// that command ends the program.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				sub.doAtCommand(AgsSubprogram.AC_FILE_EXIT, null);
			}
		});
		frame.getContentPane().add(sub);
		frame.setMenuBar(sub.getMenuBar(null));
		// Set before the focus listeners are added and startSubprogram runs, since
		// AtHelper.getFocusedPanel returns null while this is unset.
		g_subprogram = sub;

		KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// Key events go first to the AtPanels above the component they are for
		focus.addKeyEventDispatcher(new KeyEventDispatcher()
		{
			public boolean dispatchKeyEvent(KeyEvent e)
			{
				Component c = e.getComponent();
				while (c != null && !(c instanceof AtPanel))
					c = c.getParent();
				// True stops the event's dispatch; a component with no AtPanel above it gets its
				// keys as usual.
				return c != null && ((AtPanel)c).preprocessKeyEvent(e);
			}
		});
		focus.addPropertyChangeListener("focusOwner", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				AtCommandStateMgr.update();
			}
		});

		sub.startSubprogram();
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		// Run once more after the window is shown, so command states are set even when no focus
		// change follows.
		AtCommandStateMgr.update();
	}
}
