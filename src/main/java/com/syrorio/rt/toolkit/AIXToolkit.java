package com.syrorio.rt.toolkit;

/**
 * Implements the UnixToolkit for the IBM AIX Unix
 */
class AIXToolkit extends UnixToolkit
{
    /**
     * Static, so it is called on the class itself and not dispatched through an instance.
     */
    public static String getToolkitName()
    {
        return "AIXToolkit";
    }
}
