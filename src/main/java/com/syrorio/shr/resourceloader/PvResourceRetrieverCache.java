/*
 * Builds in-memory jar retrievers from a URL, a file or a stream; only the URL form caches, keyed
 * by the URL's external form, so later calls for the same URL share one retriever.
 */
package com.syrorio.shr.resourceloader;

import com.syrorio.rt.util.StreamHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Hands out jar retrievers. A jar read from a URL is kept, so reading the same URL again does not
 * go to the network.
 */
public class PvResourceRetrieverCache
{
	private static final HashMap g_urlCache = new HashMap();

	/**
	 * Synchronized on the class, so two threads asking for the same URL read it only once; a
	 * failed read throws before the put, leaving nothing cached.
	 */
	public static synchronized JarResourceRetriever getJarResourceRetriever(URL jarURL) throws Exception
	{
		String key = jarURL.toExternalForm();
		JarResourceRetriever retriever = (JarResourceRetriever) g_urlCache.get(key);
		if (retriever == null)
		{
			retriever = new JarResourceRetriever(new ByteArrayInputStream(StreamHelper.readFully(jarURL)));
			g_urlCache.put(key, retriever);
		}
		return retriever;
	}

	public static JarResourceRetriever getJarResourceRetriever(File jarFile) throws IOException
	{
		InputStream in = new BufferedInputStream(new FileInputStream(jarFile));
		try
		{
			return new JarResourceRetriever(in);
		}
		finally
		{
			// Closed here because JarResourceRetriever leaves its stream open.
			in.close();
		}
	}

	public static JarResourceRetriever getJarResourceRetriever(InputStream jarstream) throws IOException
	{
		return new JarResourceRetriever(jarstream);
	}
}
