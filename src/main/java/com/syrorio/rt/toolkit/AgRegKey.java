/*
 * Wraps a native registry library loaded through JNI: each instance stands for one key, and every
 * value, sub-key and delete operation hands straight to a private native method working on that
 * instance. A key is reached by taking a root key from getRootKey and then constructing a child
 * with a sub-key name and an access mode, which either creates or opens it natively. The static
 * initializer tries to load the library once, and public operations call checkdllloaded first so
 * that they fail with a RuntimeException when it could not be loaded. Enumeration queries the
 * key's info for counts and size limits before fetching entries by index.
 */
package com.syrorio.rt.toolkit;

import java.util.Hashtable;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////
//
// CLASS AgRegKey
//
////////////////////////////////////////////////////////////////////////
public class AgRegKey implements AgiRegKey
{
    /**
     * Root handle values passed to nRegOpenKeyRoot; getRootKey maps the interface's root ids onto
     * them.
     */
    private static final int HKEY_CLASSES_ROOT  = 0x80000000;
    private static final int HKEY_CURRENT_USER  = 0x80000001;
    private static final int HKEY_LOCAL_MACHINE = 0x80000002;
    private static final int HKEY_USERS         = 0x80000003;

    /**
     * Inclusive range of root ids accepted by openRegKey; anything outside it is rejected before
     * getRootKey runs.
     */
    private static final int MIN_ROOT           = 1;
    private static final int MAX_ROOT           = 4;

    private boolean keyOpen;
    private int regKey;

    /**
     * Set only when the static initializer loads the library. A failed load prints a message and
     * leaves it false, so later calls throw from checkdllloaded instead of class loading failing.
     */
    private static boolean  dllloaded = false;
    private static boolean  isSSKey = false;

    static {
        try
        {
            System.loadLibrary("agreg_jni");
            dllloaded = true;
        }
        catch (UnsatisfiedLinkError e)
        {
            System.out.println("** agreg_jni.dll not found");
        }
    }

    private static void checkdllloaded()
    {
        if (!dllloaded)
            throw new RuntimeException("AgRegKey: agregkey.dll not loaded");
    }

    /**
     * Releases the native key at collection time, but only when keyOpen is set; close clears the
     * flag so that a key is not closed twice.
     */
    public void finalize() throws Throwable
    {
        super.finalize();
        if (keyOpen)
            close();
    }

	private native void nRegOpenKeyRoot(int rootKey);

    private AgRegKey(int i)
    {
        isSSKey = false;
        nRegOpenKeyRoot(i);
    }

    public static final AgRegKey getRootKey(int id)
    {
        checkdllloaded();

        // Id 1 maps to the classes root, and the other ids use the interface constants. An id with
        // no matching case yields null.
        switch(id)
        {
            case 1: return new AgRegKey(AgRegKey.HKEY_CLASSES_ROOT);
            case LOCALMACHINE_ROOT: return new AgRegKey(AgRegKey.HKEY_LOCAL_MACHINE);
            case USER_ROOT: return new AgRegKey(AgRegKey.HKEY_CURRENT_USER);
            case USERS_ROOT: return new AgRegKey(AgRegKey.HKEY_USERS);
        }

        return null;
    }

    private native void nRegOpenKey(AgRegKey parent, String subkeyname, int accessmode);

    private native void nRegCreateKey(AgRegKey parent, String subkeyname);

    public static AgRegKey openRegKey(String subKey, int rootKey, int accessmode) throws Exception
    {
        AgRegKey regKey = null;

        // A root id inside 1..4 gets a fresh root key, and a child key is then opened or created
        // under it with the given mode.
        if (rootKey >= AgRegKey.MIN_ROOT && rootKey <= AgRegKey.MAX_ROOT)
        {
            AgRegKey rkRoot = getRootKey(rootKey);
            regKey = new AgRegKey(rkRoot, subKey, accessmode);
        }
        else
            throw new Exception("No Such Root Key");

        return regKey;
    }

