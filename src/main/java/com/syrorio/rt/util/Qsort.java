/*
 * Exposes AgSort's sorting under this name; adds no members itself.
 */
package com.syrorio.rt.util;

public class Qsort
    extends AgSort
{

}
