/*
 * Exposes a tree of AgMetaData nodes through the TreeDataStore cursor interface, loaded either
 * from a given root node or by parsing a URL into the store's current root, and written back out
 * with toURL. After a URL load, a first parsed node whose IsRootNode value is true becomes the
 * store's root, and toURL writes that same node, so the flag survives a save and reload.
 * mungeMetaData is an empty protected hook that runs on each load.
 */
package com.syrorio.rt.util;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;

public class MetaDataStore extends TreeDataStore
{
	public static final String META_DATA_PROP = "_AgMetaData";
	public static final String META_ROOT = "IsRootNode";
	
	private boolean m_loaded;

	public MetaDataStore( DataCursor theDC )
	{
		super(theDC);
	}
	
	public MetaDataStore(AgMetaData root, DataCursor theDC )
	{
		super(theDC);
		initStore( root );
	}

	public void initStore( AgMetaData root )
	{
		mungeMetaData();
		setRoot( root );	
	}

	public MetaDataStore( URL mdlURL, DataCursor theDC ) throws Exception
	{
		super(theDC);
		initStore( mdlURL );
	}
	
	public void initStore( URL mdlURL ) throws Exception
	{
		// fromURL appends the parsed tree onto the root we supply
		// instead of overwriting the root, so get rid of the
		// current tree contained within the MetaDataStore first.
		TreeNode node;
		TreeNode root = getRoot();
		while( (node = root.getHead()) != null )
			node.remove();

		MetaDataParser.fromURL( mdlURL, getRoot() );
		AgMetaData rooter = (AgMetaData) getRoot().getHead();
		if ( rooter != null && rooter.getBooleanValue( META_ROOT, false ) )
			setRoot( rooter );
		mungeMetaData();
		// The broadcast goes out only on a reload, never on the first load.
		if (m_loaded)
			broadcast( 5, null );
		m_loaded = true;
	}

	protected void mungeMetaData()
	{

	}
	public TreeNode getRoot()
	{
		return super.getRoot();
	}

	public void toURL( URL mdlURL ) throws AgoException, MalformedURLException
	{
		TreeNode top = getRoot();
		AgMetaData root = ( top instanceof AgMetaData && ((AgMetaData) top).getBooleanValue( META_ROOT, false ) )
			? (AgMetaData) top : (AgMetaData) top.getHead();
		MetaDataStreamer.toURL( root, mdlURL, null, 0 );
	}

	/**
	 * Keeps every node the base class creates an AgMetaData, which getProperty and setProperty
	 * cast to.
	 */
	protected TreeNode createTreeNode()
	{
		return new AgMetaData();
	}


	public Object getProperty(DataCursor theDC, String propName)
	{
		AgMetaData tn = (AgMetaData) validate(theDC);
		if (null == tn) return null;
		Object obj = null;
		// META_DATA_PROP returns the node itself rather than one of its values.
		if (propName.equals(META_DATA_PROP))
			obj = tn;
		else
			obj = tn.getProperty(propName);
		return obj;
	}

	public boolean setProperty(DataCursor theDC, String propName, Object val)
	{
		AgMetaData tn = (AgMetaData) validate(theDC);
		if (null == tn)
			return false;
		return tn.setProperty(propName, val);
	}

	public void DEBUGDump(PrintStream ps)
	{
		ps.println("dumping datastore");
		DataCursor theDC = getCursor();
		theDC.gotoFirstNT();
		AgMetaData md = (AgMetaData) theDC.getProperty(META_DATA_PROP);
		try
		{
			MetaDataStreamer.toStream( md, ps, null, MetaDataStreamer.TO_TEXT );
		}
		catch (Exception ex)
		{ ex.printStackTrace(); }

	}
}
