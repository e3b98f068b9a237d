/*
 * Holds a key's counts and its maximum name and data lengths as filled in by the native info
 * query, which AgRegKey uses to bound index enumeration.
 */
package com.syrorio.rt.toolkit;

////////////////////////////////////////////////////////////////////////
//
// CLASS AgRegKeyInfo
//
////////////////////////////////////////////////////////////////////////
class AgRegKeyInfo
{
    public String className;
    public int    numSubKeys;
    public int    maxSubKeyName;
    public int    maxClassName;
    public int    numValues;
    public int    maxValName;
    public int    maxValData;
}
