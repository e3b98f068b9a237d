package com.syrorio.rt.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.net.URL;
import java.util.Hashtable;

// The AgoImageCarver keeps an in-memory copy of the pixels of a source
// image and uses it to carve rectangular chunks out of that image.
//
// To use an AgoImageCarver, you initialize it with an ImageProducer
// and a name.  The name is similar to the name of file, but it doesn't have to
// be file name.  It can also be initialized from a resource manager with a
// path or a URL.
//
// Then to create a specific image (from the original) you call:
//
//   Image newImage = carver.getCarvedImage (...);
//
// The cached pixels are dropped when the cache timer expires, or when
// timeExpired() is called directly.
//
// See AgoCarvedImageSource.java for details on usage.
//
class AgoImageCarver implements ImageConsumer, AtiTimerListener {
    private transient final Object
		LOCK = new Object();

    private transient	ImageProducer
	        m_imagesource;
    private AtTimer
		m_timer;
    private transient int
	    m_state;
    private static final int
	ST_IDLE = 0,
	ST_PRODUCING = 1,
	ST_READY = 2,
	ST_ERROR = 3;
    private final transient AgoRsrcMgr
		m_rsrcmgr;
    transient String
	    m_name;
    private transient URL
		m_imageurl;  // either URL or m_name
    private transient  int
	    m_imagewidth,
	    m_imageheight;
    private transient Object
		m_pixels;  // int[] or byte[]
    private transient ColorModel
		m_colormodel;
    // Set when the producer promises complete scan lines; otherwise
	// a top-down left-right resend is requested
    private transient boolean
	    m_processing;
    private transient Hashtable
		m_imageprops;

	// Time in milliseconds the master pixels stay cached after
	// their last use.
    public static final int
	CACHE_TIME = 20 * 1000;

    /**
     * The URL is kept so a later reload can ask the resource manager for it again; its external
     * form only serves as the name.
     */
    AgoImageCarver(AgoRsrcMgr rm, URL url)
    {
	m_rsrcmgr = rm;
	m_imageurl = url;
	init(null, url.toExternalForm());
    }

    AgoImageCarver(AgoRsrcMgr rm, String name)
    {
	m_rsrcmgr = rm;
	init(null, name);
    }

    /**
     * A producer given directly is kept across expirations, because there is no resource manager
     * to recreate it from.
     */
    AgoImageCarver(ImageProducer sourceImage, String name)
    {
	m_rsrcmgr = null;
	init(sourceImage, name);
    }

    private void init(ImageProducer sourceImage, String name)
    {
		m_imagesource = sourceImage;
		m_name = name;
		m_timer = new AtTimer(this, 0, null);
    }

    public Image getCarvedImage (int width, int height,
		int imgwidth, int imgheight)
    {
	AgoCarvedImageSource p = new
		    AgoCarvedImageSource(this, width, height,
			imgwidth, imgheight);
	return Toolkit.getDefaultToolkit().createImage (p);
    }

    // setCarvingParameters():
    // This method is called by the AgoCarvedImageSource to set the
    // parameters for a carved image.

    void setCarvingParameters(AgoCarvedImageSource p,
		ImageConsumer ic, int imgwidth, int imgheight)
    {
	// Prevent the expiration of the master and start the timers
	m_timer.stop();  // defeat any old timer (safe)

	// The timer is stopped before the pixels are fetched and restarted afterwards, so the master
	// cannot expire while a carved image is being set up.
	p.setParameters(ic,
		// This call will reload the master if necessary
		getMasterPixels(imgwidth, imgheight),
		// if the image reloads as an ERROR then generate some bogus
		// image that provides some visual indication that the
		// image failed to load
		(m_state == ST_ERROR), // use synthetic image on error
		m_imagewidth, m_imageheight, m_colormodel, m_imageprops);

	// The timer restarts from the last use, so pixels stay cached 20 seconds after the most recent
	// carve.
	m_timer.start (CACHE_TIME);
    }

    // timeExpired() is called to expire the cached image.
	// This method can also be called to defeat the master
	// cache.  If the AgoCarvedImageSource is still active
	// (some users downloading still), the image will be
	// reloaded as needed on the next use (not right now).

    public void timeExpired (AtTimer timer)
    {
	synchronized (LOCK)
	{
	    // Going back to IDLE makes the next getMasterPixels call start production again.
	    m_state = ST_IDLE;
	    m_pixels = null;
	    m_colormodel = null;
	    m_imageprops = null;
	}
	// Stopping the timer outside the lock keeps the timer callback from holding LOCK while the
	// timer is stopped.
	m_timer.stop();  // safely intercepts any "new" activity
    }

