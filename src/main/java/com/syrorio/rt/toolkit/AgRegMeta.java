/*
 * Emulates the registry key API with a tree of AgMetaData nodes kept in one file, resolved against
 * the application root when one is known. All instances share a single static tree, which is
 * loaded lazily the first time a root key is built. Keys are HIERARCHY nodes and values are PROP
 * nodes; each carries a Name property, and values also carry a Value property. Every change marks
 * the shared tree dirty, and close on a writable key or finalization writes the whole tree back.
 * Per-instance read and write flags, derived from the access mode, gate the value and delete
 * operations.
 */
package com.syrorio.rt.toolkit;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////
//
// CLASS AgRegMeta
//
////////////////////////////////////////////////////////////////////////
public class AgRegMeta implements AgiRegKey
{
    private static final String sROOT_NAME = " ROOT ";  // spaces are intentional!

    private static final String sHKEY_LOCAL_MACHINE  = "HKEY_LOCAL_MACHINE";
    /**
     * Stored as one node name, backslashes included, not as a path. The root constructor finds it
     * by a recursive name search, or else adds it directly under the top node.
     */
    private static final String sHKEY_CLASSES_ROOT   = "HKEY_LOCAL_MACHINE\\SOFTWARE\\CLASSES";
    private static final String sHKEY_CURRENT_USER   = "HKEY_CURRENT_USER";
    private static final String sHKEY_USERS          = "HKEY_USERS";

    private static final int HKEY_CLASSES_ROOT  = 0x80000000;
    private static final int HKEY_CURRENT_USER  = 0x80000001;
    private static final int HKEY_LOCAL_MACHINE = 0x80000002;
    private static final int HKEY_USERS         = 0x80000003;

    private static final String TYPE_SUBKEY = "HIERARCHY";
    private static final String TYPE_VALUE  = "PROP";

    private static final String PROP_KEY_NAME   = "Name";
    private static final String PROP_VALUE      = "Value";

    /**
     * Replaced by load with the canonical path of the file, which save then writes to.
     */
    private static String    g_Filename     = ".exteNd.reg";
    private static boolean   g_isInit       = false;
    /**
     * Set by every change to the shared tree and cleared only by a successful save, so one key's
     * close also writes the pending changes of other keys.
     */
    private static boolean   g_isDirty      = false;
    private static AgMetaData  g_TheWholeThing = null;


    /**
     * Both flags start false, so a key built from a bare node by the private single-argument
     * constructor can neither read nor write.
     */
    private AgMetaData m_thisRoot;
    private boolean    m_read;
    private boolean    m_write;

    /**
     * Flushes any pending changes in the shared tree; a write failure is printed and otherwise
     * ignored.
     */
    public void finalize() throws Throwable
    {
        super.finalize();

        try
        {
            save();
        }
        catch (IOException ioex)
        {
            System.out.println("Error: Creation of exteNd application server Registry file failed!");
            // just ignore exception
        }
    }

    private AgRegMeta(AgMetaData key)
    {
        m_thisRoot = key;
    }

    public static AgRegMeta openRegKey(String subKey, int rootKey, int accessmode) throws Exception
    {
        AgRegMeta regKey = null;

        if (rootKey >= 1 && rootKey <= 4)
        {
            AgRegMeta rkRoot = getRootKey(rootKey);
            regKey = new AgRegMeta(rkRoot, subKey, accessmode);
        }
        else
            throw new Exception("No Such Root Key");

        return regKey;
    }

    /**
     * Each call builds a new instance, but instances for the same id point at the same node in the
     * shared tree. An id with no matching case yields null.
     */
    public static final AgRegMeta getRootKey(int id)
    {
        switch(id)
        {
            case CLASSES_ROOT: return new AgRegMeta(AgRegMeta.HKEY_CLASSES_ROOT);
            case LOCALMACHINE_ROOT: return new AgRegMeta(AgRegMeta.HKEY_LOCAL_MACHINE);
            case USER_ROOT: return new AgRegMeta(AgRegMeta.HKEY_CURRENT_USER);
            case USERS_ROOT: return new AgRegMeta(AgRegMeta.HKEY_USERS);
        }
        return null;
    }

