/*
 * Rebuilds a metadata tree from a binary stream of one-byte codes: start object, end object, end
 * stream, or a property whose code also carries its value type. getMetaData checks the version,
 * then walks the codes while keeping the current object and a depth counter. readName resolves
 * name ids against a table that fills as new names arrive, so a name must be defined before its id
 * is reused. readValue decodes each typed payload.
 */
package com.syrorio.rt.util;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads the binary metadata stream written by MetaBinaryStreamer. MetaDataParser has already read
 * the text header and the byte after it, so the stream starts at the version.
 */
class MetaBinaryParser
{
    private DataInputStream m_in;
    private TreeNode m_root;
    /**
     * Needed because m_root is never null after construction, so it cannot show whether the caller
     * gave one.
     */
    private boolean m_rootSupplied;
    // Names sent once by the streamer, by their id
    private HashMap m_names = new HashMap();

    MetaBinaryParser(InputStream in, TreeNode root)
    {
        m_in = new DataInputStream(in);
        m_rootSupplied = root != null;
        // Without a supplied root, a scratch AgMetaData collects the top-level objects.
        m_root = m_rootSupplied ? root : new AgMetaData();
    }

    /**
     * As with the text parser: with a supplied root the objects are attached to it and its first
     * child is returned; otherwise the single top-level object is returned, or null if there are
     * several.
     */
    AgMetaData getMetaData(Object arg) throws MalformedMetaDataException, IOException, AgoException
    {
        int version = m_in.readInt();
        if (version != MetaBinaryStreamer.VERSION_1_3)
            throw new MalformedMetaDataException("Unsupported MetaBinary version " + version);

        AgMetaData cur = null;
        int depth = 0;
        int code;
        // An end-stream byte stops the loop only at depth zero; inside an object it falls through
        // to the property branch.
        while ((code = m_in.readUnsignedByte()) != MetaBinaryStreamer.END_STREAM_BYTE || depth > 0)
        {
            if (code == MetaBinaryStreamer.START_OBJECT_BYTE)
            {
                int flags = m_in.readUnsignedByte();
                // The class name is null when its flag is clear, and the type defaults to the
                // empty string.
                String className = (0 != (flags & MetaBinaryStreamer.FLAG_HAS_CLASSNAME)) ? readName() : null;
                String type = (0 != (flags & MetaBinaryStreamer.FLAG_HAS_TYPE)) ? readName() : "";
                AgMetaData newObject = AgMetaData.createMetaData(className);
                // preparse runs before the object is attached and typed; at depth 0 it goes under
                // the root, otherwise under the current object.
                newObject.preparse(arg);
                ((depth == 0) ? m_root : cur).appendTail(newObject);
                newObject.setType(type);
                cur = newObject;
                depth++;
            }
            else if (code == MetaBinaryStreamer.END_OBJECT_BYTE)
            {
                // Rejects more end bytes than start bytes.
                if (depth == 0)
                    throw new MalformedMetaDataException("Extra end of object");
                // postparse runs once all children and properties are read, and then the parent
                // becomes current again.
                cur.postparse(arg);
                cur = cur.getParentMetaData();
                depth--;
            }
            else
            {
                String name = readName();
                // The declared payload length is read for every property but is used only to skip
                // unknown types.
                int length = MetaBinaryStreamer.readCompactInt(m_in);
                if (depth == 0)
                    throw new MalformedMetaDataException("Property " + name + " outside an object");
                // The low bits of the code select the value type.
                cur.setValue(name, readValue(code & MetaBinaryStreamer.PTYPE_MASK, length));
            }
        }

        // With a supplied root, every top-level object stays attached and its first child is
        // returned.
        if (m_rootSupplied)
            return (AgMetaData) m_root.getHead();
        TreeNode singleRoot = m_root.getHead();
        // A lone top-level object is detached from the scratch root; zero or several give null.
        return (null != singleRoot && singleRoot == m_root.getTail()) ? (AgMetaData) singleRoot.remove() : null;
    }

    /** A name id; id 0 is followed by a new id and the name's text. */
    private String readName() throws IOException, MalformedMetaDataException
    {
        // For example, ids 0 then 7 followed by UTF text store that text under 7, and a later bare
        // 7 returns it.
        int id = MetaBinaryStreamer.readCompactInt(m_in);
        if (id == 0)
        {
            id = MetaBinaryStreamer.readCompactInt(m_in);
            m_names.put(Misc.getInteger(id), m_in.readUTF());
        }
        String name = (String) m_names.get(Misc.getInteger(id));
        if (name == null)
            throw new MalformedMetaDataException("Unknown name id " + id);
        return name;
    }

    /**
     * Each known type reads exactly its own payload, so the stream stays aligned for the next
     * code.
     */
    private Object readValue(int ptype, int length) throws IOException
    {
        int n;
        switch (ptype)
        {
        case MetaBinaryStreamer.PTYPE_UNKNOWN:
        case MetaBinaryStreamer.PTYPE_STRING:
            return m_in.readUTF();
        case MetaBinaryStreamer.PTYPE_LONGSTRING:
            return StringMisc.readLongString(m_in);
        case MetaBinaryStreamer.PTYPE_STRINGARRAY:
            String[] strings = new String[MetaBinaryStreamer.readCompactInt(m_in)];
            for (n = 0; n < strings.length; n++)
                strings[n] = m_in.readUTF();
            return strings;
        case MetaBinaryStreamer.PTYPE_DOUBLE:
            return Misc.getDouble(m_in.readDouble());
        case MetaBinaryStreamer.PTYPE_INT:
            return Misc.getInteger(MetaBinaryStreamer.readCompactInt(m_in));
        case MetaBinaryStreamer.PTYPE_INTARRAY:
            int[] ints = new int[MetaBinaryStreamer.readCompactInt(m_in)];
            for (n = 0; n < ints.length; n++)
                ints[n] = MetaBinaryStreamer.readCompactInt(m_in);
            return ints;
        case MetaBinaryStreamer.PTYPE_LONG:
            return Long.valueOf(m_in.readLong());
        case MetaBinaryStreamer.PTYPE_TRUE:
        case MetaBinaryStreamer.PTYPE_FALSE:
            // TRUE and FALSE carry no payload: the type itself is the value.
            return Misc.getBoolean(ptype == MetaBinaryStreamer.PTYPE_TRUE);
        case MetaBinaryStreamer.PTYPE_COLOR:
            // The int carries alpha in its top byte as well as RGB.
            return new Color(MetaBinaryStreamer.readCompactInt(m_in), true);
        case MetaBinaryStreamer.PTYPE_BYTEARRAY:
        case MetaBinaryStreamer.PTYPE_SERIALIZED_OBJECT:
            byte[] bytes = new byte[MetaBinaryStreamer.readCompactInt(m_in)];
            m_in.readFully(bytes);
            // Byte arrays are returned raw; serialized objects are rebuilt from the same bytes.
            return (ptype == MetaBinaryStreamer.PTYPE_BYTEARRAY) ? bytes : AgMetaData.deserializeObject(bytes);
        default:
            // NULL, or a type this version does not know: its payload is skipped
            m_in.readFully(new byte[length]);
            return null;
        }
    }
}
