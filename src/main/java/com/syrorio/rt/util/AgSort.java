package com.syrorio.rt.util;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * AgSort: Sorting utility class.
 * This class can sort objects.
 * It can also sort Strings with or without a locale.
 */
public class AgSort
{
    // constants defining the type of the array being sorted
    /** this is a sort of unknown objects */
    public static final int SORTUNKNOWN = 0;
    /** this is a sort on String objects */
    public static final int SORTSTRING = 1;
    /** this is a sort on Double objects */
    public static final int SORTDOUBLE = 2;
    /** this is a sort on Integer objects */
    public static final int SORTINT = 3;
    /** this is a sort on Long objects */
    public static final int SORTLONG = 4;
    /** this is a sort on Float objects */
    public static final int SORTFLOAT = 5;
    /** this is a sort on BigDecimal objects */
    public static final int SORTNUMERIC = 6;
    /** this is a sort on Date objects */
    public static final int SORTDATE = 7;
    /** this is a sort on java.sql.Date objects */
    public static final int SORTSQLDATE = 8;
    /** this is a sort on java.sql.Time objects */
    public static final int SORTSQLTIME = 9;
    /** this is a sort on java.sql.TimeStamp objects */
    public static final int SORTSQLTIMESTAMP = 10;
    /** this is a sort on user objects derived from QSortCompare */
    public static final int SORTUSER = 11;
    /** this is a sort on Byte objects */
    public static final int SORTBYTE = 12;
    /** this is a sort on Short objects */
    public static final int SORTSHORT = 13;
    /** this is a sort on user objects using comparator */
    public static final int SORTUSERCOMPARATOR = 14;
    /** this is a sort on user objects using String collation keys */
    public static final int SORTSTRINGCOLLATIONKEY = 15;

    /**
     * Subfiles with fewer than 7 elements (r - l < 7) are finished by insertion sort instead of
     * being partitioned.
     */
    static final int M = 7;  // Limit for insertion sort
    /**
     * Shared by all threads; set by setLocale and lazily by the five-argument compare.
     */
    static Collator m_collator = null;
    static Locale   m_locale   = null;

    protected AgSort() { }

    /**
     * Set the locale to sort by
     * @param locale - the new locale
     */
    public static void setLocale(Locale locale)
    {
        // setLocale sets both fields without locking, and the sort methods build their own
        // Collator from m_locale rather than using m_collator.
        m_collator = Collator.getInstance(locale);
        m_locale = locale;
    }

    /**
     * Sort an array of objects of any type
     * @param arr - array to sort
     * @param desc - descending sort?
     */
    public static void sort(Object[] arr,boolean desc)
    {
        sort(arr, desc, (Object) null);
    }


    /**
     * Sort an array of objects of any type using a Comparator
     * @param arr - array to sort
     * @param desc - descending sort?
     * @param comp - the Comparator to use
     */
    public static void sort(Object[] arr, boolean desc,
                            Comparator comp)
    {
        sort(arr, desc, (Object) comp);
    }


