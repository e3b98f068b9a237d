package com.syrorio.rt.util;

public interface AgiUndoChainObserver
{
	/**
	 * Tells the observer to discard its undo state.
	 */
	public void clearUndo();
}
