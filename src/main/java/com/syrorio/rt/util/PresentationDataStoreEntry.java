/*
 * Holds one level's band layout as a set of values fixed at construction: the band name, a
 * hierarchy expression, optional header and footer bands each with an "always" flag, and three
 * arrays of property-to-value mappings. Nothing in the class changes these values after the
 * constructor runs, and every getter returns a field unchanged.
 */
package com.syrorio.rt.util;

public class PresentationDataStoreEntry
{
	//------------------------------------------------------------------- PRIVATE
	private int                       m_level;
	private String                    m_bandName;
	private String                    m_hierExpression;
	private String                    m_headerBandName;
	private boolean                   m_headerAlways;
	private String                    m_footerBandName;
	private boolean                   m_footerAlways;
	/**
	 * Property mappings for the band itself; the header and footer bands keep separate arrays
	 * below, so the same property can map differently in each.
	 */
	private PresentationDataStoreMap  m_map[];
	private PresentationDataStoreMap  m_headerMap[];
	private PresentationDataStoreMap  m_footerMap[];
	
	//*********************************************************  CONSTRUCTOR 
	public PresentationDataStoreEntry(int level, String bandName, String hierExpression, 
	                                 String headerBandName, boolean headerAlways,
	                                 String footerBandName, boolean footerAlways,
	                                 PresentationDataStoreMap[] map, 
	                                 PresentationDataStoreMap[] headerMap, PresentationDataStoreMap[] footerMap) 
	{ 
		m_level = level; 
		m_bandName = bandName;
		m_hierExpression = hierExpression;
		m_headerBandName = headerBandName;
		m_headerAlways = headerAlways;
		m_footerBandName = footerBandName;
		m_footerAlways = footerAlways;
		// The three arrays are stored by reference, not copied, so later writes into an array
		// passed here show through the getters.
		m_map = map;
		m_headerMap = headerMap;
		m_footerMap = footerMap;
	}
	//*******************************************************************  PUBLIC 
	public int            getLevel()         { return m_level; }
	public String         getBandName()      { return m_bandName; }
	public String         getHierExpression(){ return m_hierExpression; }
	
	public String         getHeaderBandName(){ return m_headerBandName; }
	public boolean        getHeaderAlways()  { return m_headerAlways; }
	public String         getFooterBandName(){ return m_footerBandName; }
	public boolean        getFooterAlways()  { return m_footerAlways; }
	
	/**
	 * Returns the stored array itself, so changing its elements changes this entry as seen by
	 * every other holder; null is returned if null was passed in.
	 */
	public PresentationDataStoreMap[] getMap()       { return m_map; }
	public PresentationDataStoreMap[] getHeaderMap() { return m_headerMap; }
	public PresentationDataStoreMap[] getFooterMap() { return m_footerMap; }
}
