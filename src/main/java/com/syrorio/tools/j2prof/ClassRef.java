/*
 * Holds what the profiler knows about one class: its id, its name split into package and short
 * form, field names and signatures, superclass and methods. The two-argument constructor does the
 * name splitting and marks the class as an array; the full constructor adds source name and fields
 * and clears that flag. Serialization stores the superclass and the methods as ids, and ClassMgr
 * calls resolveReferences once everything is loaded to turn them back into references. Whether a
 * class derives from java.lang.ref.Reference is worked out lazily up the superclass chain and
 * cached.
 */
package com.syrorio.tools.j2prof;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

class ClassRef implements Externalizable
{
    int     m_classid;
    ClassRef m_superclass;
    /**
     * 0 means not yet computed, 1 means a weak reference class, -1 means not; getWeakRef fills it
     * in.
     */
    private int     m_weakref;
    private String  m_classname;
    private String  m_sourcename;
    private String  m_briefclassname;       // less pkg prefix
    private String  m_packagename;          // pkg prefix, or ""
    private boolean m_isarray;
    /**
     * Static field names come first, followed by this class's own instance field names.
     */
    private String[]  m_fields;
    private String[]  m_sigs;
    private int         m_numstatic;
    private int         m_numinst;      // instance fields in m_fields
    int  m_watermark;
    int  m_oldestAge;

    private MethodInfo[] m_methods;
    /**
     * Method ids held between readExternal and resolveReferences.
     */
    private int[]        m_midArray;
    /**
     * Superclass id read from the stream, 0 for none; only resolveReferences uses it.
     */
    private int          m_superClassID;
    
    protected void
    recycle()
    {
        m_briefclassname = m_packagename = m_classname = null;
        m_packagename = null;
        m_fields = null;
        m_isarray = false;
    }
    
    
    public String
    getClassname()
        {return m_classname;}

    public String
    getBriefClassname()
        {return m_briefclassname;}
        
    public String
    getSourceName()
        {return m_sourcename;}
    
    public String
    getPackage()
        {return m_packagename;}

    public int  getClassId()
        {return m_classid;}
    
    public boolean isArray()
        {return m_isarray;}

    public final void
    setSuperClass (ClassRef scls)
        {m_superclass = scls;}
    
        
    public final boolean
    isWeakRef()
        {return getWeakRef() > 0;}
    
    private int
    getWeakRef()
    {
        // Computed once: with no superclass the answer is -1, otherwise the superclass's cached
        // answer is inherited, so a long chain is walked only the first time.
        if (m_weakref == 0)
        {
            if (m_superclass == null)
            {
                m_weakref = -1;
            }
            else
            {
                m_weakref = m_superclass.getWeakRef();
            }
            
            if (m_weakref > 0)
            {   // Inherited from a weak reference superclass.
                    System.out.println ("ClassRef.setSuperClass found weak: " + this);
            }
        }
        
        return m_weakref;
    }
    
    public int
    getStaticFieldCount()
        {return m_numstatic;}
    
    public int
    getFieldCount()
        {return m_numinst;}
    
    public String
    getStaticFieldName(int fieldnum)
        {return m_fields [fieldnum];}
    
    public String
    getFieldName(int fieldnum)
        {
            // Arrays have no named fields, so element n is shown as "[n]".
            if (m_isarray)
                return "[" + fieldnum + "]";
            
            // With 2 statics and 3 own instance fields [s0,s1,a,b,c], index 1 gives m_fields[3],
            // "b", and index 4 asks the superclass for its index 1.
            if (fieldnum < m_numinst)
                return m_fields [fieldnum + m_numstatic];
            else if (m_superclass != null)
                return m_superclass.getFieldName (fieldnum - m_numinst);
            else
                return "???";
        }
    
    public void
    setMethods(MethodInfo[] methods)
        {
            m_methods = methods;
        }
    
    public MethodInfo[]
    getMethods()
        {return m_methods;}
    
    // Includes superclass
    public IntListNode[]
    getMethodTree()
        {
            IntListNode[] nodes = m_methods;
            // With a superclass, a new array holds a fresh ClassProxy for it at index 0 followed
            // by this class's methods, so the superclass shows as an expandable first child;
            // without one the method array itself is returned and may be null.
            if (m_superclass != null)
            {
                int count = m_methods == null ? 0 : m_methods.length;
                nodes = new IntListNode[count + 1];
                if (count > 0)
                    System.arraycopy(m_methods, 0, nodes, 1, count);
                ClassProxy cp = new ClassProxy();
                cp.init(m_superclass, m_superclass.getClassId());
                nodes[0] = cp;
            }
            return nodes;
        }
    
    public String
    toString()
    {
        return m_classname;
    }
    