    /**
     * Sort an array of objects of any type using the specified sort order
     * (null, QSortCompare or Comparator).
     * @param arr        array to sort
     * @param desc       descending sort?
     * @param sortOrder  either null, an object implementing the
     *                     QSortCompare interface, or an object
     *                     implementing the Comparator interface
     */
    public static void sort(Object[] arr, boolean desc, Object sortOrder)
    {
        int             n = arr.length;
        int             r = n - 1;   // right bound of current subfile
        int             l = 0;       // left bound of current subfile
        int             z_m = 0;     // top of the subfile stack
        // Room for the stack of pending subfiles; for n = 1000, log2 gives about 9.97, so 2*9+2 =
        // 20 ints. Slots start at index 1 because z_m is incremented before each store.
        int[]           stack = new int[2 * (int) Misc.log(2.0, n) + 2];
        int             z = 0;
        int             i;
        int             j;
        int             type = SORTUNKNOWN;
        Object          v;
        Comparator      comparator = null;
        Object[]        sourceArr = null;

        // Arrays of 0 or 1 element, and arrays of all nulls below, are left untouched.
        if (n <= 1) return;
        
        // first non-null element in array
        while ((z < n) && (arr[z] == null))
        {
           z++;
        }
        if (z >= n) return;   // nothing to sort

        if (sortOrder instanceof Comparator)
        {
            type = SORTUSERCOMPARATOR;
            comparator = (Comparator) sortOrder;
        }
        else
        {
            // get type of sort
            type = getType(arr[z]);
    
            // strings -- ensure that there is a Collator
            if ((type == SORTSTRING) || (type == SORTUNKNOWN))
            {
                if (m_locale != null)
                {
                    comparator = Collator.getInstance(m_locale);
                }
                else
                {
                    comparator = Collator.getInstance();
                }
            }
        }

        // A user Comparator that is itself a Collator also goes through this key path.
        if (comparator instanceof Collator)
        {
            // converting String to StringCollationKeys speeds up sorting
            Collator collator = (Collator) comparator;
            StringCollationKey[] keyArr = new StringCollationKey[n];

            try
            {
                for (z = 0; z < n; z++)
                {
                    // A key is made for every slot, nulls included, so the sort then compares keys
                    // and null ordering depends on StringCollationKey.
                    keyArr[z] = new StringCollationKey(collator, arr[z]);
                }
            }
            catch(StringIndexOutOfBoundsException SIOBE)
            {
                System.out.println("***AgSort: out of bounds error");
                System.out.println("***AgSort: z = " + z + ", n = " + n +
                                   ",arr.length = " + arr.length);
                System.out.println("***AgSort: arr[z] = " + arr[z]);
                throw SIOBE;
            }

            sourceArr = arr;
            // From here on the sort moves keys in keyArr; the caller's array is not written until
            // the copy-back at the end.
            arr = keyArr;
            type = SORTSTRINGCOLLATIONKEY;
        }

        // this loop with an explicit stack eliminates the expense of recursion
        for (;;)
        {
            if (r - l < M)   // insertion sort when subfile is small
            {
                for (i = l + 1; i <= r; i++)
                {
                   // subfile from l to i-1 is already sorted so
                   // element at arr[i] is inserted into this subfile
                   v = arr[i];
                   // The inner loop runs down to 0 rather than l. This is valid because elements
                   // left of l are never greater than this subfile's elements.
                   for (j = i - 1; j >= 0; j--)
                   {
                      if (compare(arr[j], v, type, desc, sortOrder,
                                  comparator) <= 0)
                      {
                         // v is larger than element at arr[j]
                         break;
                      }
                      arr[j+1] = arr[j];
                   }
                   arr[j + 1] = v;
                }
    
                // The stack is empty, so every subfile has been sorted.
                if (z_m == 0) break;   // <--- all done
    
                // retrieve the last parms
                r = stack[z_m--];
                l = stack[z_m--];
            }
            else
            {
               // use quicksort for bigger problems
               // cut-off is done in 3 elements
               // figure out median of first, middle and the last element
               // then choose the best median as partition element
               // and put it in the middle
    
               swap(arr, (l + r) / 2, l + 1);
               if (compare(arr[l + 1], arr[r], type, desc,
                         sortOrder, comparator) > 0)
               {
                  swap(arr, l + 1, r);
               }
               if (compare(arr[l], arr[r], type, desc,
                         sortOrder, comparator) > 0)
               {
                  swap(arr, l, r);
               }
               if (compare(arr[l + 1], arr[l], type, desc,
                         sortOrder, comparator) > 0)
               {
                  swap(arr, l + 1, l);
               }
    
               // partition
               i = l + 1;
               j = r;
               v = arr[l];
               for (;;)
               {
                  i++;
                  while(compare(arr[i], v, type, desc, sortOrder,
                              comparator) < 0)
                  {
                     i++;
                  }
    
                  j--;
                  while(compare(arr[j], v, type, desc, sortOrder,
                              comparator) > 0)
                  {
                     j--;
                  }
    
                  if (j < i)
                  {
                     // put the partition element in place and push
                     // the larger subfile, continue with the smaller one
                     arr[l] = arr[j];
                     arr[j] = v;
                     z_m += 2;
                     // The larger side is pushed and the smaller is processed next, so the stack
                     // depth stays near log2(n).
                     if (r - i + 1 >= j - l)
                     {
                        stack[z_m] = r;
                        stack[z_m - 1] = i;
                        r = j - 1;
                     }
                     else
                     {
                        stack[z_m] = j - 1;
                        stack[z_m - 1] = l;
                        l = i;
                     }
                     break;
                  }

                  // swap i and j (cursors for 2 partitions)
                  swap(arr, i, j);
               }
            }
        }
        
        if (sourceArr != null)
        {
            // had to setup a copy of the source array that was used to
            // create the String collation keys -- convert keys back to
            // Strings and then copy Strings into source array (this avoids
            // having to modify the source array as we are sorting)

            for (z = 0; z < n; z++)
            {
                // After a key sort, every slot is overwritten from the keys, so the array ends up
                // sorted even though the loop above only moved keys.
                sourceArr[z] = ((StringCollationKey) arr[z]).getSource();
            }
        }
    }

