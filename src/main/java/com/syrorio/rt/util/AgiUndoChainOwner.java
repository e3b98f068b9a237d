package com.syrorio.rt.util;

public interface AgiUndoChainOwner
{
	/**
	 * Asks the owner to refresh the undo menu after the chain changes.
	 */
	public void updateUndoMenu();
}
