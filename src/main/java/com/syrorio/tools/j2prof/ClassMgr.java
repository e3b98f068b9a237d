/*
 * Keeps every class reported by the profiled VM in an array indexed by class id, and every method
 * in an IntList keyed by method id, so later events can look both up by number. addClass and
 * addArray build ClassRef entries and hand them to insertNewRef, which grows the array and keeps
 * the count at the highest id plus one; addMethodInfo then ties method ids to an already built
 * ClassRef. Saving writes the class array and then the method nodes. Loading reads both back in
 * that order and only then asks each ClassRef to turn its stored superclass and method ids into
 * references, since either may name an entry read later.
 */
package com.syrorio.tools.j2prof;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
   @brief Registry of the classes reported by the profiled VM, indexed
   by class id, together with their methods.  Class names are stored
   unmangled.
   
 */
class ClassMgr implements Externalizable
{
    /**
     * Slot i holds the class with id i; slots for ids never reported stay null, and the array is
     * usually longer than the count.
     */
    private ClassRef[]      m_classref  = new ClassRef[INCREMENT];
    /**
     * The list is built with the MethodInfo class, looked up once and cached in the static
     * methodInfoClass field, and its nodes are cast back to MethodInfo.
     */
    private IntList         m_methods   = new IntList(ClassMgr.methodInfoClass == null ? ClassMgr.methodInfoClass = classForName("com.syrorio.tools.j2prof.MethodInfo") : methodInfoClass, 256);
    /**
     * One past the highest class id inserted, not the number of non-null slots; after loading it
     * equals the array length.
     */
    private int             m_classcount;
    
    private static final int    INCREMENT    = 500;

    // Needed for Externalizable
    public ClassMgr()
    {
        
    }

    public final int           getCount()
    {return m_classcount;}
    
    /**
     * Returns the live array, which may be longer than getCount and hold null slots.
     */
    public final ClassRef[]    getNodes()
        {return m_classref;}
    
    public final IntListNode[] getMethodNodes()
    {
        return m_methods.getNodes();
    }
    
    public final int           getMethodNodeCount()
    {return m_methods.getCount();}
    
    
    public final ClassRef       addClass(int classid,
                                         String classname,
                                         String sourcename,
                                         String[] fnames,
                                         String[] fsigs,
                                         int nstatic)
    {    // classname may still be mangled.
        // Only names starting with '[' go through unmangleType; other names reach ClassRef as
        // given, where slashes become dots.
        if (classname.charAt(0) == '[')
            classname = unmangleType(classname, 0);
        ClassRef cr = new ClassRef(classid, classname, sourcename, fnames, fsigs, nstatic);
        insertNewRef(classid, cr);

        return cr;
    }

    public final ClassRef       addArray(int classid, int elemclsid)
    {   // element might not be mangled
        // The element class must already be registered to name the array, as in java.lang.String
        // giving java.lang.String[]; otherwise a warning is printed and the name falls back to
        // Object[].
        ClassRef    elem = findClass(elemclsid);
        String      classname;
        
        if (elem == null)
        {
            System.out.println("*** Unknown Element Class id= " + elemclsid);
            classname = "Object[]";
        }
        else
        {
            classname = elem.getClassname() + "[]";
        }
        
        ClassRef cr = new ClassRef(classid, classname);
        insertNewRef(classid, cr);

        return cr;
    }

    public final MethodInfo
    addMethodInfo(ClassRef cref, int id, String name, String sig)
    {
        // findOrAddNode returns the node for this id, creating it if needed; a node that already
        // has a class is a duplicate report, which prints a warning and keeps the first init.
        MethodInfo mi = (MethodInfo)m_methods.findOrAddNode(id);
        if (mi.getClassRef() != null)
        {
            System.out.println("*** Duplicate Method Id ("
                               + id + ") for " + mi.getClassRef() + " and " + cref);
        }
        else
        {
            mi.init(cref, name, sig);
        }
        
        return mi;
    }

    public MethodInfo
    getMethodInfo(int id)
    {
        return (MethodInfo)m_methods.findNode(id);
    }
    
    
    public final void
    setSuperClass (int classid, int superid)
    {
        // classid must already be registered, since its ClassRef is dereferenced; an unknown
        // superid simply sets a null superclass.
        ClassRef cls  = findClass (classid);
        ClassRef scls = findClass (superid);
        
        cls.setSuperClass (scls);
    }
    
    
    private void
    insertNewRef (int classid, ClassRef ref)
    {
        // Grows before indexing so any non-negative id fits; a repeated id prints both entries and
        // the later one replaces the earlier.
        ensureSize (classid);
        
        if (m_classref [classid] != null)
        {
            System.out.println ("ClassId Already Reported");
            System.out.println ("  Previous: " + m_classref [classid]);
            System.out.println ("  Current:  " + ref);
        }
        m_classref [classid] = ref;
        // Inserting id 7 into an empty registry sets the count to 8, leaving ids 0 to 6 as null
        // slots.
        if (classid >= m_classcount)
            m_classcount = classid + 1;
    }
    
    
    public final ClassRef       findClass(int classid)
        {
            // Ids at or past the count return null without touching the array, even when the array
            // is longer.
            return classid < m_classcount ? m_classref[classid] : null;
        }
    
