package com.syrorio.rt.util;

/**
 * Implemented by objects that supply a class loader for beans.
 */
public interface AgiBeanLoader
{
    /**
     * Get the ClassLoader used to load beans.
     */
    public ClassLoader getBeanLoader();
}
