/*
 * Declares the numeric command codes of the profiling event stream and the single method a reader
 * implements to consume one event from a DataInputStream.
 */
package com.syrorio.tools.j2prof;

import java.io.DataInputStream;
import java.io.IOException;

//==============================================================
/** Interface to event readers
 *
 */
//==============================================================
public interface IEventReader 
{
    static final int CMD_CLASS_DEFINE = 1;
    static final int CMD_ARRAY_CLASS_DEFINE = 2;
    static final int CMD_CLASS_FIELDS = 3;
    static final int CMD_GARBAGE_COLLECT = 4;
    static final int CMD_BEGIN_HEAPDUMP = 5;
    static final int CMD_ROOT_CONTAINER = 6;
    static final int CMD_HEAP_OBJECT = 7;
    static final int CMD_HEAP_OBJECT_REFS = 8;
    static final int CMD_HEAP_STATIC_REFS = 9;
    static final int CMD_SUPER_CLASS = 10;
    static final int CMD_END_HEAPDUMP = 11;
    static final int CMD_CALLTREE = 12;
    static final int CMD_COMPILED_METHOD = 13;
    static final int CMD_MONITOR_DUMP = 14;
    static final int CMD_GLOBAL_REF = 15;
    /**
     * One more than the highest code, 15, so an array indexed directly by command code needs
     * NUM_CMDS entries.
     */
    static final int NUM_CMDS = 16;

    public void readEvent(DataInputStream in, int commandbits, int commandfieldsize)
        throws IOException;

}
