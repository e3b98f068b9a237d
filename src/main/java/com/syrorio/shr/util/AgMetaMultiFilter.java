package com.syrorio.shr.util;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMetaStreamFilter;
import com.syrorio.rt.util.AgoUnsupportedOperationException;
import com.syrorio.rt.util.MetaDataStreamer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Combines several filters. A node or property is emitted only if every added filter allows it,
 * and with no filters everything is allowed.
 */
public final class AgMetaMultiFilter implements AgiMetaStreamFilter
{
   private Vector	m_filters = new Vector();

   /**
	* AgMetaMultiFilter
	*
	* Constructor
	* 
	*/
   public AgMetaMultiFilter()
   {
   }

   /**
	* AgMetaMultiFilter
	*
	* Constructor that takes in two filters
	* 
	* @param f1 AgiMetaStreamFilter
	* @param f2 AgiMetaStreamFilter
	*/
   public AgMetaMultiFilter(AgiMetaStreamFilter f1, AgiMetaStreamFilter f2)
   {
	  this();
	  addFilter(f1);
	  addFilter(f2);
   }

   /**
	* addFilter
	* 
	* Add a filter to the MultiFilter. Filters that manage properties themselves are rejected.
	*
	* @param f AgiMetaStreamFilter
	*/
   public void addFilter(AgiMetaStreamFilter f)
   {
	  // The method comment reads hint bit 2 as a filter that manages properties itself. Such a
	  // filter is refused because emitProperties here always throws and cannot delegate to it.
	  int flags = f.getHints();
	  if (0 != (flags & 2))
		 throw new AgoUnsupportedOperationException();
	  m_filters.addElement(f);
   }

   /**
	* getHints
	*
	* Get hints for the filter.
	*
	* @returns int The hints
	*/
   public int getHints()
   {
	  // Union of all added filters' hints; 0 when no filter has been added.
	  int result = 0;
	  for (Enumeration e = m_filters.elements(); e.hasMoreElements();)
	  {
		 AgiMetaStreamFilter f = (AgiMetaStreamFilter)e.nextElement();
		 result |= f.getHints();
	  }
	  return result;
   }

   /**
	* okToEmitNode
	*
	* Check to see is the node is OK to emit.
	*
	* @param metadata The meta data
	* @returns boolean True if it is OK to emit, false otherwise
	*/
   public boolean okToEmitNode(AgMetaData metadata)
   {
	  // Stops at the first refusal, so later filters are not consulted.
	  for (Enumeration e = m_filters.elements(); e.hasMoreElements();)
	  {
		 AgiMetaStreamFilter f = (AgiMetaStreamFilter)e.nextElement();
		 if (!f.okToEmitNode(metadata))
			return false;
	  }
	  return true;
   }

   /**
	* emitProperties
	*
	* Emit the properties.
	*
	* @param mds The MetaDataStreamer
	* @param metadata The Meta Data
	*/
   public void emitProperties(MetaDataStreamer mds, AgMetaData metadata)
   {
	  // Never delegates; callers must not rely on this filter to emit properties.
	  throw new AgoUnsupportedOperationException();
   }

   /**
	* okToEmitProperty
	*
	* Check to see if a property is OK to emit.
	*
	* @param metadata The Meta Data
	* @param name The name of the property
	* @returns boolean True if it is OK to emit, false otherwise.
	*/
   public boolean okToEmitProperty(AgMetaData metadata, String name)
   {
	  for (Enumeration e = m_filters.elements(); e.hasMoreElements();)
	  {
		 AgiMetaStreamFilter f = (AgiMetaStreamFilter)e.nextElement();
		 if (!f.okToEmitProperty(metadata, name))
			return false;
	  }
	  return true;
   }
};