    /**
     * Maps a root handle to its node name, makes sure the file is loaded, and finds or adds that
     * node. Root keys built here are always both readable and writable.
     */
    private AgRegMeta(int id)
    {
        String realname  = null;
        String rootname  = null;

        switch(id)
        {
            case AgRegMeta.HKEY_CLASSES_ROOT:   rootname = sHKEY_CLASSES_ROOT;   break;
            case AgRegMeta.HKEY_LOCAL_MACHINE:  rootname = sHKEY_LOCAL_MACHINE;  break;
            case AgRegMeta.HKEY_CURRENT_USER:   rootname = sHKEY_CURRENT_USER;   break;
            case AgRegMeta.HKEY_USERS:          rootname = sHKEY_USERS;          break;

            default:
                // Error here is the helper at the end of this class, which returns a
                // RuntimeException for the caller to throw.
                throw Error("invalid ROOT id " + id);
        }

        if (! load())
            throw Error("Unable to initialize exteNd application server Registry file");

        AgMetaData child = findSubKey(g_TheWholeThing, rootname, true);
        if (child == null)
        {
            child = makeSubKey(rootname);
            g_TheWholeThing.addChild(child);
            g_isDirty = true;
        }
        m_read  = true;
        m_write = true;
        m_thisRoot = child;
    }

    /**
     * Resolves the path with CreateKey or OpenKey. A path that cannot be resolved leaves a null
     * node, and the constructor throws.
     */
    public AgRegMeta(AgRegMeta regKey, String subkeyname, int accessmode)
    {
        AgMetaData meta;

        // access mode 4 creates the key
        if ((accessmode & KEYOPEN_CREATE) == KEYOPEN_CREATE)
            meta = regKey.CreateKey(subkeyname);
        else
            meta = regKey.OpenKey(subkeyname);

        m_thisRoot = meta;
        if (m_thisRoot == null)
            throw Error("open error");

        if ((accessmode & KEYOPEN_READ) == KEYOPEN_READ)
            m_read = true;

        if ((accessmode & KEYOPEN_WRITE) == KEYOPEN_WRITE)
            m_write = true;

        // A create mode grants both read and write, whatever other bits are set.
        if ((accessmode & KEYOPEN_CREATE) == KEYOPEN_CREATE)
        {
            m_read = true;
            m_write = true;
        }
    }

    public AgRegMeta(int keyId, String subkeyname, int accessmode)
    {
        this(getRootKey(keyId), subkeyname, accessmode);
    }

    /**
     * The body runs only until g_isInit is set. If the file is missing, createFirstTime builds a
     * minimal tree and sets g_isInit before saving, so even when that save fails, load reports
     * success with the tree held only in memory and still dirty.
     */
    private static synchronized boolean load()
    {
        if (!g_isInit)
        {
            File r = AGC.getApplicationRoot();
            File f;
            if (r != null)
                f = new File(r, g_Filename);
            else
                f = new File(g_Filename);

            try
            {
                g_Filename = f.getCanonicalPath();
            }
            catch (IOException e) { }

            // Do we have a file?
            if (!f.exists())
            {
                // No!
                System.out.println("Creating new exteNd application server Registry file: " + g_Filename);
                try
                {
                    createFirstTime();
                }
                catch (IOException ioex)
                {
                    System.out.println("Error: Creation of exteNd application server Registry file failed!");
                    // just ignore exception
                }
            }
            else
            {
                // Yes!
                g_TheWholeThing = MetaDataParser.fromFileNE(g_Filename);
                g_isInit = true;
                g_isDirty = false;
            }
        }
        return g_isInit;
    }

