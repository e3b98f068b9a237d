package com.syrorio.rt.application;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.atlas.AtPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * A program run by AgaApplication in its own window: the subprogram fills the window, with its
 * primary component above a status line. It is the end of the AtCommand chain.
 */
public abstract class AgsSubprogram extends AtPanel
{
	/** File, Exit: handled here by ending the program. */
	public static final int AC_FILE_EXIT = 126;

	private Component m_primary;
	/**
	 * A single space gives the status line a text height before the first status is shown.
	 */
	private JLabel m_status = new JLabel(" ");

	public AgsSubprogram()
	{
		setLayout(new BorderLayout());
		m_status.setBorder(BorderFactory.createLoweredBevelBorder());
		add(m_status, BorderLayout.SOUTH);
	}

	/**
	 * The window's menu bar, or null for none.
	 */
	public MenuBar getMenuBar(Menu windowmenu)
	{
		return null;
	}

	/**
	 * Called with the command line before the window is made.
	 */
	public void processArguments(String[] argv) throws Exception
	{
	}

	/**
	 * Called once the window and its menu bar exist, before the window is shown.
	 */
	public abstract void startSubprogram();

	public String getTitle()
	{
		return "";
	}

	public void setIconImage(Image image)
	{
		Frame frame = AtHelper.getFrame(this);
		if (frame != null)
			frame.setIconImage(image);
	}

	public void addPrimaryComponent(Component c)
	{
		m_primary = c;
		// The status line keeps SOUTH and this takes CENTER. AtHelper sends commands to the
		// primary component when nothing in the window has the focus.
		add(c, BorderLayout.CENTER);
	}

	public Component getPrimaryComponent()
	{
		return m_primary;
	}

	/**
	 * Shows text in the status line; may be called from any thread.
	 */
	public void displayStatus(Object source, final String text)
	{
		// Queued so that worker threads may call this while the label is only touched on the event
		// dispatch thread. Texts appear in call order.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				m_status.setText(text);
			}
		});
	}

	public void doAtCommand(int id, Object arg)
	{
		// The end of the chain: commands other than File, Exit stop here, as super is not called.
		if (id == AC_FILE_EXIT)
			System.exit(0);
	}
}
