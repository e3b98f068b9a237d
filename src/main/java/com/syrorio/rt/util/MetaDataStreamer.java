/*
 * Turns an AgMetaData tree into binary, text or XML output written to a stream, file, byte buffer
 * or URL. Every static entry point ends in getStreamer, which reads the format bits of the flags,
 * builds the matching streamer and passes only the scope bits to init. The instance's toStream
 * then writes a stream header, walks the tree in metaDataToFDL and writes a stream trailer.
 * Subclasses supply the put* methods that do the writing, while the walk, filter hints and scope
 * handling live here.
 */
package com.syrorio.rt.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;

/*==============================================================================
**  Module:     MetaDataStreamer
**---------------------------------------------------------------------------
**  Description:  Converts a meta data tree to a particular form (binary,
**                text or XML).
==============================================================================*/
public abstract class MetaDataStreamer implements AgiMetaDataStreamer {

//----------------------------------------------------------------------
public static final int  ALL_OBJECTS          = 0;

/**
 * Scope value: the node and all its descendants are streamed but not its following siblings;
 * ALL_OBJECTS (0) also walks those siblings and their subtrees. Scope values are compared whole
 * against the low 16 bits, so only one can be used at a time.
 */
public static final int  THIS_TREE            = 1;
/**
 * Stream only the object on which the streamXXX() method is invoked. Does
 * not recurse down the tree.
 */
public static final int  SINGLE_OBJECT        = 2;

/**
 * Scope value: the node and each following sibling are written with their properties only, never
 * their children.
 */
public static final int  SINGLE_LEVEL         = 3;

//----------------------------------------------------------------------
public static final int  TO_TEXT              = 0x00010000;
/**
 * Format bits sit above the 16 scope bits and are ORed with one scope value, e.g.
 * TO_COMPACT_TEXT|SINGLE_LEVEL is 0x30003. TO_COMPACT_TEXT contains the TO_TEXT bit 0x10000, so it
 * selects the text streamer and also turns on its compact mode; with no format bit the binary
 * streamer is used.
 */
public static final int  TO_COMPACT_TEXT      = 0x00030000;
public static final int  TO_XML               = 0x00040000;

//----------------------------------------------------------------------
private static final String XML_MIME_TYPE        = "text/xml";
private static final String XML_STREAMER_CLASS   = "com.syrorio.shr.xml.MetaXMLStreamer";

//----------------------------------------------------------------------
public static void toURL(
    AgMetaData       meta, 
    URL              url)
    throws AgoHTTPStatusException, AgoException
{
    toURL(meta, url, null, 0, null, null, null, false );
}


//----------------------------------------------------------------------
public static void toURL(
    AgMetaData   meta, 
    URL          url, 
    AgiMetaStreamFilter filter,
    int          flags)
    throws AgoHTTPStatusException, AgoException
{
    toURL(meta, url, filter, flags, null, null, null, false );
}

//----------------------------------------------------------------------
public static void toURL(
    AgMetaData   meta, 
    URL          url, 
    AgiMetaStreamFilter filter,
    int          flags,
    String       resourceClassIniKey,
    boolean      compress )
    throws AgoHTTPStatusException, AgoException
{
    toURL(meta, url, filter, flags, resourceClassIniKey, null, null, compress );
}

//----------------------------------------------------------------------
public static void toURL(
    AgMetaData   meta, 
    URL          url, 
    AgiMetaStreamFilter filter,
    int          flags,
    String       resourceClassIniKey,
    String       resourceClass,
    String       contentDispParams,
    boolean      compress )
    throws AgoHTTPStatusException, AgoException
{
    // Any IOException from opening, writing, closing or completing is rethrown as an AgoException
    // whose message names the URL.
    try {
        OutputStream outstrm = null;
        AgoUpload ul = null;
        try {
            if ("file".equals(url.getProtocol())) {
                // file URLs are written directly to the file system
                File ff = new File(url.getFile());
                // Only an existing read-only file is refused here; a missing file is created by
                // FileOutputStream, and a failure there surfaces as an IOException.
                if (ff.exists() && !ff.canWrite()) {
                    throw new AgoException("File " + url.getFile() +
                                            " is write protected.");
                }
                outstrm = new FileOutputStream(ff);
                toStream(meta, outstrm, filter, flags);
            } else {
                // The MIME type is built in three steps: the default for the format bits, replaced
                // whole by resourceClass when given, then suffixed with the ini value of
                // resourceClassIniKey if that lookup is non-null; e.g. TO_XML with ini value V
                // sends "text/xml;resource-class=V".
                String mime_type = getMimeType(flags);
                if (resourceClass!=null) {
                    mime_type = resourceClass;
                }
                if (resourceClassIniKey!=null) {
                    String resClass = AGC.getStringFromIni(resourceClassIniKey);
                    if (resClass != null) {
                        mime_type += ";resource-class="+resClass;
                    }
                }
                ul = new AgoUpload(url, null, compress, mime_type, -1, contentDispParams);
                outstrm = ul.getOutputStream();
                getStreamer(outstrm, filter, flags).toStream(meta);
            }
        } finally {
            // The output stream is closed before complete() is called on the upload.
            if (null!=outstrm) outstrm.close();
            if (null!=ul) ul.complete();
        }
    }
    catch (IOException ioe) {
        throw new AgoException(ioe, UtilStrings.getIC().buildMessage(UtilStrings.ERR_WRITING_METADATA, url.toString(), null));
    }
}
//----------------------------------------------------------------------
private static String getMimeType(int flags) {
    if ((flags & TO_TEXT)==TO_TEXT)
        return MetaTextStreamer.getMimeType();
    if ((flags & TO_XML)==TO_XML)
        return XML_MIME_TYPE;
    return MetaBinaryStreamer.getMimeType();
}

//----------------------------------------------------------------------
public static AgByteBuffer toByteBuffer(
    AgMetaData   meta,
    AgiMetaStreamFilter filter,
    int          flags)
    throws java.io.IOException
{
    ByteBufferOutputStream bbos = null;
    try {
        bbos = new ByteBufferOutputStream();
        toStream(meta, bbos, filter, flags);
        return bbos.getBuffer();
    } finally {
        if (bbos!=null) bbos.close();
    }
}

//----------------------------------------------------------------------
public static InputStream toInputStream(
    AgMetaData meta,
    AgiMetaStreamFilter filter,
    int         flags)
    throws java.io.IOException
{
    AgByteBuffer byteBuff = toByteBuffer(meta, filter, flags);
    return new ByteBufferInputStream(byteBuff);
}

//----------------------------------------------------------------------
public static ByteBufferInputStream toByteBufferInputStream(
    AgMetaData meta,
    AgiMetaStreamFilter filter,
    int         flags)
    throws java.io.IOException
{
    // The cast holds because toInputStream always returns a ByteBufferInputStream.
    return (ByteBufferInputStream)toInputStream(meta, filter, flags );
}


//----------------------------------------------------------------------
public static void toFile(
    AgMetaData      meta,
    String          filename,
    AgiMetaStreamFilter filter,
    int          flags)
    throws IOException
{
    FileOutputStream fos = null;
    try {
        fos = new FileOutputStream(filename);
        toStream(meta, fos, filter, flags);

    }catch(FileNotFoundException e){
        // File.canWrite is false both for a read-only file and for a path that does not exist, so
        // an unwritable path gets the "Cannot write to file" message; the original exception is
        // rethrown only when the path reports writable.
        if (!(new File(filename)).canWrite ()){
            throw new IOException (new StringBuffer().append("Cannot write to file: ").append(filename).toString());
        }else{
            throw e;
        }
    } finally {
        if (fos!=null) fos.close();
    }
}

//----------------------------------------------------------------------
public static void toFile(
    AgMetaData   meta,
    String       filename)
    throws IOException
{
    // TO_TEXT has 0 in its low bits, so the whole tree and the root's siblings are written as text
    // with no filter.
    toFile(meta, filename, null, TO_TEXT);
}
//----------------------------------------------------------------------
/**
 * For debugging only
 */
public static void dump(
    AgMetaData meta,
    String      filename )
{
    try {
        toFile(meta, filename);
    }
    catch (Exception ignored) {
    }
}
//----------------------------------------------------------------------
/**
 * For debugging only
 */
public static void dump(
    AgMetaData meta,
    OutputStream out)
{
    try {
        toStream(meta, out, null, TO_TEXT);
    }
    catch (Exception ignored) {
    }
}
//----------------------------------------------------------------------
/**
 * Stream the entire meta data tree to the requested output directly.
 *
 */
public static void toStream(
    AgMetaData       meta,
    OutputStream out)
    throws IOException
{
    toStream(meta, out, null, ALL_OBJECTS);
}

//----------------------------------------------------------------------
/**
 * Stream the meta data tree to the requested output directly.
 *
 */
public static void toStream(
    AgMetaData          meta,
    OutputStream        out,
    AgiMetaStreamFilter filter,
    int                 optionBits)
    throws IOException
{
    getStreamer(out, filter, optionBits).toStream(meta);
}

//----------------------------------------------------------------------
/**
 * Create and initialize the streamer for the output form selected by the
 * flags (XML, text or binary).
 *
 */
private static AgiMetaDataStreamer getStreamer(
    OutputStream        out,
    AgiMetaStreamFilter filter,
    int              flags)
    throws IOException
{
    boolean toXML = (flags&TO_XML) == TO_XML;
    boolean toTxt = (flags&TO_TEXT) == TO_TEXT;
    boolean compact = (flags&TO_COMPACT_TEXT) == TO_COMPACT_TEXT;
    // Only the scope value reaches init and m_flags, because metaDataToFDL compares m_flags with
    // == against the scope constants; e.g. 0x30003 gives toTxt and compact true and leaves 3
    // (SINGLE_LEVEL).
    flags &= 0xFFFF;
    AgiMetaDataStreamer out2 = null;
    if (toXML) {
        try {
            // Any failure to find, create or cast the XML streamer, errors included, prints a
            // stack trace and becomes an IOException naming the class.
            out2 = (AgiMetaDataStreamer)
                Class.forName(XML_STREAMER_CLASS).newInstance();
        }
        catch (Throwable any) {
            any.printStackTrace();
            throw new IOException(UtilStrings.getIC().buildMessage(UtilStrings.ERR_LOADING_XML_CLASS, XML_STREAMER_CLASS, null));
        }
    }
    else {
        out2 = toTxt ? (AgiMetaDataStreamer)
                        new MetaTextStreamer(compact) :
                        (AgiMetaDataStreamer) new MetaBinaryStreamer();
    }
    // Every streamer is initialised here before use, storing the scope value and filter hints that
    // metaDataToFDL reads.
    out2.init(out, filter, flags);
    return out2;
}

//----------------------------------------------------------------------
/** Emit Stream header information at the start of the stream.
 */
public abstract void putStreamHeader() throws IOException;

//----------------------------------------------------------------------
/** Emit Object header information at the start of each object.
 */
public abstract void putObjectHeader(String className, String type) throws IOException;

//----------------------------------------------------------------------
/**
 * Emit a single name/value property.
 */
public abstract void putProperty(String name, Object value) throws IOException;

//----------------------------------------------------------------------
/**
 * Emit Object trailer information at the end of each object.
 */
public abstract void putObjectTrailer() throws IOException;

//----------------------------------------------------------------------
/**
 * Emit a Stream - Trailer information at the end of the stream.
 */
public abstract void putStreamTrailer() throws IOException;

//----------------------------------------------------------------------
int                  m_flags;
/**
 * Null when no filter was given; it is only dereferenced when one of the hint flags below is true,
 * and those are set only from a non-null filter.
 */
AgiMetaStreamFilter  m_filter;

/**
 * Hint bit 1: each node is offered to okToEmitNode, and a rejected node is skipped together with
 * its whole subtree. Hint bit 4 drives property filtering in putPropertyList, and hint bit 2 lets
 * the filter write a node's properties instead of the node's toFDL.
 */
boolean m_filternodes;
boolean m_filterprops;
boolean m_emitsprops;

//----------------------------------------------------------------------
/**
 * Initialize any resources on the output stream coming into this streamer.
 * 
 * @param out
 *            the stream that will receive this meta data
 * @param filter
 *            optional filter to let the streamer determine which nodes and
 *            properties should be streamed
 * @param flags
 *            option bits controlling details of the streaming.
 */
public void init(
    OutputStream        out,
    AgiMetaStreamFilter filter,
    int                 flags)
{
    m_flags = flags;
    m_filter = filter;
    if (null!=filter)
    {
        int hints = filter.getHints();
        m_filternodes = 0!=(hints&1);
        m_filterprops = 0!=(hints&4);
        m_emitsprops = 0!=(hints&2); 
    }
    // subclass should override in order to allocate any memory it will need
}

//----------------------------------------------------------------------
/** Emit Meta data Objects to the Stream.  
 */
public void toStream(AgMetaData metaData) throws IOException {

    // Call order seen by every subclass: one stream header, then for each emitted node an object
    // header, its properties, any nested child objects and an object trailer, then one stream
    // trailer.
    putStreamHeader();
    metaDataToFDL(metaData);
    putStreamTrailer();
}

//----------------------------------------------------------------------
/**
 * Emit Meta data tree to the Stream.  
 */
private void metaDataToFDL(
    AgMetaData root)
    throws IOException
{
    // m_flags may be set to 0 below while streaming a THIS_TREE subtree; this copy keeps the
    // caller's scope for the loop tests and is put back at the end.
    final int flagsToRestore = m_flags; // the caller's flags
    AgMetaData currentNode = root;

    if (currentNode == null) {
        return;
    }

    // With ALL_OBJECTS the walk is depth-first: for a root R whose children are A and B the calls
    // run R header, A header, A trailer, B header, B trailer, R trailer, then R's next sibling.
    while (currentNode != null) {
        // A rejected node writes nothing and its children are skipped, but the walk still moves on
        // to its next sibling, or stops under THIS_TREE.
        if (!m_filternodes || m_filter.okToEmitNode(currentNode))
        {
            String type = currentNode.getType();
            String className = currentNode.getClass().getName();
            putObjectHeader(className, type);
    
            if (m_emitsprops)
                m_filter.emitProperties(this, currentNode);
            else
                currentNode.toFDL(this);
            
            // SINGLE_OBJECT closes the node at once and never reaches children or siblings.
            if (m_flags == SINGLE_OBJECT) {
                putObjectTrailer();
                break;
            }
    
            // streaming this tree: all children below it are streamed fully
            if (flagsToRestore == THIS_TREE)
                m_flags = 0;
    
            // Only scope 0 recurses, so SINGLE_LEVEL writes each sibling without children; the
            // recursive call starts at the first child and walks that child's siblings itself.
            if (m_flags == 0) { //  recursive 
                AgMetaData mdTmp = (AgMetaData) currentNode.getHead();
                if (null != mdTmp) {
                    metaDataToFDL(mdTmp);
                }
            }
    
            // output object trailer at end of all children
            putObjectTrailer();
        }
        // there is no way to get all the children of a node plus the siblings
        //   of the root, at the same time
        if (flagsToRestore == THIS_TREE)
            break;

        currentNode = (AgMetaData) currentNode.getNext();
    }
    // restore flags to original values
    m_flags = flagsToRestore;

}

//----------------------------------------------------------------------
public void putPropertyList(
    AgMetaData root)
    throws IOException
{
    String name;
    
    int nProperties = root.getValueCount();
    
    // Properties are read by index in stored order; a name the filter rejects is skipped with
    // nothing written.
    for (int iNode = 0; iNode < nProperties; iNode++) {
        name = root.getName(iNode);
        if (!m_filterprops || m_filter.okToEmitProperty(root, name))
            putProperty(name, root.getValue(iNode));
    }
}
//----------------------------------------------------------------------
public void emitPropertySubset(
    AgMetaData root,
    String[] propNamesToEmit)
    throws IOException
{
    int nProperties = propNamesToEmit.length;
    // Properties are written in the order of propNamesToEmit and looked up by name; a null value
    // leaves the name out, and an empty array writes nothing.
    for (int i = 0; i < nProperties; ) {
        String rawProp = propNamesToEmit[i++];
        
        Object value = root.getProperty(rawProp);
        if (null!=value) {
            putProperty(rawProp, value);
        }
    }
}

//----------------------------------------------------------------------
private static void usage()
{
    System.out.println("Usage :\n"
        + "java com.syrorio.rt.util.MetaDataStreamer [options] input-file-or-URL [output-file]\n"
        + "\t-s  - stream single level below root\n"
        + "\t-t  - stream to text form (otherwise binary)\n"
        + "\t-x  - stream to XML form (otherwise binary)\n"
        + "\t-c  - clone the incoming stream before output (test of clone)\n"
        + "\t-?   - print this message\n");
    System.exit(1);
}

//----------------------------------------------------------------------
public static void main(String[] args)
{
    AgoStopwatch sw = new AgoStopwatch("MetaDataStreamer.main()");
    try {
        // Accepts the switches ?, s, t, c and x; no argument at all or -? prints usage and exits
        // with status 1.
        AgoCmdLine cl = AgoCmdLine.getCmdLine(args, "?stcx", null);
        if (cl.hasSwitch('?') || cl.getArgCount()==0) usage();
        String toparse = cl.getNextArgString();
        if (null==toparse) usage();
        AgMetaData root = new AgMetaData();
        if (toparse.startsWith("http:") || toparse.startsWith("https:")) {
            URL url = AgoURLHelper.createAgHttpURL(toparse);
            root = MetaDataParser.fromURL(url, root);
        }
        else {
            root = MetaDataParser.fromFileNE(toparse, root);
        }
        sw.inter("Parsed");
        if (cl.hasSwitch('c')) {
            root = (AgMetaData) root.clone();
            sw.inter("Cloned");
        }
        System.currentTimeMillis();
        // Exit status 2 when parsing yields no tree, 3 for any exception in this block.
        if (null == root)
            System.exit(2);
        
        // Possible output file name
        toparse = cl.getNextArgString();
        OutputStream out = null;
        if (null == toparse)
            out = System.out;
        else
            out = new FileOutputStream(toparse);
        int flags = ALL_OBJECTS;
        // -s streams the root's first child and its siblings without their descendants.
        if (cl.hasSwitch('s')) {
            flags = SINGLE_LEVEL;
            root = root.getFirstChild();
        }
        // Console output always gets the text bit; adding -x still yields XML because getStreamer
        // tests XML first.
        if (cl.hasSwitch('t') || out==System.out)
            flags |= TO_TEXT;
        if (cl.hasSwitch('x'))
            flags |= TO_XML;
        toStream(root, out, null,  flags);
        out.close();
    }
    catch(Exception e) {
        e.printStackTrace();
        System.exit(3);
    }
    sw.inter("Streamed");
    sw.finish();
}

//----------------------------------------------------------------------
public static void dumpMetaTree(
    AgMetaData root,
    OutputStream out)
{
    dumpMetaTree(root, getPrintStream(out), 0);
}

//----------------------------------------------------------------------
public static void dumpMetaTree(
    AgMetaData root)
{
    dumpMetaTree(root, System.out, 0);
}

//----------------------------------------------------------------------
/* Convenience method to avoid redundant casts... */
private static PrintStream getPrintStream(OutputStream out)
{
    return (out instanceof PrintStream)
        ? (PrintStream)out
        : new PrintStream(out);
}

/**
 * Indentation source: two spaces per level, cut at this string's length so deep levels stop
 * growing.
 */
private static final String indent
    = "                    ";

//----------------------------------------------------------------------
private static void dumpMetaTree(
    AgMetaData root,
    PrintStream out,
    int         level)
{
    AgMetaData metaData = null;
    AgMetaData curr;
    
    curr = root;
    while (curr != null)
    {
        // Level 3 prints substring(0, 6), six spaces; level 0 prints none.
        if (level > 0)
            out.print(indent.substring(0, Math.min(level*2, indent.length())));
        out.println("Object type: "+curr.getType());
        int nVals = curr.getValueCount();
        for (int i=0; i<nVals; ++i) {
            String name = curr.getName(i);
            Object value = curr.getValue(i);
            if (level > 0)
                out.print(indent.substring(0, Math.min(level*2, indent.length())));
            out.println("Name: "+name+", Value: "+value);
        }
        // The inner loop runs at most once: it recurses into the first child, which then walks its
        // own siblings at level+1.
        metaData = (AgMetaData) curr.getHead();
        while (null != metaData)
        {
            dumpMetaTree(metaData, out, level+1);
            metaData = null;
        }
        if (level > 0)
            out.print(indent.substring(0, Math.min(level*2, indent.length())));
        out.println("----------------");
        
        // At level 0 only the root itself is printed, never its siblings; deeper levels follow
        // getNext through every sibling.
        if (level == 0)
            curr = null;
        else 
            curr = (AgMetaData) curr.getNext();
    }
}

}
