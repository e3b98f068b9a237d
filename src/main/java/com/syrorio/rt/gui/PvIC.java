package com.syrorio.rt.gui;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.util.AgoRsrcMgr;

import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A module's resources (strings, images, image tips) and the menus built from its menu data.
 *
 * <p>Menu data is a list of ints: -1 starts a menu, an (id, flags) pair adds an item whose label
 * is string id, -3 adds a separator, -2 ends the menu and -5 ends the menu bar. The title of the
 * n-th menu of menu data index i is the resource "Menu_i_n". An item sends its id as an
 * AtCommand through the focused panels (AtHelper.fireAtCommand).
 */
public class PvIC extends AgoRsrcMgr
{
	private static final int MENU = -1;
	private static final int END_MENU = -2;
	private static final int SEPARATOR = -3;
	private static final int END_BAR = -5;

	public PvIC(String classbase, String filename)
	{
		super(classbase, filename);
	}

	public MenuBar loadMenuBar(int[] data, int index, Component owner, Menu windowsubmenu)
	{
		MenuBar menubar = new MenuBar();
		int count = 0;
		// Stops at END_BAR. Anything outside a MENU ... END_MENU group is skipped.
		for (int i = 0; i < data.length && data[i] != END_BAR; i++)
		{
			if (data[i] == MENU)
			{
				// count advances only on MENU, so the n-th menu gets the title Menu_index_n
				// whatever items came before it.
				Menu menu = new Menu(getRsrc("Menu_" + index + "_" + count++, getRsrcLocale()));
				// addItems returns the index of the END_MENU, and the loop's i++ then steps past
				// it.
				i = addItems(menu, data, i + 1);
				menubar.add(menu);
			}
		}
		return menubar;
	}

	public PopupMenu loadPopupMenu(int[] data, int index, Component owner)
	{
		PopupMenu popup = new PopupMenu();
		// A leading MENU marker is skipped, so popup data may be written in the same layout as one
		// menu of a bar.
		addItems(popup, data, data.length > 0 && data[0] == MENU ? 1 : 0);
		return popup;
	}

	/**
	 * Adds the items from data[i] up to the end of the menu; returns the index of its END_MENU.
	 */
	private int addItems(Menu menu, int[] data, int i)
	{
		for (; i < data.length && data[i] != END_MENU && data[i] != END_BAR; i++)
		{
			if (data[i] == SEPARATOR)
			{
				menu.addSeparator();
			}
			else
			{
				// An item takes two ints. i is advanced here past the id, and the loop's i++ steps
				// past the flags.
				final int id = data[i++];	// data[i] is then the item flags, not used here
				MenuItem item = new MenuItem(getString(id));
				item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Each listener keeps its own final id; the command is sent with a null
						// argument.
						AtHelper.fireAtCommand(id, null);
					}
				});
				menu.add(item);
			}
		}
		return i;
	}
}