    /**
     * Writes only when the tree is loaded, dirty and non-null. On failure the cause is replaced by
     * a generic IOException and the dirty flag stays set, so a later save retries. Returns true
     * when nothing is left pending.
     */
    private static synchronized boolean save() throws IOException
    {
        if (g_isInit && g_isDirty && g_TheWholeThing != null)
        {
            try
            {
                MetaDataStreamer.toFile(g_TheWholeThing, g_Filename, null, 0);
            }
            catch (IOException ioex)
            {
                IOException ex = new IOException("Unable to save registry file.");
                throw ex;
            }
            g_isDirty = false;
        }

        return ! g_isDirty;
    }

    private static synchronized void createFirstTime() throws IOException
    {
        AgMetaData child;

        // The new tree holds only the top node and a local machine node; other roots are added on
        // first use.
        g_TheWholeThing = makeSubKey(sROOT_NAME);
        child = makeSubKey(sHKEY_LOCAL_MACHINE);
        g_TheWholeThing.addChild(child);
        g_isInit = true;
        g_isDirty = true;

        save();
    }

    private static AgMetaData makeSubKey(String subkeyname)
    {
        AgMetaData child = new AgMetaData(TYPE_SUBKEY);
        child.setProperty(PROP_KEY_NAME, subkeyname);
        return child;
    }

    private static AgMetaData makeValue(String valuename, Object valuevalue)
    {
        AgMetaData child = new AgMetaData(TYPE_VALUE);
        child.setProperty(PROP_KEY_NAME, valuename);
        child.setProperty(PROP_VALUE, valuevalue);
        return child;
    }

    private static void setValueValue(AgMetaData value, Object valuevalue)
    {
        value.setProperty(PROP_VALUE, valuevalue);
    }

    private static Object getValueValue(AgMetaData value)
    {
        return value.getProperty(PROP_VALUE);
    }

    private static AgMetaData findSubKey(AgMetaData meta, String subkeyname, boolean recursive)
    {
        return meta.findChild(TYPE_SUBKEY, PROP_KEY_NAME, subkeyname, recursive, false);
    }

    private static AgMetaData findValue(AgMetaData meta, String valuename)
    {
        return meta.findChild(TYPE_VALUE, PROP_KEY_NAME, valuename, false, false);
    }

    /**
     * Splits the path on the platform file separator, so on Unix "Software/App" walks two levels,
     * adding any missing node and marking the tree dirty. An empty path returns this key's own
     * node.
     */
    private AgMetaData CreateKey(String subkeyname)
    {
        AgMetaData parent = m_thisRoot;
        AgMetaData child = m_thisRoot;
        StringTokenizer tokz = new StringTokenizer(subkeyname, File.separator, false);

        while (tokz.hasMoreTokens())
        {
            String name = tokz.nextToken();

            // see if this level token already exists
            child = findSubKey(parent, name, false);
            if (child == null)
            {
                child = makeSubKey(name);
                parent.addChild(child);
                g_isDirty = true;
            }
            parent = child;
        }

        return child;
    }

    /**
     * Walks the same levels without creating anything. The first missing level makes the result
     * null, and an empty path returns this key's own node.
     */
    private AgMetaData OpenKey(String subkeyname)
    {
        AgMetaData parent = m_thisRoot;
        AgMetaData child = m_thisRoot;
        StringTokenizer tokz = new StringTokenizer(subkeyname, File.separator, false);

        while (tokz.hasMoreTokens())
        {
            String name = tokz.nextToken();

            // see if this level token already exists
            child = findSubKey(parent, name, false);
            if (child == null)
                break;

            parent = child;
        }

        return child;
    }

    /**
     * Read-only keys skip saving; a writable key saves the entire shared tree, not only its own
     * branch.
     */
    public void close() throws IOException
    {
        if (m_write)
            save();
    }

    /**
     * Only a direct child is matched, with no path splitting. A missing child and a read-only key
     * both throw the same write error.
     */
    public void deleteSubKey(String subkeyname)
    {
        AgMetaData child = findSubKey(m_thisRoot, subkeyname, false);
        if (child != null && m_write)
        {
            child.remove();
            g_isDirty = true;
        }
        else throw Error("write error");
    }

