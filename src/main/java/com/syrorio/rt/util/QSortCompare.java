/*
 * Ordering callback: compare another object to this one, passing caller-supplied context.
 */
package com.syrorio.rt.util;

public interface QSortCompare
{
    public int compare(QSortCompare obj2, Object info);
}
