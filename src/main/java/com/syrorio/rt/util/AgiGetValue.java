/*
 * Gets or sets a value through a DataCursor, flags and two arguments.
 */
package com.syrorio.rt.util;

public interface AgiGetValue
{
  public Object ag_getValue(DataCursor c, int nFlags, Object obj, Object obj2);
  public boolean ag_setValue(DataCursor c, int nFlags, Object obj, Object obj2, Object value);
}
