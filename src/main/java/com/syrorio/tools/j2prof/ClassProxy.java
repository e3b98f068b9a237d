/*
 * Represents one loaded class as a row in the profiler's tree views and tracks the instances seen
 * for it and their total size. newObject creates the instance list on first use, registers each
 * object id once and adds its bytes to m_bytes; a repeated id prints a warning instead.
 * getProperty renders the columns named in g_names, while compare orders two rows by the column
 * passed as an Integer in userdata and otherwise by class name. Delta columns subtract the base
 * count and base bytes from the current values, and getChild expands the row into its class's
 * method tree.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.util.QSortCompare;

/**
   @brief Each instance represents a loaded class.
   
   Associated with each class proxy is a list of instance proxies.
*/
class ClassProxy extends        IntListNode
{
    /**
     * Sum of the sizes passed to newObject for objects first registered here; duplicates add
     * nothing.
     */
    int             m_bytes;
    ClassRef        m_classref;
    IntList         m_objects;
    /**
     * Baselines that the delta columns subtract from the current values.
     */
    int             m_basebytes;
    int             m_basecount;
    /**
     * Cursor over the method tree, built on the first getChild call.
     */
    IntListRowCursor    m_child;
    
    /**
     * Each column number equals the index of its name in g_names, so getColumnNames and
     * getProperty line up.
     */
    public static final int   PROPID_ID               = 0;
    public static final int   PROPID_CLASSNAME        = 1;
    public static final int   PROPID_INSTANCECOUNT    = 2;
    public static final int   PROPID_BYTES            = 3;
    public static final int   PROPID_D_INSTANCECOUNT  = 4;
    public static final int   PROPID_D_BYTES          = 5;
    public static final int   PROPID_WATERMARK        = 6;
    public static final int   PROPID_OLDESTAGE        = 7;
    
    public static final String PROP_ID                 = "id";
    public static final String PROP_CLASSNAME
        = "classname";
    public static final String PROP_INSTANCECOUNT      = "instancecount";
    public static final String PROP_BYTES              = "bytes";
    public static final String PROP_D_INSTANCECOUNT    = "d_instancecount";
    public static final String PROP_D_BYTES            = "d_bytes";
    public static final String PROP_WATERMARK          = "watermark";
    public static final String PROP_OLDESTAGE          = "oldestAge";
    private static final String[]  g_names =
    {
        PROP_ID, PROP_CLASSNAME, PROP_INSTANCECOUNT, PROP_BYTES,
        PROP_D_INSTANCECOUNT, PROP_D_BYTES,
        PROP_WATERMARK, PROP_OLDESTAGE
    };

    private String m_text;
    
    public void    init(ClassRef classref, int classid)
        {m_id = classid; m_classref = classref;}

    protected IntListRowCursor getChild()
        {
            // Built once and reused, sorted on the bytes column; with no methods and no superclass
            // getMethodTree returns null, this stays null and the next call tries again.
            if (m_child == null)
            {
                IntListNode[] childnodes = m_classref.getMethodTree();
                if (childnodes != null)
                {
                    m_child = new IntListRowCursor(childnodes);
                    m_child.sort(PROPID_BYTES, false);
                }
            }
            
            return m_child;
        }

    protected String[]  getColumnNames()
        {return g_names;}

    protected Object    getProperty(int colnum)
        {
            Object result = null;
            
            switch (colnum)
            {
                case PROPID_CLASSNAME:
                result = toString();
                break;
                case PROPID_INSTANCECOUNT:
                result = m_objects == null ? "0" : String.valueOf(m_objects.getCount());
                break;
                case PROPID_BYTES:
                result = String.valueOf(m_bytes);
                break;
                case PROPID_D_INSTANCECOUNT:
                // With 12 instances now and a base count of 10 this gives "2"; a drop below the
                // base shows as a negative number.
                result = String.valueOf(getObjectCount() - m_basecount);
                break;
                case PROPID_D_BYTES:
                result = String.valueOf(m_bytes - m_basebytes);
                break;
                case PROPID_WATERMARK:
                result = String.valueOf(m_classref.m_watermark);
                break;
                case PROPID_OLDESTAGE:
                result = String.valueOf(m_classref.m_oldestAge);
                break;
                // PROPID_ID and any other unlisted column are rendered by IntListNode.
                default:
                result = super.getProperty(colnum);
            }

            return result;
        }

