package com.syrorio.rt.util;

import java.awt.Image;
import java.util.Enumeration;

public interface AgiRowSetDescriptor
{
	public String getRowSetName();

	public Image getRowSetImage();

	/**
	 * Enumerates the band descriptors of this row set.
	 */
	public Enumeration getBandDescriptors();
}
