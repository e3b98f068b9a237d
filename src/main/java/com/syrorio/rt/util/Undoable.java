package com.syrorio.rt.util;

/**
 * Interface for commands that can be undone.
 */
public interface Undoable
{
    /**
     * Do the operation.
     */
    void doIt() throws AgoException;

    /**
     * Undo the operation.
     */
    void undo() throws AgoException;

    /**
     * Redo the operation.
     */
    void redo() throws AgoException;


    /**
     * Try to combine this command with another one.  If applicable, eliminates
     * need for two objects on undo chain.  If you need to combine two kinds of
     * command objects, this can be done by specific casting in the called
     * implementation of this method.
     *
     * If the combine works, the passed-in object is recycled by the caller.
     * You may directly copy its state, so long as you aren't copying anything it allocated.
     * If this routine returns true, this object subsumes the
     * passed-in object, and the passed-in object must not be used for anything.
     *
     * If the combine fails for some reason, return false.
     *
     * If this object has no need to be combined with another one, just return false.
     */
    boolean combine(Undoable u);


    /**
     * Recycle the state maintained by this object.  No state allocated by this object should
     * be retained by future doIt, undo, or redo calls after this is called.  After this is called,
     * this object is no longer on the undo chain.
     */
    void recycle();

}
