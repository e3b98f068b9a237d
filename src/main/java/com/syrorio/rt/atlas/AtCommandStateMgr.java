/*
 * update rebuilds the command state from nothing on each call. A new instance starts with every
 * command off, the focused panel and the AtPanels above it switch on the ones they handle, and
 * then the window's buttons and menu items are set from those bits. A command that no panel
 * enables ends up disabled, and nothing carries over from an earlier update.
 */
package com.syrorio.rt.atlas;

import com.syrorio.rt.form.AgcButtonImage;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.util.BitSet;

/**
 * Collects the AtCommands that the panels of the focused chain enable, then enables the tool
 * buttons and AtMenuItems of the window by them. Menu items loaded from resources stay enabled.
 */
public class AtCommandStateMgr
{
	private BitSet m_enabled = new BitSet();

	public static void update()
	{
		// Components must only be changed on the event dispatch thread, so a call from any other
		// thread posts itself there and returns at once.
		if (!EventQueue.isDispatchThread())
		{
			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					update();
				}
			});
			return;
		}
		AtPanel panel = AtHelper.getFocusedPanel();
		Frame frame = AtHelper.getFrame(panel);
		// Before the subprogram exists getFocusedPanel gives null, and getFrame(null) is null too,
		// so this return also keeps panel from being used while it is null.
		if (frame == null)
			return;
		AtCommandStateMgr statemgr = new AtCommandStateMgr();
		panel.enableAtCommands(statemgr);
		statemgr.apply(frame);
		MenuBar menubar = frame.getMenuBar();
		// Only the direct items of each top-level menu are visited, so items inside a submenu keep
		// their state.
		for (int i = 0; menubar != null && i < menubar.getMenuCount(); i++)
		{
			Menu menu = menubar.getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++)
			{
				MenuItem item = menu.getItem(j);
				if (item instanceof AtMenuItem)
					item.setEnabled(statemgr.m_enabled.get(((AtMenuItem)item).getAtCommandCode()));
			}
		}
	}

	public void enableAtCommand(int id)
	{
		m_enabled.set(id);
	}

	public void disableAtCommand(int id)
	{
		m_enabled.clear(id);
	}

	/**
	 * Enables first to last, both included.
	 */
	public void enableAtCommands(int first, int last)
	{
		// BitSet.set excludes its upper bound, hence last + 1: enableAtCommands(10, 12) sets 10,
		// 11 and 12.
		m_enabled.set(first, last + 1);
	}

	private void apply(Container container)
	{
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++)
		{
			// AgcButtonImage is itself a Container, so it is tested first; this way a button is
			// enabled rather than searched for children.
			if (children[i] instanceof AgcButtonImage)
			{
				AgcButtonImage button = (AgcButtonImage)children[i];
				button.setEnabled(m_enabled.get(button.getAtCommandCode()));
			}
			else if (children[i] instanceof Container)
			{
				apply((Container)children[i]);
			}
		}
	}
}
