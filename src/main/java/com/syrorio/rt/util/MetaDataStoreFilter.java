/*
 * Filters a MetaDataStore view by asking an AgiMetaStreamFilter, node by node, whether to emit it.
 * With no filter, when its hints lack bit 1, or when a node has no metadata, every node passes.
 */
package com.syrorio.rt.util;

public class MetaDataStoreFilter
	extends DataStoreFilter
{
	private AgiMetaStreamFilter m_filter;
	private boolean m_filternodes;

	public MetaDataStoreFilter(MetaDataStore rootStore, AgiMetaStreamFilter filter)
	{
		super( rootStore);

		m_filter = filter;
		if (null != filter)
		{
			int hints = filter.getHints();
			// bit 1: the filter decides which nodes are included
			m_filternodes = (0 != (hints & 1));
		}

	}

	protected boolean filter( DataCursor dc )
	{
		if ( !m_filternodes )
			return true;
		
		DataCursor vdc = (DataCursor) dc.getObject();
		AgMetaData mdl = (AgMetaData) vdc.getProperty("_AgMetaData");
		if ( mdl == null)
			return true;
		return m_filter.okToEmitNode( mdl );
	}

}