    /**
     * Sort a list of objects of any type
     * @param list - list to sort
     * @param desc - descending sort?
     */
    public static void sort(List list, boolean desc)
    {
        sort(list, desc, (Object) null);
    }


    /**
     * Sort a list of objects of any type using a Comparator
     * @param list - list to sort
     * @param desc - descending sort?
     * @param comp - the Comparator to use
     */
    public static void sort(List list, boolean desc, Comparator comp)
    {
        sort(list, desc, (Object) comp);
    }


    /**
     * Sort a list of objects of any type using the specified sort order
     * (null, QSortCompare or Comparator).
     * @param list       list to sort
     * @param desc       descending sort?
     * @param sortOrder  either null, an object implementing the
     *                     QSortCompare interface, or an object
     *                     implementing the Comparator interface
     */
    public static void sort(List list, boolean desc, Object sortOrder)
    {
        int             n = list.size();
        int             r = n - 1;   // right bound of current subfile
        int             l = 0;       // left bound of current subfile
        int             z_m = 0;     // top of the subfile stack
        // Same sizing as for arrays. Each get and set is a call, so on a LinkedList the sort
        // becomes very slow.
        int[]           stack = new int[2 * (int) Misc.log(2.0, n) + 2];
        int             z = 0;
        int             i;
        int             j;
        int             type = SORTUNKNOWN;
        Object          v;
        Comparator      comparator = null;
        List            sourceList = null;

        if (n <= 1) return;

        // first non-null element in list
        while ((z < n) && (list.get(z) == null))
        {
           z++;
        }
        if (z >= n) return;   // nothing to sort

        if (sortOrder instanceof Comparator)
        {
            type = SORTUSERCOMPARATOR;
            comparator = (Comparator) sortOrder;
        }
        else
        {
            // get type of sort
            type = getType(list.get(z));

            // strings -- ensure that there is a Collator
            if ((type == SORTSTRING) || (type == SORTUNKNOWN))
            {
                if (m_locale != null)
                {
                    comparator = Collator.getInstance(m_locale);
                }
                else
                {
                    comparator = Collator.getInstance();
                }
            }
        }

        if (comparator instanceof Collator)
        {
            // converting String to StringCollationKeys speeds up sorting
            Collator collator = (Collator) comparator;
            // The keys go into a new ArrayList so the caller's list is not written until the
            // copy-back.
            List keyList = new ArrayList(n);

            for (z = 0; z < n; z++)
            {
                keyList.add(new StringCollationKey(collator, list.get(z)));
            }

            sourceList = list;
            list = keyList;
            type = SORTSTRINGCOLLATIONKEY;
        }

        // this loop with an explicit stack eliminates the expense of recursion
        for (;;)
        {
            if (r - l < M)   // insertion sort when subfile is small
            {
                for (i = l + 1; i <= r; i++)
                {
                   // subfile from l to i-1 is already sorted so
                   // element at list.get(i) is inserted into this subfile
                   v = list.get(i);
                   for (j = i - 1; j >= 0; j--)
                   {
                      if (compare(list.get(j), v, type, desc, sortOrder,
                                  comparator) <= 0)
                      {
                         // v is larger than element at list.get(j)
                         break;
                      }
                      list.set(j+1, list.get(j));
                   }
                   list.set(j + 1, v);
                }

                if (z_m == 0) break;   // <--- all done

                // retrieve the last parms
                r = stack[z_m--];
                l = stack[z_m--];
            }
            else
            {
               // use quicksort for bigger problems
               // cut-off is done in 3 elements
               // figure out median of first, middle and the last element
               // then choose the best median as partition element
               // and put it in the middle

               swap(list, (l + r) / 2, l + 1);
               if (compare(list.get(l + 1), list.get(r), type, desc,
                         sortOrder, comparator) > 0)
               {
                  swap(list, l + 1, r);
               }
               if (compare(list.get(l), list.get(r), type, desc,
                         sortOrder, comparator) > 0)
               {
                  swap(list, l, r);
               }
               if (compare(list.get(l + 1), list.get(l), type, desc,
                         sortOrder, comparator) > 0)
               {
                  swap(list, l + 1, l);
               }

               // partition
               i = l + 1;
               j = r;
               v = list.get(l);
               for (;;)
               {
                  i++;
                  while(compare(list.get(i), v, type, desc, sortOrder,
                              comparator) < 0)
                  {
                     i++;
                  }

                  j--;
                  while(compare(list.get(j), v, type, desc, sortOrder,
                              comparator) > 0)
                  {
                     j--;
                  }

                  if (j < i)
                  {
                     // put the partition element in place and push
                     // the larger subfile, continue with the smaller one
                     list.set(l, list.get(j));
                     list.set(j, v);
                     z_m += 2;
                     if (r - i + 1 >= j - l)
                     {
                        stack[z_m] = r;
                        stack[z_m - 1] = i;
                        r = j - 1;
                     }
                     else
                     {
                        stack[z_m] = j - 1;
                        stack[z_m - 1] = l;
                        l = i;
                     }
                     break;
                  }

                  // swap i and j (cursors for 2 partitions)
                  swap(list, i, j);
               }
            }
        }

        if (sourceList != null)
        {
            // had to setup a copy of the source list that was used to
            // create the String collation keys -- convert keys back to
            // Strings and then copy Strings into source list (this avoids
            // having to modify the source list as we are sorting)

            for (z = 0; z < n; z++)
            {
                // set() on every index requires a list that supports set; a read-only list throws
                // here.
                sourceList.set(z,
                           ((StringCollationKey) list.get(z)).getSource());
            }
        }
    }