    /**
     * A mode with the create bit (4) creates the key, and any existing key is assumed to be reused;
     * all other modes are passed to the native open unchanged.
     */
    public AgRegKey(AgRegKey regKey, String subkeyname, int accessmode)
    {
        // The mode test needs every bit of KEYOPEN_CREATE. When it passes, the rest of the mode is
        // not forwarded, so a mode of create plus read reaches the native create with no access
        // bits.
        checkdllloaded();

        // access mode 4 creates the key
        if ((accessmode & KEYOPEN_CREATE) == KEYOPEN_CREATE)
            nRegCreateKey(regKey, subkeyname);
        else
            nRegOpenKey(regKey, subkeyname, accessmode);
    }

    private native void nRegCloseKey();

    public void close()
    {
        nRegCloseKey();
        keyOpen = false;
    }

    private native void nRegDeleteKey(String subkeyname); 

    public void deleteSubKey(String subkeyname)
    {
        checkdllloaded();
        nRegDeleteKey(subkeyname);
    }

    private native void nRegDeleteValue(String valuename); 

    public void deleteValue(String valuename)
    {
        checkdllloaded();
        nRegDeleteValue(valuename);
    }

    private native void nRegSetStringValue(String valuename, String subkeyvalue); 

	public void setValue(String valuename, String subkeyvalue)
    {
        checkdllloaded();
        nRegSetStringValue(valuename, subkeyvalue);
    }

    private native String nRegQueryStringValue(String valuename); 

    public String getStringValue(String valuename)
    {
        checkdllloaded();
        return nRegQueryStringValue(valuename);
    }

    private native void nRegSetIntValue(String valuename, int subkeyvalue); 

	public void setValue(String valuename, int subkeyvalue)
    {
        checkdllloaded();
        nRegSetIntValue(valuename, subkeyvalue);
    }

    private native int nRegQueryIntValue(String valuename); 

    public int getIntValue(String valuename)
    {
        checkdllloaded();
        return nRegQueryIntValue(valuename);
    }

    private native void nRegSetBinaryValue(String valuename, byte[] subkeyvalue); 

	public void setValue(String valuename, byte[] subkeyvalue)
    {
        checkdllloaded();
        nRegSetBinaryValue(valuename, subkeyvalue);
    }

    private native byte[] nRegQueryBinaryValue(String valuename); 

    public byte[] getBinaryValue(String valuename)
    {
        checkdllloaded();
        return nRegQueryBinaryValue(valuename);
    }

    private native AgRegKeyInfo nRegQueryInfo();

    private native AgRegKeyValue nRegEnumKey(int index, int maxValName,
            int maxValData);

    public Hashtable getAllValues()
    {
        Hashtable hash  = null;
        // The key's value count and its longest name and data sizes bound the enumeration, and
        // each index yields one name/data pair. With no values the method returns null rather than
        // an empty table.
        AgRegKeyInfo 	info = nRegQueryInfo();

        if (info.numValues > 0)
        {
            hash = new Hashtable();
            for (int i = 0; i < info.numValues; i++)
            {
                AgRegKeyValue val;

                val = nRegEnumKey(i, info.maxValName, info.maxValData);
                hash.put(val.valName, val.valData);
            }
        }

        return hash;
    }

    private native String nRegEnumSubKey(int index, int maxSubKeyName);

    public Vector getSubkeyNames()
    {
        Vector 			vect = null;
        // Returns null, not an empty vector, when the key has no sub-keys; otherwise the names
        // come back in native index order.
        AgRegKeyInfo 	info = nRegQueryInfo();

        if (info.numSubKeys > 0)
        {
            vect = new Vector();
            for (int i = 0; i < info.numSubKeys; i++)
                vect.addElement(nRegEnumSubKey(i, info.maxSubKeyName));
        }

        return vect;
    }
}
