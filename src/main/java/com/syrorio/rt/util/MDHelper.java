package com.syrorio.rt.util;

/**
 * Finds the parts of a metadata tree that hold code: the "CODE" child that collects methods and
 * events, and the child of a method that holds its "Code" property.
 */
class MDHelper
{
    /** The child of type CODE, or null. */
    static AgMetaData getCode(AgMetaData containingNode)
    {
        // Searched by type alone; the other two arguments are passed as null.
        return containingNode.findChild(AgMetaData.METATYPE_CODE, null, null);
    }

    /** The child that holds the method's "Code" property, or null. */
    static AgMetaData getCodePropMetaData(AgMetaData methodTree)
    {
        // Searched by the name "Code" alone, with no type given.
        return methodTree.findChild(null, "Code", null);
    }
}
