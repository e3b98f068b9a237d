/*
 * Narrows MetaDataTypeEnumeration by passing fixed flag values to its constructor; the optional
 * string goes through unchanged.
 */
package com.syrorio.rt.util;

public class SubMetaDataEnumeration extends MetaDataTypeEnumeration
{
/**
 * Passes a null second argument to the two-argument form.
 */
public          SubMetaDataEnumeration  (AgMetaData e)
    				{this (e,null);}
                
public          SubMetaDataEnumeration  (AgMetaData e, String t)
    				{super(e, t, false, false, true);}
}
