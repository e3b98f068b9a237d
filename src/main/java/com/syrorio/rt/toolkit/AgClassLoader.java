/*
 * Loads classes by first asking the system class path and, failing that, defining them from bytes
 * supplied by an AgClassLoaderHelper. The helper must be set through setHelper before any
 * non-system class can load. Defined classes are cached in the helper's AgClassLoaderInfo records,
 * so later loads of the same name reuse the Class. Resources are looked up through the normal
 * parent chain first and through the helper second.
 */
package com.syrorio.rt.toolkit;

import java.io.InputStream;
import java.security.CodeSource;
import java.security.Permissions;
import java.security.ProtectionDomain;

////////////////////////////////////////////////////////////////////////
//
// CLASS AgClassLoader
//
////////////////////////////////////////////////////////////////////////
/**
 * ClassLoader implementation.  Extends java.lang.ClassLoader
 * and provides the ability for loading classes from sources other than
 * the local harddisk.
 */
public class AgClassLoader extends ClassLoader implements AgiClassLoader
{
    /**
     * When true, loadClass prints a line to standard output for each class found on the system
     * path.
     */
    static boolean      debug;
    private AgClassLoaderHelper m_clHelper;

    public void setHelper(AgClassLoaderHelper clHelper)
    {
        m_clHelper = clHelper;
    }

    public ClassLoader getClassLoader()
    {
        return this;
    }

    public AgClassLoaderHelper getHelper()
    {
        return m_clHelper;
    }

    /*
     * Load the class from the specified resource source
     */
    public Class loadClass(String className, boolean resolve) throws ClassNotFoundException
    {
        // Any failure of the system lookup, including NoClassDefFoundError, is swallowed so that
        // the helper gets a chance.
        try  {
            Class newClass = findSystemClass(className);
            if (newClass != null)  {
                if (debug)  {
                    dp("++ LoadClass-SYSTEM (" + className + " , " + resolve + ")");
                }
                return newClass;
            }
        } catch (Exception x)  {
        } catch (NoClassDefFoundError x)  {
        }

        if (m_clHelper == null)  {
            throw new ClassNotFoundException(className+" (AgClassLoader) ");
        }

        AgClassLoaderInfo clsInfo = m_clHelper.findClassData(className);
        Class clsdata;
        // Locking the shared info record makes concurrent loads of one name define the class only
        // once, because the second caller finds clsdata already set. The raw bytes are released
        // after defining.
        synchronized (clsInfo)  {
            clsdata = clsInfo.clsdata;
            if (clsdata == null)  {
                CodeSource cs = new CodeSource(m_clHelper.getCodeSourceUrl(), clsInfo.certificates);
                Permissions perms = m_clHelper.getPermissions();
                ProtectionDomain pd = new ProtectionDomain(cs, perms);
                clsInfo.clsdata = clsdata = defineClass(className, clsInfo.rawdata, 0, clsInfo.rawdata.length, pd);
                clsInfo.rawdata = null;    // Do not need the byte artifact anymore...
            }
        }

        if (resolve) {
            resolveClass(clsdata);
        }

        return clsdata;
    }

    public InputStream getResourceAsStream(String name)
    {
        InputStream in = null;
        in = super.getResourceAsStream(name);
        if (in != null)
            return in;
        return m_clHelper.getResourceAsStream(name);
    }

    private void dp(String s)
    {
        System.out.println(s);
    }
}
