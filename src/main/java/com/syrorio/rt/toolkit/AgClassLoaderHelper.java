package com.syrorio.rt.toolkit;

import java.io.InputStream;
import java.net.URL;
import java.security.Permissions;

////////////////////////////////////////////////////////////////////////
//
// CLASS AgClassLoaderHelper
//
////////////////////////////////////////////////////////////////////////
/**
 * Helper class to the AgClassLoader.  Provides the resource access to
 * the class loader.
 */
public abstract class AgClassLoaderHelper
{
    /**
     * Returns the cached entry for a class; AgClassLoader locks on the result and reads rawdata
     * when clsdata is still null.
     */
    public abstract AgClassLoaderInfo findClassData(String className) throws ClassNotFoundException;
    public abstract InputStream getResourceAsStream(String name);
    /**
     * URL and permissions together form the ProtectionDomain of every class the helper supplies.
     */
    public abstract URL getCodeSourceUrl();
    public abstract String getUrlString();
    public abstract Permissions getPermissions();
}
