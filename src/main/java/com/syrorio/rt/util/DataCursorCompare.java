package com.syrorio.rt.util;

/**
    An interface for custom comparisons of two <code>DataCursor</code>s,
	used when sorting a <code>DataStore</code> cursor level.
*/
public interface DataCursorCompare
{  
    /**
	    The implementor of this method must determine the "greater than" rules
		for the two cursors and return a value describing their relationship.
		
        @param a The left value
        @param b The right value
        @param custom Input to caller defined comparison
        @return A value describing the ordering of the two cursors
     */
    public int dataCursorCompare(DataCursor a, DataCursor b, Object custom);
}