    public int
    compare(QSortCompare other, Object userdata)
        {
            if (other instanceof ClassProxy)
            {
                ClassProxy cp = (ClassProxy)other;
                
                // userdata carries the column number; a null value, or a column with no case such
                // as PROPID_CLASSNAME, falls through to the class name comparison.
                if (userdata != null)
                    switch ((Integer)userdata)
                {
                    case PROPID_ID:
                    return m_id - cp.m_id;
                    case PROPID_BYTES:
                    return m_bytes - cp.m_bytes;
                    case PROPID_D_INSTANCECOUNT:
                    return getObjectCount() - m_basecount 
                        - (cp.getObjectCount() - cp.m_basecount);
                    
                    case PROPID_D_BYTES:
                    return m_bytes - m_basebytes
                        - (cp.m_bytes - cp.m_basebytes);
                    case PROPID_INSTANCECOUNT:
                    return getObjectCount() - cp.getObjectCount();
                    case PROPID_WATERMARK:
                    return m_classref.m_watermark - cp.m_classref.m_watermark;
                    case PROPID_OLDESTAGE:
                    return m_classref.m_oldestAge - cp.m_classref.m_oldestAge;
                }
                
                return toString().compareTo(other.toString());
            }
            // For another node type, that node compares itself against this one and the result is
            // negated, so both directions use the same rule.
            return -other.compare(this, userdata);
        }
    
    // Registers a new instance of this class.
    ObjectProxy    newObject(int objid, ClassProxy myclassproxy, int bytes, int age,
                             String description)
        {
            // The list is created on first use with the ObjectProxy class, cached in
            // objectProxyClass.
            if (m_objects == null)
                m_objects = new IntList(objectProxyClass == null ? objectProxyClass = classForName("com.syrorio.tools.j2prof.ObjectProxy") : objectProxyClass, 0);
            
            ObjectProxy oprox = (ObjectProxy)
                m_objects.findOrAddNode(objid, age);
            // A node with no class proxy has just been created by findOrAddNode; only then is it
            // initialised and its bytes counted.
            if (oprox.m_classproxy == null)
            {
                oprox.init(this, myclassproxy, bytes, age, description);
                m_bytes += bytes;
            }
            else
            {
                System.out.println("Object Delivered Twice: " + oprox);
            }
            
            return oprox;
        }
    
    int
    getObjectCount()
        {return m_objects == null ? 0 : m_objects.m_count;}
    
    int
    getOldestObjectAge()
        {return m_objects == null ? 0 : m_objects.getOldestObjectAge();}
    
    ObjectProxy
    findObject(int objid)
        {
            if (m_objects == null)
                return null;
            return (ObjectProxy)m_objects.findNode(objid);
        }
    
    void
    dumpObjects()
        {
            if (m_objects == null)
                return;
            
            System.out.println("--- Instances Registered for " + m_classref + " ---");
            int count = m_objects.m_count;
            for (int i = 0; i < count; i++)
                System.out.println("<" + (i + 1) + "> " + m_objects.m_nodes[i]);
            System.out.println("--- End of Listing for " + m_classref + " ---");
            
        }
        
    public String
    toString()
    {
        return m_classref.toString();
    }
    
    /**
     * Clears the byte total and drops the class, instance list and child cursor before IntListNode
     * does its own recycling.
     */
    protected void
    recycle()
    {
        m_bytes = 0;
        m_classref = null;
        m_objects = null;
        m_child = null;
        
        super.recycle();
    }

    // Cached class lookup for ObjectProxy
    static Class objectProxyClass;
    static Class classForName(String className)
    {
        try
        {
            return(Class.forName(className));
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}
