/*
 * Crops an image to a fixed rectangle. Each filter instance is told the crop's far corner as its
 * dimensions, not the crop's width and height.
 */
package com.syrorio.rt.util;

import java.awt.image.CropImageFilter;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageFilter;

public class AgoCropImageFilter
		extends
			CropImageFilter
{
	private int m_x;
	private int m_y;
	private int m_width;
	private int m_height;

	public AgoCropImageFilter(int x, int y, int width, int height)
	{
		super( x, y, width, height );
		this.m_x = x;
		this.m_y = y;
		this.m_width = width;
		this.m_height = height;
		return;
	}

	public ImageFilter getFilterInstance(ImageConsumer ic)
	{
		ImageFilter imageFilter = super.getFilterInstance( ic );
		// For x=10, y=20, width=100, height=50, this passes 110 by 70.
		imageFilter.setDimensions( m_x + m_width, m_y + m_height );
		return imageFilter;
	}
}
