package com.syrorio.rt.atlas;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

/**
 * A panel in the AtCommand chain. Commands, command enabling and key pre-processing that a panel
 * does not handle go on to the nearest enclosing AtPanel; a subclass handles what it knows and
 * calls the super method for the rest.
 */
public class AtPanel extends JPanel
{
	public void doAtCommand(int id, Object arg)
	{
		// getParent may be null or no AtPanel; getPanel climbs to the nearest AtPanel above, and
		// with none the command is dropped.
		AtPanel parent = AtHelper.getPanel(getParent());
		if (parent != null)
			parent.doAtCommand(id, arg);
	}

	public void enableAtCommands(AtCommandStateMgr statemgr)
	{
		AtPanel parent = AtHelper.getPanel(getParent());
		if (parent != null)
			parent.enableAtCommands(statemgr);
	}

	/**
	 * Offered each key event of the window before it is dispatched; true consumes it.
	 */
	public boolean preprocessKeyEvent(KeyEvent e)
	{
		AtPanel parent = AtHelper.getPanel(getParent());
		// False when no panel up the chain consumes the key, so it is dispatched as usual.
		return parent != null && parent.preprocessKeyEvent(e);
	}

	/**
	 * Repaints the panel, so that a child put in the place of the removed one shows even when it
	 * takes the same bounds.
	 */
	public void remove(Component c)
	{
		super.remove(c);
		// A child put in place of the removed one can take the same bounds, and would otherwise
		// not show.
		repaint();
	}

	/**
	 * How a background image is drawn. No background image is set on these panels, so the mode
	 * changes nothing.
	 */
	public void setBackgroundImageMode(int mode)
	{
	}
}
