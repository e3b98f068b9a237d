package com.syrorio.rt.util;

/**
 * Undo chain.  Holds commands and allows them to be undone, redone, 
 * and recycled as needed.
 */
// Note: The relationship of the first, last, and current pointers bears close examination to
// understand how undo, redo, and the stack wrapping work, and how they relate to the
// canUndo() and canRedo() methods.
//
// first is the oldest command.  In a chain of length zero, first == last.
// current tracks the location at which the redo chain starts.
// last tracks the first command after the end of the chain.  If last reaches
// first + MAX_UNDO + 1, first is advanced.
// canUndo() is true if current > first (we can undo back to first, but no further)
// canRedo() is true if current < last (we can redo forward to last, but no further)
public class UndoChain implements AgiUndoChain
{
    /**
     * The ring buffer holds MAX_UNDO + 1 slots, one more than the undo depth, so the slot at last
     * never overlaps a live entry at first.
     */
    public static final int MAX_UNDO = 100;

    /**
     *   Constructor.
     */
    public UndoChain(AgiUndoChainOwner subprog)
    {
        m_owner = subprog;
    }


    /**
     * Performs the operation and adds it to the chain.
     */
    public void doIt(Undoable u) throws AgoException
    {
        // remember whether redo was available before it is discarded
        boolean hadRedo = current < last;

        // recycle any redo entries from current up to last
        recycle(current, last);

        // If we can combine u with the head of the chain, we don't need to allocate
        // a new place for command u.  The head of the chain absorbs it, and last
        // is moved back to current.
        if (current > first && getEvent(current-1).combine(u))
        {
            // The combined command has already been absorbed by the head, so it is recycled here
            // and never stored; redo entries were cleared above, so last simply collapses to
            // current.
            u.recycle();
            last = current;
            if (hadRedo)
                m_owner.updateUndoMenu();
        }
        else
        {
            // can't combine it, so allocate a new slot
            u.doIt();

            // make the current event u
            setEvent(current, u);

            // advance current
            current++;

            // advance last to be the same as current
            last = current;

            // if the number of undo steps is too big...
            if (last == first + MAX_UNDO + 1)
            {
                // ...drop the oldest undo step
                ++first;
            }

            // if this is the first undo point, or redo entries were discarded ...
            if (current == first + 1 || hadRedo)
            {
                // ... be sure to allow this operation to be undone
                m_owner.updateUndoMenu();
            }
        }
        m_hasChangedSinceMarked = true;
    }

    /**
     * Returns true if we have something to undo.
     */
    public boolean canUndo()
    {
        return current > first;
    }


    /**
     * Undoes the last event.
     */
    public void undo() throws AgoException
    {
        if (current > first)
        {
            // if we were at end of redo chain, and we're not now at end, say we can do undo
            current--;
            // The menu only changes at the edges: undo becomes unavailable at first, and redo
            // becomes available on leaving the end of the chain.
            if (current == first || current+1 == last)
                m_owner.updateUndoMenu();
            // current is decremented first, so current now indexes the command being undone.
            getEvent(current).undo();
        }

        // Set even when there was nothing to undo.
        m_hasChangedSinceMarked = true;
    }


    /**
     * Returns true if we have something to redo.
     */
    public boolean canRedo()
    {
        return current < last;
    }


    /**
     * Redoes the last event.
     */
    public void redo() throws AgoException
    {
        if (current < last)
        {
            // if we were at end of undo chain, and we're not now at end, say we can do redo
            current++;
            // Mirrors undo: undo becomes available on leaving first, and redo becomes unavailable
            // on reaching last.
            if (current == first+1 || current == last)
                m_owner.updateUndoMenu();
            getEvent(current-1).redo();
        }

        m_hasChangedSinceMarked = true;
    }


    /**
     * Clears the chain.
     */
    public void clear()
    {
        // save this, so we know to update the menu only if something happens
        boolean updatemenus = first != last;

        if (m_observer != null)
            m_observer.clearUndo();

        // All live commands are recycled before the indices reset, so slots from the wrapped range
        // are released too.
        recycle(first, last);
        first = 0;
        last = 0;
        current=0;

        // The menu is refreshed only if the chain held something before the clear.
        if (updatemenus)
            m_owner.updateUndoMenu();

        m_hasChangedSinceMarked = false;
    }


    /**
     * Sets the Undo Chain observer.  Only one observer is maintained.
     */
    public void setUndoObserver(AgiUndoChainObserver observer)
    {
        m_observer = observer;
    }


    /**
     * Flags a mark point.  hasChangedSinceMarked() returns false until the
     * chain is changed again.
     */
    public void mark()
    {
        m_hasChangedSinceMarked = false;
    }


    /**
     * Returns true if the chain has changed since the last mark.
     * @return Returns true if the chain has changed since the last mark.
     */
    public boolean hasChangedSinceMarked()
    {
        return m_hasChangedSinceMarked;
    }


    /**
     * Performs recycle() on any non-null entries in the queue between the passed
     * indexes.  The entries corresponding to the passed indexes will then be set
     * to null.
     */
    private void recycle(int from, int to)
    {
        // Indices are absolute counters, not slot numbers; getEvent maps them onto the ring, so
        // from can be any value no greater than to.
        for (int i = from; i < to; ++i)
        {
            if (getEvent(i) != null)
            {
                getEvent(i).recycle();
                setEvent(i, null);
            }
        }
    }


    /**
     * Returns the event at the passed location in the circular queue.
     */
    private Undoable getEvent(int i)
    {
        // Example: with 101 slots, index 105 maps to slot 4.
        return m_queue[i % (MAX_UNDO+1)];
    }


    /**
     * Stores the event at the passed location in the circular queue.
     */
    private void setEvent(int i, Undoable u)
    {
        m_queue[i % (MAX_UNDO+1)] = u;
    }


    /**
     * Dumps the state of the undo chain for debugging.
     */
    public void DEBUGDump()
    {
        System.out.println("Undo chain: first = " + first + ", last = " + last + ", current = " + current);
        // Walks only the live range, from first up to but not including last; c marks the current
        // position, where the redo entries begin.
        for (int i = first; i < last; ++i)
        {
            if (i == current)   System.out.println("[" + i + "] c " + getEvent(i));
            else                System.out.println("[" + i + "]   " + getEvent(i));
        }
    }


    // queue of Undoable objects
    private Undoable[] m_queue = new Undoable[MAX_UNDO + 1];

    // index to the first entry in the queue
    private int first;

    // index to the first entry NOT in the queue
    private int last;

    // index to the first entry in the queue which is beyond end of undo chain
    private int current = 0;

    // Whether the chain has changed since the last mark.
    private boolean m_hasChangedSinceMarked;

    // owner needs to set up menus if they change
    private AgiUndoChainOwner m_owner;

    // only one observer allowed
    private AgiUndoChainObserver m_observer;

}
