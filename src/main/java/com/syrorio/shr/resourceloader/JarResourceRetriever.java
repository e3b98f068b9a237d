package com.syrorio.shr.resourceloader;

import com.syrorio.rt.util.StreamHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The entries of one jar, read into memory in the jar's order. Directory entries are left out.
 */
public class JarResourceRetriever extends PvResourceRetriever
{
	/**
	 * Entry name to contents, in the jar's order. A name repeated in the jar keeps its first place
	 * but its last contents.
	 */
	private LinkedHashMap m_entries = new LinkedHashMap();

	/** Reads the whole jar; the stream is left open. */
	public JarResourceRetriever(InputStream jarstream) throws IOException
	{
		ZipInputStream zin = new ZipInputStream(jarstream);
		ZipEntry entry;
		// ZipInputStream reports the end of data at the end of each entry, so readFully takes just
		// this entry.
		while ((entry = zin.getNextEntry()) != null)
		{
			if (!entry.isDirectory())
				m_entries.put(entry.getName(), StreamHelper.readFully(zin));
		}
	}

	public String[] getResourceNames()
	{
		return (String[]) m_entries.keySet().toArray(new String[m_entries.size()]);
	}

	public InputStream getResourceAsInputStream(String name)
	{
		byte[] contents = (byte[]) m_entries.get(name);
		// A new stream on each call, so every caller reads from the start.
		return (contents == null) ? null : new ByteArrayInputStream(contents);
	}

	/** The names of the classes in the jar, e.g. "a.b.C" for the entry "a/b/C.class". */
	public String[] getClassNames()
	{
		ArrayList names = new ArrayList();
		for (Iterator iter = m_entries.keySet().iterator(); iter.hasNext(); )
		{
			String name = (String) iter.next();
			if (name.endsWith(".class"))
				names.add(name.substring(0, name.length() - 6).replace('/', '.'));
		}
		return (String[]) names.toArray(new String[names.size()]);
	}
}