    /**
     * Synchronized compare for objects using a class-level Comparator
     * @param a, b       objects to compare
     * @param type       type of objects to compare
     * @param desc       descending sort?
     * @return an integer < 0, = 0, > 0 depending on whether the first object is
     * less than, equal to, or greater than the second.
     */
    public static int compare(Object a, Object b, int type, boolean desc,
                              Object sortOrder)
    {
        // The lazy init of the shared collator is not locked, so two threads may each create one.
        if (m_collator == null)
        {
            m_collator = Collator.getInstance();
        }

        // sort output is dependent on value of m_collator -- therefore lock it
        synchronized (m_collator)
        {
            // The lock serializes calls that share m_collator. setLocale can swap the object,
            // though, so threads may end up holding different locks.
            return compare(a, b, type, desc, sortOrder, m_collator);
        }
    }

    /**
     * Unsynchronized compare for objects using specified Comparator
     * @param a, b       objects to compare
     * @param type       type of objects to compare
     * @param desc       descending sort?
     * @param comparator the Comparator to use
     * @return an integer < 0, = 0, > 0 depending on whether the first object is
     * less than, equal to, or greater than the second.
     */
    public static int compare(Object a, Object b, int type, boolean desc,
                              Object sortOrder, Comparator comparator)
    {
        int rc = 0;
        double da, db;
        int    ia, ib;
        float  fa, fb;
        long   la, lb;

        if ((a == null) || (b == null))
        {
             // null sorts before any value when ascending and after all values when descending.
             rc = (a == null) ? ((b == null) ? 0 : -1) : 1;
            return (desc ? -rc : rc);
        }

        switch(type)
        {
            case SORTSTRING:
            // The comparator is not null-checked; callers must pass one for these types.
            case SORTUSERCOMPARATOR:
                rc = comparator.compare(a, b);
                break;

            case SORTUNKNOWN:
                rc = comparator.compare(a.toString(), b.toString());
                break;

            case SORTDOUBLE:
                da = ((Double)a).doubleValue();
                db = ((Double)b).doubleValue();
                // NaN compares greater than every other value and equal to another NaN.
                rc = (da == db) ? 0 : ((da < db) ? -1 : Double.compare(da, db));
                break;

            case SORTFLOAT:
                fa = ((Float)a).floatValue();
                fb = ((Float)b).floatValue();
                rc = (fa == fb) ? 0 : ((fa < fb) ? -1 : Float.compare(fa, fb));
                break;

            case SORTINT:
            case SORTBYTE:
            case SORTSHORT:
                // Byte, Short and Integer all fit in an int, so one widening path serves all
                // three.
                ia = ((Number)a).intValue();
                ib = ((Number)b).intValue();
                rc = (ia == ib) ? 0 : ((ia < ib) ? -1 : 1);
                break;

            case SORTLONG:
                la = ((Long)a).longValue();
                lb = ((Long)b).longValue();
                rc = (la == lb) ? 0 : ((la < lb) ? -1 : 1);
                break;

            case SORTNUMERIC:
                rc = ((BigDecimal) a).compareTo((BigDecimal)b);
                break;

            case SORTDATE:
                // equals is tested before before(), so equal instants give 0 without a second
                // comparison.
                rc = (a.equals(b)) ? 0 : ((((Date)a).before((Date)b)) ? -1 : 1);
                break;

            case SORTSQLDATE:
                rc = (a.equals(b)) ? 0 : ((((java.sql.Date)a).before((java.sql.Date)b)) ? -1 : 1);
                break;

            case SORTSQLTIME:
                rc = (a.equals(b)) ? 0 : ((((Time)a).before((Time)b)) ? -1 : 1);
                break;

            case SORTSQLTIMESTAMP:
                rc = (a.equals(b)) ? 0 : ((((Timestamp)a).before((Timestamp)b)) ? -1 : 1);
                break;

            case SORTUSER:
            case SORTSTRINGCOLLATIONKEY:
                // Collation keys use the QSortCompare path and receive sortOrder unchanged.
                rc = ((QSortCompare)a).compare((QSortCompare)b, sortOrder);
                break;

            default:
                rc = 0;
                break;
        }
        // Negating reverses the order; every branch here returns only -1, 0 or 1 or a comparator
        // result, never a value where negation would overflow.
        return desc ? -rc : rc;
}

