package com.syrorio.rt.event;

/**
 * Cursor moves come in pairs: cursorPreChange before the move, cursorChanged after it.
 */
public interface AgiRowCursorListener
{
	/**
	 * This event method is called before the cursor changes.  Means you are
	 * in the edit state.  This gives the control a chance to validate and
     * commit (accept) changes.
	 * Since this edit state can be aborted by the user, the other event cannot
     * be relied upon to do the accept/commit.
	 */
	public void cursorPreChange(AgoPropertyChangeEvent evt);

	/**
	 * The cursor has just been positioned to a new row.
	 */
	public void cursorChanged(AgoPropertyChangeEvent evt);
}