    public static String
    unmangleType(String desc, int first)
    {   // Convert VM descriptors like [Ljava.lang.String; to
        // plain Java types.  Only the first type found in desc,
        // starting at first, is converted.
        
        int len = desc.length();
        int subscriptcount = 0;
        StringBuffer sb = new StringBuffer();
        
        // Leading '[' characters are counted, then one type letter or L-name is converted, one
        // "[]" is appended per bracket and the loop ends; "[[I" gives "int[][]" and
        // "[Ljava.lang.String;" gives "java.lang.String[]". An unknown letter still gets its
        // brackets.
        for (int i = first; i < len; )
        {
            int c = desc.charAt(i);
            switch (c)
            {
                case '[': subscriptcount++;
                i++;
                continue;
                case 'B': sb.append("byte");
                break;
                case 'C': sb.append("char");
                break;
                case 'F': sb.append("float");
                break;
                case 'D': sb.append("double");
                break;
                case 'I': sb.append("int");
                break;
                case 'J': sb.append("long");
                break;
                case 'S': sb.append("short");
                break;
                case 'Z': sb.append("boolean");
                break;
                case 'L':
                // Copies the name up to ';' or the end of desc, so a missing ';' still yields the
                // name.
                for (i++; i < len && (c = desc.charAt(i)) != ';'; i++)
                    sb.append((char)c);
                break;
                case 'V': sb.append("void");
                break;
                // Unknown characters contribute no type name
            }

            for (int ii = 0; ii < subscriptcount; ii++)
                sb.append("[]");
            break;
        }
        return sb.toString();
    }
    
    private void
    ensureSize(int size)
    {
        // With length 500 and id 1200, newsz goes to 1000 and then 1500, so the new array has 1500
        // slots.
        if (size >= m_classref.length)
        {
            // Grow the current size in steps of INCREMENT
            int newsz = m_classref.length;
            do
                newsz += INCREMENT;
            while (newsz <= size);

            ClassRef[] cr = new ClassRef[newsz];
            // Slots at or past m_classcount are always null, so copying that many keeps every
            // entry.
            System.arraycopy(m_classref, 0, cr, 0, m_classcount);
            m_classref = cr;
        }
    }

    public void DEBUGdump()
    {
        System.out.println("ClassMgr.DEBUGdump, count = " + m_classcount
                           + ", ref=" + m_classref);
        int ix;
        // Prints each registered class with its own static and instance field names.
        for (int i = 0; i < m_classcount; i++)
        {
            ClassRef node = m_classref[i];
            if (node != null)
            {
                System.out.println("[ix= " + i + "] " + node);
                for (ix = 0; ix < node.getStaticFieldCount(); ix++)
                    System.out.println("  s["+ix+"] " + node.getStaticFieldName(ix));
                for (ix = 0; ix < node.getFieldCount(); ix++)
                    System.out.println("  i["+ix+"] " + node.getFieldName(ix));
            }
        }
    }

    //
    // Externalizable interface
    //

    
    public void
    readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException
    {
        // Reads must mirror writeExternal: class array, method count, then that many method
        // objects.
        m_classref = (ClassRef[])in.readObject();
        // Set the member count to the size of the array.
        m_classcount = m_classref.length;
          
        int nMethods = in.readInt();
        
        MethodInfo mi = null;
        for (int i = 0; i < nMethods; i++)
        {
            mi = (MethodInfo)in.readObject();
            if (null != mi)
            {
                mi.fixupClassRef(this);
                // Each method receives this manager while the class array is already loaded, and
                // is then placed where getIndex puts its id.
                m_methods.insertAt(m_methods.getIndex(mi.m_id), mi, 0);
            }
            else
            {
                System.out.println("mi is null..." + i);
            }
        }        
        
        // Every class and method is read before any references are resolved, so a superclass or
        // method id may point to any of them.
        for (int i = 0; i < m_classref.length; i++)
        {
            if (null != m_classref[i])
            {
                m_classref[i].resolveReferences(this);
            }
            else
            {
                // The length includes slots never filled, from id gaps or growth in steps of
                // INCREMENT, so this message can appear for many ids.
                System.out.println("m_classref[i] is null: " + i + " " + m_classref.length);
            }
        }
    }
    
    public void
    writeExternal(ObjectOutput out)
        throws IOException
    {
        out.writeObject(m_classref);
        
        // Only the first getCount nodes are written, matching the count readExternal reads back.
        int size = m_methods.getCount();
        IntListNode[] nodes = m_methods.getNodes();
        out.writeInt(size);
        for (int i = 0; i < size; i++)
        {
            out.writeObject((MethodInfo)nodes[i]);
        }
    }
    
    // Cached class lookup for MethodInfo
    static Class methodInfoClass;
    /**
     * A missing class becomes NoClassDefFoundError, so the failure surfaces as an Error rather
     * than a checked exception.
     */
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
