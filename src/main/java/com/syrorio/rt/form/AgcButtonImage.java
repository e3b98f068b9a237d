package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.gui.PvIC;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * A tool button drawn from an image resource. A click sends its AtCommand (AtHelper.fireAtCommand)
 * after a toggle button has flipped its state or a radio button has been set, so the command sees
 * the new state. Setting a radio button clears the others of its group in the same container.
 */
public class AgcButtonImage extends JComponent
{
	private int m_identifier;
	private int m_cmdid;
	private Image m_image;
	private Image m_imagedown;
	private boolean m_radio;
	private boolean m_toggle;
	private String m_group;
	private boolean m_state;
	private boolean m_pressed;

	/** Shades drawn over the image of a pressed and of a disabled button. */
	private static final Color DOWN = new Color(0, 0, 0, 48);
	/**
	 * Alpha 48 of 255 darkens a pressed image slightly; alpha 160 washes a disabled one out toward
	 * light grey.
	 */
	private static final Color DISABLED = new Color(208, 208, 208, 160);

	public AgcButtonImage()
	{
		// Mouse events reach processMouseEvent with no listener added.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	public void setIdentifier(int id) { m_identifier = id; }

	public void setAtCommandCode(int cmdid) { m_cmdid = cmdid; }

	public int getAtCommandCode() { return m_cmdid; }

	/**
	 * Takes image id for the button and id+1 for the pressed button, and the tip of image id.
	 */
	public Image setImageFromRsrc(PvIC ic, int id)
	{
		m_image = ic.getImage(id);
		// Image 40, for instance, gives the button and 41 its pressed look.
		m_imagedown = ic.getImage(id + 1);
		setToolTipText(ic.getImageTip(id));
		repaint();
		return m_image;
	}

	public void setRadio() { m_radio = true; }

	public void setToggle() { m_toggle = true; }

	public void setButtonGroup(String group) { m_group = group; }

	public boolean getState() { return m_state; }

	public void setState(boolean state)
	{
		m_state = state;
		// Only setting true clears the group, so clearing a radio button can leave its group with
		// none set.
		if (state && m_radio && m_group != null && getParent() != null)
		{
			Component[] siblings = getParent().getComponents();
			for (int i = 0; i < siblings.length; i++)
			{
				// Only siblings in the same parent with an equal group name are cleared; buttons
				// in other containers keep their state.
				if (siblings[i] != this && siblings[i] instanceof AgcButtonImage
					&& m_group.equals(((AgcButtonImage)siblings[i]).m_group))
				{
					((AgcButtonImage)siblings[i]).m_state = false;
					// The field is set directly rather than through setState, so only a repaint is
					// needed.
					siblings[i].repaint();
				}
			}
		}
		repaint();
	}

	protected void processMouseEvent(MouseEvent e)
	{
		super.processMouseEvent(e);
		// super runs first, so listeners get events even while the button is disabled.
		if (!isEnabled())
			return;
		if (e.getID() == MouseEvent.MOUSE_PRESSED)
		{
			m_pressed = true;
			repaint();
		}
		else if (e.getID() == MouseEvent.MOUSE_RELEASED && m_pressed)
		{
			m_pressed = false;
			repaint();
			// Releasing outside the button cancels the click; the pressed look is cleared either
			// way.
			if (contains(e.getPoint()))
			{
				if (m_toggle)
					setState(!m_state);
				else if (m_radio)
					setState(true);
				// A radio button that was already set still sends its command.
				AtHelper.fireAtCommand(m_cmdid, null);
			}
		}
	}

	protected void paintComponent(Graphics g)
	{
		// A set toggle or radio button is drawn pressed too.
		boolean down = m_state || m_pressed;
		Image image = down ? m_imagedown : m_image;
		if (image != null)
			g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
		if (down || !isEnabled())
		{
			g.setColor(down ? DOWN : DISABLED);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		g.setColor(Color.lightGray);
		// Raised when up, sunk when down.
		g.draw3DRect(0, 0, getWidth() - 1, getHeight() - 1, !down);
	}
}
