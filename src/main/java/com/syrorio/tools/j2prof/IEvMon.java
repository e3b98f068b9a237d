package com.syrorio.tools.j2prof;

//==============================================================
/** constants for interface between event monitor and heapdump objects
 *
 */
//==============================================================
interface IEvMon
{
    //------------------------------------------------------------------
    // CONSTANTS
    //------------------------------------------------------------------
    static final String[] CONTAINER_TYPE = 
    {
        "[0]ROOT_UNKNOWN",
        "[1]ROOT_JNI_GLOBAL",
        "[2]ROOT_JNI_LOCAL",
        "[3]ROOT_JAVA_FRAME  ",
        "[4]ROOT_NATIVE_STACK",
        "[5]ROOT_STICKY_CLASS",
        "[6]ROOT_THREAD_BLOCK",
        "[7]ROOT_MONITOR_USED",
        "[8]ROOT_THREAD_OBJ",
        "[9]FINALIZER",
    };
    /**
     * Root type codes; these are the indexes into CONTAINER_TYPE above.
     */
    static final int JVMPI_GC_ROOT_UNKNOWN = 0;
    static final int JVMPI_GC_ROOT_JNI_GLOBAL = 1;
    static final int JVMPI_GC_ROOT_JNI_LOCAL = 2;
    static final int JVMPI_GC_ROOT_JAVA_FRAME = 3;
    static final int JVMPI_GC_ROOT_NATIVE_STACK = 4;
    static final int JVMPI_GC_ROOT_STICKY_CLASS = 5;
    static final int JVMPI_GC_ROOT_THREAD_BLOCK = 6;
    static final int JVMPI_GC_ROOT_MONITOR_USED = 7;
    static final int JVMPI_GC_ROOT_THREAD_OBJ = 8;
    static final int JVMPI_GC_ROOT_FINALIZER = 9;

    /**
     * Object state flags.
     */
    static final int JVM_OBJ_ALREADY_REPORTED = 1;
    static final int JVM_OBJ_ALREADY_VISITED = 2;
    static final int JVM_OBJ_MORE_REFERENCES = 65536;

    /**
     * Each category is one more than the previous, so inserting one renumbers everything after it.
     */
    public static final int C_FIRST=0;                // the first category
    public static final int C_BEGIN=C_FIRST+1;
    public static final int C_RT_THREAD=C_BEGIN+ 1;   // threads...
    public static final int C_RT_JIT=C_RT_THREAD+ 1;  // jit system
    public static final int C_RT_NATIVE=C_RT_JIT+ 1;  // native C methods
    public static final int C_RT_NATIVEGC=C_RT_NATIVE+ 1; // Gc of native objects
    public static final int C_RT_COM=C_RT_NATIVEGC+1; // com stuff
    public static final int C_RT_INTERPRETED=C_RT_COM+1; // the interpreter
    public static final int C_RT_FASTINTERPRETED=C_RT_INTERPRETED+1; // ...its fast brother
    public static final int C_RT_INTERNALFRAME=C_RT_FASTINTERPRETED+1; // internal frames
    public static final int C_RT_INTERNALVM=C_RT_INTERNALFRAME+1; // internal VM
    public static final int C_RT_CLASS=C_RT_INTERNALVM+1;             // static class functions
    public static final int C_RT_ROOTTABLE=C_RT_CLASS+1;              // "no method" category
    public static final int C_RT_STRONGPTR=C_RT_ROOTTABLE+1;          // base category for strong pointer entries
    public static final int C_FINALIZED=C_RT_STRONGPTR+1;
    public static final int C_HEAP=C_FINALIZED+1;

    /**
     * C_END and C_LAST bound the range; new categories belong before C_END.
     */
    public static final int C_END=C_HEAP+1;           // the end of the C methods
    public static final int C_LAST=C_END+1;
}
