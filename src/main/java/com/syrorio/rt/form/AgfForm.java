package com.syrorio.rt.form;

import javax.swing.JPanel;

/**
 * A form: a panel whose children are placed by their own bounds.
 */
public class AgfForm extends JPanel
{
	public AgfForm()
	{
		// A null layout means each child is drawn at the bounds it is given.
		setLayout(null);
	}
}