    // getMasterPixels():
    // This method returns the pixels of an in-memory version of the image and
    // is called by the AgoCarvedImageSource to get at the pixels for
    // a carved image.
    //
    // This method owns the locking necessary to set up a stable cache of
    // the source image.  The first caller starts production, every caller
    // waits until production has finished.

    private Object getMasterPixels(int imgwidth, int imgheight)
    {
	Object
		pu = null;
	boolean
		rsrcyload = false;

	synchronized (LOCK)
	{
	    // Only a caller that finds the carver IDLE starts production; later callers see PRODUCING
	    // and just wait.
	    if (m_state == ST_IDLE)
	    {
		if (m_rsrcmgr != null)
		{
		    // Remote image
		    Image unboundedImage = m_imageurl == null
			    ? m_rsrcmgr.createImageFromPath(m_name)
			    : m_rsrcmgr.createImageFromURL (m_imageurl);
		    m_imagesource = unboundedImage.getSource();
		    // Only the producer is needed, so the Image wrapper is flushed straight away.
		    unboundedImage.flush();
		}
		m_state = ST_PRODUCING;
		rsrcyload = true;
	    }
	}
	if (rsrcyload)  // the first thread loads the source image
	{
	    // Production is started outside the lock, because the producer may call back into
	    // setPixels and imageComplete on this same thread.
	    m_imagesource.startProduction(this);
	}

	synchronized (LOCK)
	{
	    if (m_state == ST_PRODUCING)
	    {
		// A single wait is enough, since broadcastImageComplete sets READY or ERROR before it
		// notifies.
		try { LOCK.wait(); }
		catch (InterruptedException ignoreit)
		    { Assert.condition ("Wait for Image was Interrupted"); }
	    }
	    else if (m_state != ST_READY && m_state != ST_ERROR)
	    {
		Assert.condition ("Carver IDLE after starting Production");
	    }

	    // Drop down here if we have;
	    //	(a) just added the notification request,
	    //	(b) waiting for notification,
	    //	(c) got notification already
	    if (m_state == ST_ERROR) {
		// Create a diagonally striped placeholder image
		updateErrorPixels(imgwidth, imgheight);
	    }
	    // The reference is read under the lock because timeExpired may clear it at any time; a
	    // caller keeps the array it got.
	    pu = m_pixels;
	}
	return pu;
    }

    static private final int
	m_xincr = 4;
    static private final int
	m_yincr = 4;

    /**
     * The placeholder only grows, so one array serves every smaller request; for example, after a
     * 10x8 request a later 6x4 request reuses it.
     */
    private void updateErrorPixels(int imgwidth, int imgheight)
    {
	// Only update pixels if it's null or the requested
	// size exceeds previous size
	if (m_pixels == null
		|| imgwidth > m_imagewidth || imgheight > m_imageheight)
	{
	    m_colormodel = ColorModel.getRGBdefault();
	    m_imageheight = imgheight;
	    m_imagewidth = imgwidth;
	    int[] pixels = new int [m_imagewidth*m_imageheight];
	    int j; // skip this many horizontal pixels
	    int pixindex = 0;
	    for (int i = 0;  i < m_imageheight; i++)
	    {
		// Starting each row one pixel further right, wrapping every 4 rows, turns the white dots
		// into diagonal stripes.
		j = (i % m_yincr);
		for (; j < m_imagewidth; j+= m_xincr) {
		    pixels[pixindex+j] = ~0;  // white
		}
		// The row step uses imgwidth, which equals m_imagewidth whenever the array has just been
		// rebuilt.
		pixindex += imgwidth;
	    }
	    m_pixels = pixels;
	}
    }

    // imageComplete():
    // Called by the ImageProducer when it has finished delivering
	// the image or has failed.

    public void imageComplete (int status)
    {
	// After a single frame, more frames may still follow, so the consumer stays registered.
	if (status == SINGLEFRAMEDONE)  // allow more notifications
	    return;
	m_imagesource.removeConsumer (this);  // don't request more updates

	if (status != STATICIMAGEDONE)  // error or abort
	{
	    System.out.println ("  Broadcast Error: "+status+" for "+m_name);
	    broadcastImageComplete (status);
	}
	else if (m_processing)  // pixels arrived in complete scan lines
	{
	    broadcastImageComplete (status);
	}
	else  // ask for the pixels again in top-down left-right order
	{
	    // With no promise of complete scan lines, the image is delivered once more in order; the
	    // next STATICIMAGEDONE then comes with complete lines and wakes the waiters.
	    m_imagesource.requestTopDownLeftRightResend (this);
	    return;  // the producer is still needed for the resend
	}

	// Images from the resource manager are recreated on the next load,
	// so their producer is dropped.  A producer given directly is kept
	// because there is no way to recreate it.
	if (m_rsrcmgr != null) {
	    // This is skipped after a resend request, so the producer reference lasts until the
	    // resent image has completed.
	    m_imagesource = null;  // will run startProduction later if needed
	}
    }