    /**
     * Return object's sort type, SORTUNKNOWN if not supported.
     * @param a - object to get type of
     * @return the object's sort type
     */
    public static int getType(Object a)
    {
        int type = SORTUNKNOWN;

        if (a instanceof QSortCompare)
        {
            type = SORTUSER;
        }
        else if (a instanceof String)
        {
            type = SORTSTRING;
        }
        else if (a instanceof Double)
        {
            type = SORTDOUBLE;
        }
        else if (a instanceof Byte)
        {
            type = SORTBYTE;
        }
        else if (a instanceof Short)
        {
            type = SORTSHORT;
        }
        else if (a instanceof Integer)
        {
            type = SORTINT;
        }
        else if (a instanceof Long)
        {
            type = SORTLONG;
        }
        else if (a instanceof Float)
        {
            type = SORTFLOAT;
        }
        else if (a instanceof BigDecimal)
        {
            type = SORTNUMERIC;
        }
        else if (a instanceof Timestamp)
        {
            // Timestamp, Time and java.sql.Date all extend java.util.Date, so they must be tested
            // before Date or they would all map to SORTDATE.
            type = SORTSQLTIMESTAMP;
        }
        else if (a instanceof Time)
        {
            type = SORTSQLTIME;
        }
        else if (a instanceof java.sql.Date)
        {
            type = SORTSQLDATE;
        }
        else if (a instanceof Date)
        {
            type = SORTDATE;
        }

        return type;
    }


    /**
     * Swap two elements in an array
     * @param x - array to swap into
     * @param a, b - indices of elements to swap
     */
    private static void swap(Object[] x, int a, int b)
    {
         Object t = x[a];
         x[a] = x[b];
         x[b] = t;
    }


    /**
     * Swap two elements in a list
     * @param x - list to swap into
     * @param a, b - indices of elements to swap
     */
    private static void swap(List x, int a, int b)
    {
         Object t = x.get(a);
         x.set(a, x.get(b));
         x.set(b, t);
    }

}
