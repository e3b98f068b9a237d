package com.syrorio.rt.util;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;
import java.util.Vector;

//
// ImageProducer which produces a carved region of an
// existing ImageCarver. ImageConsumers always see the
// same "image" i.e., the carved region.
//
class AgoCarvedImageSource implements ImageProducer
	{
	/**
	 * Produces one fixed rectangle cut from the carver's image. Every consumer sees only that
	 * rectangle, sized width by height from the given offsets.
	 */
	AgoImageCarver m_carver;
	int m_xoffset, m_yoffset;
	int m_width, m_height;

	public AgoCarvedImageSource(AgoImageCarver carver,int xoffset, int yoffset,int width,int height)
		{
		m_carver = carver;
		m_xoffset = xoffset;
		m_yoffset = yoffset;
		m_width =   width;
		m_height =  height;
		}

	/**
	 * Every access to the consumer list is guarded by the list itself, because callbacks and
	 * removals can come from other threads.
	 */
	Vector m_consumers = new Vector();
	public void addConsumer(ImageConsumer ic)
		{
		synchronized (m_consumers)
			{
			// A consumer already registered is ignored, so production is never started twice for
			// the same consumer.
			if (m_consumers.contains(ic))
				return;
			m_consumers.addElement(ic);
			}
		try
			{
			m_carver.setCarvingParameters(this,ic,m_width,m_height);
			}
		catch (Exception e)
			{
			// If carving could not start, a consumer still attached is told the image is finished
			// with status 1 rather than being left waiting.
			if (isConsumer(ic))
				ic.imageComplete(1);
			}
		}

	//
	// These should be as fast as possible. Construct
	// the carved Rectangle as fast as possible.
	//
	void setParameters(ImageConsumer ic,
			   Object pels,
			   boolean clipped,
			   int original_width,int original_height,
			   ColorModel cm,
			   Hashtable properties)
		{
		// A null pixel buffer means the source image failed, so the consumer gets an error instead
		// of dimensions.
		if (pels == null)
			{
			ic.imageComplete(ImageConsumer.IMAGEERROR);
			return;
			}

		// When the carver has already clipped the pixels to the region, they start at the origin,
		// so the stored offsets must not be applied a second time.
		int final_xoffset = clipped ? 0 : m_xoffset;
		int final_yoffset = clipped ? 0 : m_yoffset;
		// Clamps the region so it never reads past the source edge. For example, a width of 50 at
		// x offset 80 in a 100-wide source yields 20.
		int width  = Math.min(m_width, original_width-final_xoffset);
		int height = Math.min(m_height,original_height-final_yoffset);
		try
			{
			if (isConsumer(ic)) ic.setDimensions(width,height);
			
			// Hints. There is not much
			// we can do with these.
			//

			if (isConsumer(ic)) ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT|
				 ImageConsumer.COMPLETESCANLINES|
				 ImageConsumer.SINGLEPASS|
				 ImageConsumer.SINGLEFRAME);

			// Properties. We perform a completely transparent cut so
			// we just pass on the original image's properties, if they
			// exist.
			// 
			if (isConsumer(ic)) ic.setProperties(properties);

			// Color Model - Just pass it along.
			//
			if (isConsumer(ic)) ic.setColorModel(cm);

			// Start index of the carved region in the source pixel array, which is laid out in
			// rows of original_width. For example, an x offset of 5 and a y offset of 2 in a
			// 100-wide image gives 205.
			int offset = final_xoffset + original_width * final_yoffset;
			if (isConsumer(ic))
				{
				// The carver may hand back either indexed byte pixels or packed int pixels, and
				// each goes to the matching setPixels overload.
				if (pels instanceof byte[])
					ic.setPixels(0,0,width,height,cm,(byte[]) pels,offset,original_width);
				else
					ic.setPixels(0,0,width,height,cm,(int[]) pels,offset,original_width);
				}

			// Signal completion and detach the consumer
			if (isConsumer(ic))
				{
				ic.imageComplete(ImageConsumer.STATICIMAGEDONE);
				// The STATICIMAGEDONE callback may itself remove the consumer. Only one still
				// attached gets the final IMAGEERROR and is detached, so no consumer is left
				// registered after a single static frame.
				if (isConsumer(ic))
					{
					ic.imageComplete(ImageConsumer.IMAGEERROR);
					removeConsumer(ic);
					}
				}
			}
		catch (Exception e)
			{
			if (isConsumer(ic))
				ic.imageComplete(ImageConsumer.IMAGEERROR);
			}
		}

	public boolean isConsumer(ImageConsumer ic)
		{
		synchronized (m_consumers)
			{
			return m_consumers.contains(ic);
			}
		}

	public void removeConsumer(ImageConsumer ic)
		{
		synchronized (m_consumers)
			{
			m_consumers.removeElement(ic);
			}
		}

	public void startProduction(ImageConsumer ic)
		{
		addConsumer(ic);
		}

	public void requestTopDownLeftRightResend(ImageConsumer ic)
		{
		//
		// Resend requests are not honored.
		//
		}

	public String toString()
		{
		// Drops the first 17 characters of the default Object text, so the class name must be at
		// least that long.
		return super.toString().substring(17)+
			"["+m_carver.m_name+
			"/"+m_xoffset+
			", "+m_yoffset+
			", "+m_width+
			", "+m_height+
			"]";
		}
	}
