package com.syrorio.tools.j2prof;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

//==============================================================
/** HeapDump accumulates JVM heap dump information
 *  Heap dump information comes in a number of discrete items
 *  each of which needs a separate storage structure to hold 
 *  intermediate values until the heap dump is complete.
 */
//==============================================================
class HeapDump
    implements IEvMon, Externalizable
{
    //------------------------------------------------------------------
    // COMSTRUCTOR
    //------------------------------------------------------------------
    public HeapDump()
    {
        // for recycling only...
    }
    //------------------------------------------------------------------
    // METHOD
    //------------------------------------------------------------------
    public HeapDump(ClassMgr classmgr)
    {
        // Set up the roots & class objects
        m_classmgr = classmgr;
        // Class refs are indexed by class id, so mapClassId reads m_cref[classid] directly.
        m_cref = classmgr.getNodes();
        int count = classmgr.getCount();
        // The proxy classes are resolved lazily and cached in static fields; both lists are
        // presized to the class count.
        m_roots = new IntList((rootProxyClass == null) ? (rootProxyClass = HeapDump.classForName("com.syrorio.tools.j2prof.RootProxy")) : rootProxyClass, count);
        m_classes = new IntList((classProxyClass == null) ? (classProxyClass = HeapDump.classForName("com.syrorio.tools.j2prof.ClassProxy")) : classProxyClass, count);
    }
    //------------------------------------------------------------------
    // METHOD - get heap size
    //------------------------------------------------------------------
    public int getHeapBytes()
    {
        return m_heapbytes;
    }
    //------------------------------------------------------------------
    // METHOD - get heap object count
    //------------------------------------------------------------------
    public int getHeapObjectCount()
    {
        return m_heapobjs;
    }
    //------------------------------------------------------------------
    // METHOD - add new ClassProxy
    //------------------------------------------------------------------
    public ClassProxy addClassProxy(ClassRef cref, int classid)
    {
        // findOrAddNode returns any existing proxy for the id, so calling this twice re-inits the
        // same proxy rather than adding a duplicate.
        ClassProxy cprox = (ClassProxy)m_classes.findOrAddNode(classid);
        cprox.init(cref, classid);
        return cprox;
    }
    //------------------------------------------------------------------
    // METHOD - add class to heapdump
    //------------------------------------------------------------------
    public void mapClassId(int classid)
    {
        ClassRef cref = m_cref[classid];
        // Ids with no known class are skipped silently.
        if (cref != null)
        {
            addClassProxy(cref, classid);
        }
    }
    //------------------------------------------------------------------
    // called when all heap dump data has been received
    //------------------------------------------------------------------
    public void walkComplete()
    {
        // Post process here to get the object counts right for the ClassRef
        // need to do this here otherwise the view painter doesnt have watermark to work with
        IntListNode[] cnodes = m_classes.m_nodes;
        // Raw node array may hold null slots, hence the null check.
        for (int i=0; i<m_classes.getCount(); i++)
        {
            ClassProxy cprox = (ClassProxy)cnodes[i];
            if (cprox != null)
            {
                int count = cprox.getObjectCount();
                int age = cprox.getOldestObjectAge();
                ClassRef cref = cprox.m_classref;
                // Watermark and oldest age only ever grow, keeping the highest values seen across
                // all dumps.
                if (cref.m_watermark < count)
                    cref.m_watermark = count;
                if (cref.m_oldestAge < age)
                    cref.m_oldestAge = age;
            }
        }
    }
    //------------------------------------------------------------------
    // METHOD - dumps summary information for dump heapdump
    //------------------------------------------------------------------
    void dumpClasses()
    {
        IntListNode[] nodes = getClassProxyList(true);
        int count = nodes.length;

        // sort the class nodes before dumping
        if (count > 1)
            IntListNode.sort(nodes, false, 1);
        for (int i=0; i<count; i++)
        {
            ClassProxy cprox = (ClassProxy)nodes[i];
            System.out.println("[" + cprox.m_classref.m_classid + ", cnt=" + cprox.getObjectCount() + "] " + cprox);
            cprox.dumpObjects();
        }
    }
    //------------------------------------------------------------------
    // Get the list of classes used in the heap dump
    // If the all flag is true then all classes known are returned
    // this includes classes mapped but which are not in the live heap
    // Otherwise only classes with live objects are returned
    //------------------------------------------------------------------
    public IntListNode[] getClassProxyList(boolean all)
    {
        IntListNode[] nodes = null;
        if (all)
        {
            nodes = m_classes.getNodes();
        }
        else
        {
            // Scans only the first getCount() slots, which are expected to be non-null.
            IntListNode[] cnodes = m_classes.m_nodes;
            int len = m_classes.getCount();
            int count = 0;
            for (int i=0; i<len; i++)
            {
                ClassProxy cp = (ClassProxy)cnodes[i];
                if (cp.getObjectCount() > 0)
                {
                    count++;
                }
            }
            // Two passes: count first so the result array is exact size, then fill it.
            nodes = new IntListNode[count];
            int ix = 0;
            for (int i=0; i<len; i++)
            {
                ClassProxy cp = (ClassProxy)cnodes[i];
                if (cp.getObjectCount() > 0)
                {
                    nodes[ix++] = cp;
                }
            }
        }
        return nodes;
    }
    //------------------------------------------------------------------
    // Get the difference between this Heap Dump and another
    // If base dump is null all base counts are cleared
    // Else returns list of classes for this dump, with last instance & byte
    // and prev instance & byte counts.
    //------------------------------------------------------------------
    public IntListNode[] getDifferenceList(HeapDump baseline)
    {
        // Get the base classnodes for this class
        IntListNode[] listnodes = getClassProxyList(false);
        // Both lists are walked in step, so each must be in ascending m_id order for the merge
        // below to pair matching classes.
        IntListNode[] basenodes = (baseline == null) ? null : baseline.getClassProxyList(false);
        int lix = 0, bix = 0;
        boolean fetchbase = true;
        boolean fetchlist = true;
        ClassProxy listnode = null;
        ClassProxy basenode = null;
        // Merge of two sorted lists; whichever side has the smaller id advances, and a match
        // copies the baseline bytes and count.
        while (lix < listnodes.length || !fetchlist)
        {
            if (fetchbase)
            {
                // if baseline list is null we dont have a baseline object
                if (basenodes == null || bix == basenodes.length)
                    break;
                basenode = (ClassProxy)basenodes[bix++];
            }
            if (fetchlist)
                listnode = (ClassProxy)listnodes[lix++];
            // check the classnode, if there is one
            if (basenode.m_id == listnode.m_id)
            {
                // Same object
                listnode.m_basebytes = basenode.m_bytes;
                listnode.m_basecount = basenode.getObjectCount();
                fetchbase = true;
                fetchlist = true;
            }
            else if (basenode.m_id < listnode.m_id)
            {
                // object in baseline which was not in this set of nodes
                // ignore baseline and check client object against another baseline
                fetchbase = true;
                fetchlist = false;
            }
            else if (listnode.m_id < basenode.m_id)
            {
                // new object not found in baseline, check next client source
                listnode.m_basecount = 0;
                listnode.m_basebytes = 0;
                fetchbase = false;
                fetchlist = true;
            }
        }
        // Current classes left after the baseline runs out, the one waiting included, get zero
        // base counts.
        if (!fetchlist)
            lix--;
        while (lix < listnodes.length)
        {
            listnode = (ClassProxy)listnodes[lix++];
            listnode.m_basecount = 0;
            listnode.m_basebytes = 0;
        }
        return listnodes;
    }
    //------------------------------------------------------------------
    // begin a root container section
    //------------------------------------------------------------------
    public int beginContainer(int type, String text)
    {
        // Roots get negative ids, -1, -2, -3 for the first three, so they never collide with
        // object or class ids.
        int rootid = -(m_roots.getCount()+1);

        m_currentroot = (RootProxy)m_roots.findOrAddNode(rootid);
        m_currentroot.init(type, text);
        return rootid;
    }
    //------------------------------------------------------------------
    // add a jni global root
    // Also add a reference to the object to the object referenced
    //------------------------------------------------------------------
    public void addJniGlobalRoot(int objid, int classid, int depth, int[] stacktrace)
    {
        int rootid = -(m_roots.getCount()+1);

        m_currentroot = (RootProxy)m_roots.findOrAddNode(rootid);
        m_currentroot.initGlobalRoot(depth, stacktrace);
        // Relies on m_currentroot having just been set so the reference is recorded from this new
        // root.
        rootReference(objid, classid); // side effect is adding a ref to current root
    }
    //------------------------------------------------------------------
    // add a root reference to an object
    //------------------------------------------------------------------
    public void rootReference(int objid, int classid)
    {
        // Errors are printed and swallowed so one bad reference does not stop the rest of the
        // dump.
        try
        {
            // mark the class for being in the referenced root
            ObjectProxy oprox = findObjectProxy(objid, classid);
            oprox.addReferenceFrom(m_currentroot, null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace(System.out);
        }
    }
    //------------------------------------------------------------------
    // get an object proxy
    //------------------------------------------------------------------
    private ObjectProxy findObjectProxy(int objid, int classid)
        throws Exception
    {

        ClassProxy cprox = findClassProxy(classid);
        ObjectProxy oprox = cprox.findObject(objid);
        // An object must be reported before anything refers to it; otherwise the class's objects
        // are dumped and an exception is thrown.
        if (oprox == null)
        {
            cprox.dumpObjects();
            throw new Exception("*** Unreported Object Id: " + objid + " for class " + cprox);
        }
        return oprox;
    }
    //------------------------------------------------------------------
    // find a ClassProxy object using a ClassRef
    //------------------------------------------------------------------
    ClassProxy findClassProxy(int classid)
    {
        ClassProxy cprox = (ClassProxy)m_classes.findNode(classid);
        if (cprox == null)
        {
            // class not in heap dump?? bummer!! allocate a dummy proxy!
            ClassRef cref = m_classmgr.findClass(classid);
            // A class unknown to the class manager gets a placeholder named UNKNOWN- followed by
            // its id, so later objects still have a proxy.
            if (cref == null)
                cref = new ClassRef(0, "UNKNOWN-" + classid, null, null, null, 0);
            cprox = addClassProxy(cref, classid);
        }
        return cprox;
    }
    //------------------------------------------------------------------
    // add an object to a root container
    //------------------------------------------------------------------
    public void objectReference(int idreferencer, int cidreferencer, int index, int objid, int classid, boolean isstatic)
    {
        ClassRef cref = null;
        try
        {
            // record the reference on the referenced object, named by the referencer's field

            if (idreferencer == 0)
                return;
            ObjectProxy referencer = findObjectProxy(idreferencer, cidreferencer);
            ObjectProxy oprox = findObjectProxy(objid, classid);
            // Static references name the field from the referencer's own class proxy, instance
            // references from its class proxy.
            if (isstatic)
            {
                cref = referencer.m_myclassproxy.m_classref;
                oprox.addReferenceFrom(referencer, cref.getStaticFieldName(index));
            }                    
            else
            {
                cref = referencer.m_classproxy.m_classref;
                oprox.addReferenceFrom(referencer, cref.getFieldName(index));
            }                    
        }
        catch (Exception ex)
        {
            // log what is known about the referencer and carry on
            System.out.println("referencer: " + cref + ", " +
                                                                                                      "static = " + isstatic + ", index: " + index +
                                                                                                      (cref == null ? "" :
                                                                                                      ", statics: " + cref.getStaticFieldCount() +
                                                                                                      ", inst: " + cref.getFieldCount()) +
                                                                                                      ", name: ");
        }
    }
    //------------------------------------------------------------------
    // add a new object id to the dump
    //------------------------------------------------------------------
    public ObjectProxy newObject(int id, int classid, int myclassid, int size, int age, String name)
    {
        ObjectProxy oprox = null;
        // Totals are counted before the proxy lookup, so they include objects whose proxy could
        // not be created.
        m_heapobjs++;
        m_heapbytes += size;
        try
        {
            ClassProxy cprox = findClassProxy(classid);
            ClassProxy myclassproxy = null;
            if (myclassid != 0)
            {
                myclassproxy = findClassProxy(myclassid);
            }
            oprox = cprox.newObject(id, myclassproxy, size, age, name);
        }
        catch (Exception ex)
        {
            ex.printStackTrace(System.out);
        }
        return oprox;
    }
    //------------------------------------------------------------------
    // read heap dump file into a HeapDump object
    // For binary reload
    //------------------------------------------------------------------
    public void readExternal(ObjectInput in) 
        throws IOException, 
        ClassNotFoundException 
        {
            // Read size of heap
            m_heapbytes = in.readInt();
            m_heapobjs = in.readInt();

            // Read each of the roots
            int nNodes = in.readInt();
            String desc = null;
            for (int i = 0; i < nNodes; i++) 
            {
                int id = in.readInt();

                // Create a new RootProxy for the current root
                m_currentroot = (RootProxy)m_roots.findOrAddNode(id);
                int type = in.readInt();
                desc = (String) in.readObject();
                m_currentroot.init(type, desc);
            }

            // Read each of the listed classes in the dump
            nNodes = in.readInt();

            ClassRef cref = null;
            ClassProxy cprox = null;
            for (int i = 0; i < nNodes; i++) 
            {
                // Read the classid
                int id = in.readInt();
                // Get the ClassRef and create the proxy
                cref = m_classmgr.findClass(id);
                cprox = addClassProxy(cref, id);

                // Get the object list size
                int n = in.readInt();
                ObjectProxy[] nodes = new ObjectProxy[n];
                for (int j = 0; j < n; j++) 
                {
                    nodes[j] = (ObjectProxy) in.readObject();
                    // Each object's references are rebuilt against the current class manager and
                    // this dump after reading.
                    nodes[j].updateReferences(m_classmgr, this);
                }
                // The object array replaces the list's nodes directly.
                cprox.m_objects.m_nodes = nodes;
            }
        }
    //------------------------------------------------------------------
    // write heap dump file from a HeapDump object
    // For binary save/reload
    //------------------------------------------------------------------
    public void writeExternal(ObjectOutput out) 
        throws IOException 
        {
            // Write size of heap
            out.writeInt(m_heapbytes);
            out.writeInt(m_heapobjs);

            // Write the roots
            IntListNode[] cnodes = m_roots.m_nodes;
            int count = m_roots.getCount();
            // Only the filled slots of the node arrays are written, so the reader's counts must
            // match these counts and order exactly.
            out.writeInt(count);
            for (int i = 0; i < count; i++) 
            {
                out.writeInt(cnodes[i].m_id);
                out.writeInt(((RootProxy) cnodes[i]).m_type);
                out.writeObject(((RootProxy) cnodes[i]).m_description);
            }

            // Write each of the listed classes in the dump
            cnodes = m_classes.m_nodes;
            count = m_classes.getCount();
            // Write out number of classes in list
            out.writeInt(count);
            // Write out each class in turn
            for (int i = 0; i < count; i++) 
            {
                ClassProxy cprox = (ClassProxy) cnodes[i];
                // Write out classid
                out.writeInt(cprox.m_classref.m_classid);
                // Get the nodes containing the object instances
                IntListNode[] nodes = cprox.m_objects == null ? null : cprox.m_objects.m_nodes;
                int n = cprox.getObjectCount();
                out.writeInt(n);
                // Write each of the objects out
                for (int j = 0; j < n; j++) 
                {
                    out.writeObject((ObjectProxy) nodes[j]);
                }
            }
        }
    private ClassMgr m_classmgr;
    private ClassRef[] m_cref;
    private IntList m_roots;
    private IntList m_classes;
    private RootProxy m_currentroot;
    private int m_heapbytes;
    private int m_heapobjs;
    static Class rootProxyClass;
    static Class classProxyClass;

    //Method to find the Class for a name
    static Class classForName(String className){
        try{
            // A missing class becomes NoClassDefFoundError, an unchecked error, instead of a
            // checked exception.
            return Class.forName(className);
        }catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
