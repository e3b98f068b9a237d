package com.syrorio.rt.atlas;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A menu item that sends its AtCommand to a target panel, and is enabled by AtCommandStateMgr.
 */
public class AtMenuItem extends MenuItem implements ActionListener
{
	private int m_cmdid;
	private AtPanel m_target;

	private AtMenuItem(String label, int cmdid, AtPanel target)
	{
		super(label);
		m_cmdid = cmdid;
		m_target = target;
		addActionListener(this);
	}

	/**
	 * Adds an item to menu that sends cmdid to target when chosen.
	 */
	public static MenuItem add(Menu menu, String label, int cmdid, AtPanel target)
	{
		AtMenuItem item = new AtMenuItem(label, cmdid, target);
		menu.add(item);
		return item;
	}

	public int getAtCommandCode()
	{
		return m_cmdid;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Goes to the fixed target, not to the focused panel as AtHelper.fireAtCommand does. The
		// target's chain handles what it does not.
		m_target.doAtCommand(m_cmdid, null);
		// The command may change what is enabled.
		AtCommandStateMgr.update();
	}
}
