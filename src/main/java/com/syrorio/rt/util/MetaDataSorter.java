/*
 * Wraps an AgMetaData for Qsort, ordered by its Name value in lower case. The name is read once in
 * the constructor, so later Name changes do not affect the order.
 */
package com.syrorio.rt.util;

public class MetaDataSorter implements QSortCompare {

	private AgMetaData m_meta;
	private String m_name;
	

	public MetaDataSorter(AgMetaData md) {
		m_meta = md;
		m_name = md.getStringValue("Name").toLowerCase();
	}

	public AgMetaData getMetaData() {
		return m_meta;
	}
	public int compare(QSortCompare p1, Object key)
	{
		if (!(p1 instanceof MetaDataSorter))
			return -1;
		MetaDataSorter rhs = (MetaDataSorter)p1;
		// We intentionally sort in a case insensitive manner
		int rslt = Qsort.compare(m_name, rhs.m_name, 1, false, null);
		return rslt;
	}
}
