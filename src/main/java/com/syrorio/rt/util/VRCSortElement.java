/*
 * Wraps one row of column values for Qsort. The userdata int array holds triples of column index,
 * type and descending flag, compared in order until one key differs.
 */
package com.syrorio.rt.util;

class VRCSortElement implements QSortCompare
{
    final Object[] m_data;

    public VRCSortElement(Object[] data) { m_data = data; }

    public int compare(QSortCompare qsc2, Object userdata)
    {
      int result = 0;
      int[] ud = (int[]) userdata;
      VRCSortElement other = (VRCSortElement) qsc2;
      for (int i=0; i<ud.length; i+=3)
      {
          int colindex = ud[i];
          int type = ud[i + 1];
          boolean desc = (ud[i + 2] != 0);
          Object o1 = m_data[colindex];
          Object o2 = other.m_data[colindex];
          // A type of -1 is filled from the first non-null value and written back into userdata,
          // so later comparisons reuse it.
          if (type == -1)
          {
              if (o1 != null)
                  ud[i + 1] = type = Qsort.getType(o1);
              else if (o2 != null)
                  ud[i + 1] = type = Qsort.getType(o2);
              else    // if both are null, it won't matter
                  continue;
          }
          result = Qsort.compare(o1, o2, type, desc, null);
          if (result != 0)
              return result;
      }
      return result;
    }
}