    private void broadcastImageComplete (int status)
    {
	synchronized (LOCK)
	{
	    // Anything but a complete static image counts as a failed load.
	    // In this case, a simulated error image is generated later
	    // that informs the user that the image failed to load, but
	    // which is harmless.
	    if (status != ImageConsumer.STATICIMAGEDONE) {
		m_state = ST_ERROR;
	    } else {
		m_state = ST_READY;
	    }
	    LOCK.notifyAll();  // tell anyone waiting we are done
	}
    }

    // Required Methods for ImageConsumer interface:

    // This method is automatically called to specify the
    // color model to use when setting the pixels.
    public void	setColorModel (ColorModel model)
    {
	m_colormodel = model;
    }

    // This method is automatically called to specify our
    // dimensions.
    public void	setDimensions (int w, int h)
    {
	m_imagewidth = w;
	m_imageheight = h;
    }

    // This method is automatically called to specify
    // how the image pixels will be set.
    public void	setHints (int hints)
    {
	// The flag is never cleared, so once set it holds for all later loads by this carver.
	if ((hints & COMPLETESCANLINES) == COMPLETESCANLINES) {
	    m_processing = true;
	}
    }
    private static final String[]
	g_hints = new String[] {
	    "RANDOM",
	    "TDLR",
	    "LINES",
	    "1PASS",
	    "1FRAME"
	};
    private String hintText(int hints)
    {
	String hintstr = null;
	// The mask doubles through the bits 1, 2, 4, 8 and 16, and each one picks the matching name in
	// g_hints; it returns null when no bit is set.
	for (int i = 0, mask = 1; mask <= 0x10; i++, mask += mask)
	{
	    if (0 != (hints & mask))
	    {
		if (hintstr == null)
		    hintstr = AgoImageCarver.g_hints[i];
		else
		    hintstr += " | " + AgoImageCarver.g_hints[i];
	    }
	}
	return hintstr;
    }

    // This method is automatically called to specify
    // properties of this image.
    public void setProperties (Hashtable props)
    {
	// A copy is kept so later changes made by the producer to its table do not reach the cached
	// properties.
	m_imageprops = (Hashtable) props.clone();
    }

    // Here we perform the interesting logic necessary to
    // extract the pixels from the image.
    public void setPixels (int x, int y, int w, int h, ColorModel cm,
	    byte[] pixels, int off, int scansize)
    {
	setPixels (x, y, w, h, pixels, m_pixels, off, scansize);
    }
    public void setPixels (int x, int y, int w, int h, ColorModel cm,
	    int[] pixels, int off, int scansize)
    {
	setPixels (x, y, w, h, pixels, m_pixels, off, scansize);
    }
    public void setPixels (int x, int y, int w, int h,
	    Object pixels, Object target, int off, int scansize)
    {
	// Pixels arriving after an expiration, or while not producing, are dropped.
	if (m_state != ST_PRODUCING)
	{
	    System.out.println ("Pixels, not processing: "+m_name);
	    return;
	}
	// The master array is created on the first delivery, typed to match the producer's pixels
	// (int[] or byte[]).
	if (null == target)
	{
	    if (m_imagewidth == 0 || m_imageheight == 0) {
		Assert.condition ("Invalid Image Dimensions ["+m_imagewidth+
		    ", "+m_imageheight+"]");
	    }

	    // AWT only tells us to fill complete scanlines, and the values we
	    // checked are unfilled initial values
	    if (w != m_imagewidth || x != 0) {
		Assert.condition ("Expected Complete Scan Lines," +
		" x ="+x+", w="+w+", imagewidth="+m_imagewidth);
	    }
	    int
		    pixsize = m_imagewidth*m_imageheight;
	    if (pixels instanceof int[]) {
		m_pixels = new int[pixsize];
	    } else {
		m_pixels = new byte[pixsize];
	    }
	}
	// copy in each scanline
	if (scansize == m_imagewidth) {
	    System.arraycopy(pixels, off, m_pixels, y*scansize, h*scansize);
	}
	else
	{
	    int
		    pixindex = y * m_imagewidth;
	    for (int i = 0; i < h; i++)
	    {
		// Each row copies the full image width starting at x = 0, which relies on the
		// complete-scan-lines check above.
		System.arraycopy(pixels, off, m_pixels, pixindex, m_imagewidth);
		pixindex += m_imagewidth;
		off += scansize;
	    }
	}
    }
}