    public void deleteValue(String valuename)
    {
        AgMetaData child = findValue(m_thisRoot, valuename);
        if (child != null && m_write)
        {
            child.remove();
            g_isDirty = true;
        }
        else throw Error("write error");
    }

    /**
     * Overwrites an existing value of this name, whatever its stored type, or appends a new one.
     */
    public void setValue(String valuename, String value)
    {
        if (!m_write)
            throw Error("write error");

        AgMetaData child = findValue(m_thisRoot, valuename);
        if (child == null)
        {
            m_thisRoot.addChild(makeValue(valuename, value));
        }
        else setValueValue(child, value);

        g_isDirty = true;
    }

    public String getStringValue(String valuename)
    {
        if (!m_read)
            throw Error("read error (" + valuename + ")");

        AgMetaData child = findValue(m_thisRoot, valuename);
        if (child == null)
            return null;

        // Non-string values are converted with toString, so a stored Integer 7 reads back as "7".
        Object value = getValueValue(child);
        if (value instanceof String)
            return (String) value;

        // Coerce
        return value.toString();
    }

    public void setValue(String valuename, int value)
    {
        if (!m_write)
            throw Error("write error");

        AgMetaData child = findValue(m_thisRoot, valuename);
        if (child == null)
        {
            m_thisRoot.addChild(makeValue(valuename, new Integer(value)));
        }
        else setValueValue(child, new Integer(value));

        g_isDirty = true;
    }

    public int getIntValue(String valuename)
    {
        if (!m_read)
            throw Error("read error (" + valuename + ")");

        // A missing value and a non-Integer value both return 0, so a result of 0 cannot tell them
        // apart.
        AgMetaData child = findValue(m_thisRoot, valuename);
        if (child == null)
            return 0;

        Object value = getValueValue(child);
        if (value instanceof Integer)
            return ((Integer) value).intValue();

        return 0;
    }

    public void setValue(String valuename, byte[] value)
    {
        if (!m_write)
            throw Error("write error");

        AgMetaData child = findValue(m_thisRoot, valuename);
        if (child == null)
        {
            m_thisRoot.addChild(makeValue(valuename, value));
        }
        else setValueValue(child, value);

        g_isDirty = true;
    }

    public byte[] getBinaryValue(String valuename)
    {
        if (!m_read)
            throw Error("read error (" + valuename + ")");

        AgMetaData child = findValue(m_thisRoot, valuename);
        if (child == null)
            return null;

        // Unlike the string getter there is no conversion: any value that is not a byte array
        // returns null.
        Object value = getValueValue(child);
        if (value instanceof byte[])
            return (byte[]) value;

        // No coercion
        return null;
    }

    public Hashtable getAllValues()
    {
        // Returns an empty table when there are no values, whereas getSubkeyNames returns null
        // when there are no sub-keys.
        Hashtable ht = new Hashtable(13);
        AgMetaData child = m_thisRoot.getFirstChild();
        while (child != null)
        {
            // Compares the type string by value, so parsed type strings match too.
            if (TYPE_VALUE.equals(child.getType()))
            {
                ht.put(child.getNameProperty(), child.getProperty(PROP_VALUE));
            }

            child = child.getNextMetaData();
        }

        return ht;
    }

    public Vector getSubkeyNames()
    {
        Vector vect = new Vector();
        AgMetaData child = m_thisRoot.getFirstChild();
        while (child != null)
        {
            if (TYPE_SUBKEY.equals(child.getType()))
            {
                vect.addElement(child.getNameProperty());
            }

            child = child.getNextMetaData();
        }

        // Null, not an empty vector, signals that there are no sub-keys, matching AgRegKey.
        return (vect.size() > 0) ? vect : null;
    }

    private static RuntimeException Error(String msg)
    {
        return new RuntimeException("AgRegMeta " + msg);
    }

}
