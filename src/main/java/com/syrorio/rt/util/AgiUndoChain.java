package com.syrorio.rt.util;

public interface AgiUndoChain
{
	/**
	 * Performs the action and records it, so undo and redo step back and forth through the chain.
	 */
	void doIt(Undoable undoable) throws AgoException;
	boolean canUndo();
	boolean canRedo();
	void undo() throws AgoException;
	void redo() throws AgoException;
	void clear();
	/**
	 * Records the current point so that hasChangedSinceMarked can report later edits.
	 */
	void mark();
	boolean hasChangedSinceMarked();
	void DEBUGDump();
}
