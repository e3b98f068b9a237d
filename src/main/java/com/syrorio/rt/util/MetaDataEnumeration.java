/*
 * Wraps MetaDataTypeEnumeration, fixing its second argument to null and its third to true.
 */
package com.syrorio.rt.util;

class MetaDataEnumeration extends MetaDataTypeEnumeration
{
    MetaDataEnumeration(AgMetaData meta)
    {
	super(meta, null, true);
    }
}
