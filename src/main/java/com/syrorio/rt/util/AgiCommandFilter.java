/*
 * Asked for a yes-or-no decision for each command code and object.
 */
package com.syrorio.rt.util;

public interface AgiCommandFilter
{
    public boolean filterAtCommand(int command, Object obj);
}
