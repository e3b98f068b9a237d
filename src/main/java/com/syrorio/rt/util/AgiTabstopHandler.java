package com.syrorio.rt.util;

import java.awt.Component;

public interface AgiTabstopHandler
{
	/**
	 * Returns the components in the order focus should move between them.
	 */
	public Component[] getTabOrder();
}