    // Needed for Externalizable
    public ClassRef()
    {
        
    }
    
    // For array elements
    ClassRef(int id, String classname)    // don't dissect as array.
    {
        m_classid = id;
        // "java/util/HashMap" becomes java.util.HashMap with brief name HashMap and package
        // java.util; a name with no dot is its own brief name with an empty package.
        m_classname = classname.replace('/', '.');
        
        int    index = m_classname.lastIndexOf('.');
        if (index >= 0)
        {
            m_briefclassname = m_classname.substring(index + 1);
            m_packagename = m_classname.substring(0, index);
            if (m_classname.equals("java.lang.ref.Reference"))
            {
                m_weakref = 1;
                System.out.println("ClassRef.<init>: found java.lang.ref.Reference");
            }
        }
        else
        {
            m_briefclassname = m_classname;
            m_packagename = "";
        }
        
        // Marked as an array here; the full constructor clears the flag after delegating.
        m_isarray = true;
    }
    
    ClassRef(int id,
             String classname,
             String sourcename,
             String[] fnames,
             String[] fsigs,
             int nstatic)
    {
        this(id, classname);
        m_sourcename = sourcename;
        m_isarray = false;

        m_fields = fnames;
        m_sigs = fsigs;
        m_numstatic = nstatic;

        // Five names with two statics give three instance fields; with null names the count stays
        // 0.
        if (m_fields != null)
            m_numinst = m_fields.length - nstatic;
    }

    /**
     * Must run only after every class and every method has been loaded, because both lookups go
     * through classMgr. A superclass id of 0 means no superclass.
     */
    public void resolveReferences(ClassMgr classMgr)
    {
        m_superclass = (0 == m_superClassID) ? null : classMgr.findClass(m_superClassID);
        if (null == m_midArray)
            return;

        m_methods = new MethodInfo[m_midArray.length];
        for (int i = 0; i < m_midArray.length; i++)
        {
            m_methods[i] = classMgr.getMethodInfo(m_midArray[i]);
        }
        // Cleared so that a later call keeps the resolved methods and only looks up the superclass
        // again.
        m_midArray = null;
    }

    public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException
    {
        // Fields are read in exactly the order writeExternal writes them.
        m_classid = in.readInt();
        m_superClassID = in.readInt();
        m_classname = (String)in.readObject();
        // The weak flag is not stored: it is set for Reference itself and left 0 for others so
        // getWeakRef recomputes it once the superclass is resolved.
        m_weakref = "java.lang.ref.Reference".equals(m_classname) ? 1 : 0;
        m_sourcename = (String)in.readObject();
        m_briefclassname = (String)in.readObject();
        m_packagename = (String)in.readObject();
        m_isarray = in.readBoolean();
        m_fields = (String [])in.readObject();
        m_sigs = (String [])in.readObject();
        m_numstatic = in.readInt();
        m_numinst = in.readInt();
        m_watermark = in.readInt();
        m_oldestAge = in.readInt();

        /*
         Because we can't depend upon the class array being fully loaded
         before we resolve references, this is a two step process..
         */
        m_methods = null;
        int nMethods = in.readInt();
        // A zero count means no id array follows in the stream.
        if (0 == nMethods)
        {
            m_midArray = null;
        }
        else
        {
            m_midArray = (int[]) in.readObject();
        }
            
    }

    public void writeExternal(ObjectOutput out)
         throws IOException
    {
        out.writeInt(m_classid);
        if (null == m_superclass)
        {
            // 0 stands for "no superclass" when written, and resolveReferences reads it back
            // the same way.
            out.writeInt(0);    // default: no superclass id
        }
        else
        {
            out.writeInt(m_superclass.getClassId());
        }
        
        out.writeObject(m_classname);
        out.writeObject(m_sourcename);
        out.writeObject(m_briefclassname);
        out.writeObject(m_packagename);
        out.writeBoolean(m_isarray);
        out.writeObject(m_fields);
        out.writeObject(m_sigs);
        out.writeInt(m_numstatic);
        out.writeInt(m_numinst);
        out.writeInt(m_watermark);
        out.writeInt(m_oldestAge);

        /*
         Because we can't depend upon the class array being fully loaded
         before we resolve references, this is a two step process..
         */
        if (null != m_methods)
        {
            out.writeInt(m_methods.length);
            // Methods are stored by id; resolveReferences looks them up again through ClassMgr
            // after loading.
            int[] intArray = new int[m_methods.length];
            for (int i = 0; i < m_methods.length; i++)
                intArray[i] = m_methods[i].m_id;
            out.writeObject(intArray);
        }
        else
        {
            out.writeInt(0);    // default: no child method info
        }
    }

}
