package com.syrorio.rt.util;

import com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Resource manager: looks up strings, objects and images from resource
 * index files, one index per dialect.
 */
public class AgoRsrcMgr {
    /**
     * Header string expected at the start of a resource index file.
     */
    public static final String INDEX_HDR = "SilverStream Resource Header";

    /**
     *  Version 1.0.0 of the resource index file format.
     */
    public static final int VERSION_100 = 0x01000000;

    /**
     * Version 1.0.1 of the resource index file format.
     */
    public static final int VERSION_101 = 0x01000001;

    /**
     * This constant defines the prefix for a missing text resource.
     * The key of the missing resource is appended to it.
     */
    private static final String NO_RSRC = "[Message text not found] #";

    /**
     * Initialize the default AGC dialect.
     */
    private static Locale m_rsrcLocale = Locale.getDefault();

    /**
     * Locale for which no dialect is defined.
     */
    private static final Locale NULL_LOCALE = new Locale("","");

    public static Locale getRsrcLocale() {
        return m_rsrcLocale;
    }

    public static void setRsrcLocale( Locale locale ) {
        m_rsrcLocale = locale;
    }

    /**
     * The 'identity' (and target) dialect for this RsrcMgr. When an entry
     * is not found in this manager's index, the default manager is queried.
     */
    private AgoRsrcMgr m_defaultmgr;

    /**
     * A flag that indicates whether the default manager has been
     * determined.
     */
    private boolean m_defaultloaded;

    /**
     * The master resource manager: all managers for all dialects share
     * one master.
     */
    private AgoRsrcMgr m_mastermgr;

    /**
     * The index filename of the master resource manager.
     */
    private String m_indexfilename;

    /**
     * The index data of this resource manager: maps the String IDs
     * to actual string messages or other objects.
     */
    private HashMap m_index;

    /**
     * Resource code of most recently used index.
     */
    private int m_lastdialectcode;

    /**
     * Locale of most recently used index.
     */
    private Locale m_lastlocale;

    /**
     * Resource manager of most recently used index.
     */
    private AgoRsrcMgr m_lastdialectmgr;

    /**
     * Contains alternate index managers. Used when loading messages out
     * for a specified AGC dialect.
     */
    private HashMap m_dialectmgrs;

///////////////////////////////////////////////////////////////////////////
///
///
/// Public Constructors and Methods
///
///
////////////////////////////////////////////////////////////////////////////


	//------------------------------------------------------------------------
	//
	// class variable: m_classbase
	//
	// Identifies the base location of resources for the module that is
	// using this resource manager.
	//------------------------------------------------------------------------


	private String m_classbase;

	public void setClassBase( String classbase )
	{
		m_classbase = classbase;
	}

	public String getClassBase()
	{
		return m_classbase;
	}

    //------------------------------------------------------------------------
    //
    // class variable: m_contextbase
    //
    // This variable identifies the base location of resources for the APPCONTEXT
    // module that is using resource manager.
    //------------------------------------------------------------------------

    private URL m_contextbase;

    /**
     * Constructor. Sets the class base and loads the index from the
     * given resource file.
     *
     * @param classbase The name of the package
     * @param filename The name of the initial resource file in the package
     */
    public AgoRsrcMgr( String classbase, String filename ) {
        this.setClassBase( classbase );
        initMasterManager( filename );
    }

    /**
     *  Constructor. Attempts to find the context base by using the dialect name.
     *
     *  @param dialect Name of the dialect used to find the context base e.g en.
     */
    public AgoRsrcMgr( String dialect )
    {
        URL urlCxtBase = AGC.getRsrcUrlFromIni( dialect );
        this.setContextBase( urlCxtBase );
        this.initMasterManager( null );
    }

    /**
     *	Constructor.
     *
     * @param contextbase Base URL for the web tier
     */
    public AgoRsrcMgr( URL contextbase ) {
        this.setContextBase( contextbase );
        this.initMasterManager( null );
    }

    public AgoRsrcMgr( URL contextbase, String filename ) {
        this.setContextBase( contextbase );
        this.initMasterManager( filename );
    }

	public URL getContextBase()
	{
		return m_contextbase;
	}

	public void setContextBase( URL contextbase )
	{
		m_contextbase = contextbase;
	}

    /**
     * Assigns the static variable m_pixelsuffix, the suffix used to look up
     * color-depth specific image variants.
     */
    private void initColorDepth() {
            try {
        	m_pixelsuffix = new String( ".16" );
            }
            catch( UnsatisfiedLinkError e1 ) {
                m_pixelsuffix = new String( ".16" );
                return;
            }
            catch( InternalError e2 ) {
        	m_pixelsuffix = new String( ".16" );
        	return;
            }
    }

///////////////////////////////////////////////////////////////////////////
///
///
/// Protected constructors
///
///
///////////////////////////////////////////////////////////////////////////

    /**
     * Constructor used to create the dialect-specific managers.
     * This method allows an index to be passed so that it need not be
     * reloaded.
     *
     * @param classbase The name of the package
     * @param parent The parent mgr to reference
     * @param index The index Map used for these resources
     */
    protected AgoRsrcMgr( String classbase, AgoRsrcMgr parent, HashMap index ) {
        this.setClassBase( classbase );
        m_mastermgr = parent;
        m_index = index;
    }

///////////////////////////////////////////////////////////////////////////
///
///
/// Public Class Methods for getting Strings
///
///
////////////////////////////////////////////////////////////////////////////


    /**
     *  Retrieves the requested string resource.
     *
     *  @param key Key corresponding to the string resource.
     *  @param locale Resource code to identify the dialect.
     *  @return The string for the key and dialect if found,
     *  	otherwise the complete string "[Message text not found] #<key>"
     */
    public String getString( int key, int locale ) {
        String sId = String.valueOf(key);
        String val = getRsrc( sId, locale );

        if( null != val ) {
            return val;
        } else {
            return NO_RSRC + sId;
        }
    }

   /**
    *  Get resources given a particular resource dialect based on the dialect code.
    *
    *  @param key The string ID of the resource
    *  @param dialect Resource code that describes the dialect (Language + Country).
    */
    public String getRsrc( String key, int dialect ) {
        AgoRsrcMgr master = m_mastermgr;
        Object obj = master.getMgrForDialect( dialect ).internalGetObject( key );
        return (String)obj;
    }

    /**
     *	Retrieves the requested object.
     *
     * @param key Key corresponding to the object resource.
     * @param dialect Resource code to identify the dialect.
     */
    public Object getRsrcObject( String key, int dialect ) {
        AgoRsrcMgr master = m_mastermgr;
        Object obj = master.getMgrForDialect( dialect ).internalGetObject( key );
        return obj;
    }

    public String getString( int key )
    {
        return getString( key, getRsrcLocale() );
    }


   /**
    *  Gets a message string given a particular resource locale. Returns the
    *  specified message if the key is found, otherwise a message indicating
    *  "NO_RSRC" is returned.
    *
    *  @param key The string ID of the resource
    *  @param locale The particular locale of the resource to obtain
    */
    public String getString( int key, Locale locale ) {
        String sId = String.valueOf( key );
        String val = getRsrc( sId, locale );
        if( null != val ) {
            return val;
        } else {
            return NO_RSRC + sId;
        }
    }

   /**
    *  Retrieves the message resource based on the input locale.
    *
    *  @param key The string ID of the resource
    *  @return Returns the message found for the given locale or <b>null</b>
    */
    public String getRsrc( String key, Locale locale ) {
        return (String)getRsrcObject( key, locale );
    }

   /**
    *  Gets the object given a particular resource locale. <br>
    *
    *  Note, this is used for non-message stuff: Miscellaneous strings,
    *  code tables, etc.
    *
    *  @param key The string ID of the resource
    *  @param locale The particular locale of the resource to obtain
    */
    public Object getRsrcObject( String key, Locale locale ) {
        AgoRsrcMgr master = m_mastermgr;
        return master.getMgrForDialect( locale ).internalGetObject( key );
    }

  /**
   *  Constructs a new message from a string template. Handles token substitution
   *  for tokens that are used inside of a template for a message. Tokens are numbers
   *  enclosed by { }. A template looks like:<br>
   *
   *  "this is your first name =>{0} and your last name => {1}"
   *
   *  @param id The message id
   *  @param arg1 The first argument to use
   *  @param arg2 The second argument to use
   *  @see #getString
   *  @see com.syrorio.rt.util.StringMisc#translateString
   */
    public String buildMessage( int id, String arg1, String arg2 ) {
        return buildMessage( id, getRsrcLocale(), arg1, arg2 );
    }

    public String buildMessage( int id, Locale locale, String arg1, String arg2 ) {
        synchronized( this ) {
            m_arglist[0] = arg1;
            m_arglist[1] = arg2;
            String msg = getString( id, locale );
            return StringMisc.translateString( msg, m_arglist );
        }
    }

   public String buildMessage( int id, String[] arglist ) {
        return buildMessage( id, getRsrcLocale(), arglist );
   }

   public String buildMessage( int id, Locale locale, String[] arglist ) {
        synchronized( this ) {
            String msg = getString( id, locale );
            return StringMisc.translateString( msg, arglist );
        }
    }

  //*************************************************************************
  //*************************************************************************

    private Object internalGetObject( String key ) {
        Object value = null;
        value = m_index.get( key );
        if( null == value ) {
            AgoRsrcMgr def = getDefaultManager();
            if( def != null ) {
                value = def.internalGetObject( key );
            }
        }
        return value;
    }

///////////////////////////////////////////////////////////////////////////
///
///
/// Public Class Methods for getting Images
///
///
////////////////////////////////////////////////////////////////////////////

    //=================================================================
    // Methods for getting Icon and CartoucheIcon Behavior Image strings.
    //=================================================================

    public String getImageTip( int imgId ) {

        return getImageTip( imgId, 0 );
    }

    public String getImageTip( int imgId, Locale locale ) {

        return getRsrc( "It_"+imgId, locale );
    }

    public String getImageTip( int imgId, int locale ) {

        return getRsrc( "It_"+imgId, locale );
    }

    public int getNextImageId( int imgId ) {
        Object val = getRsrcObject( "In_" + imgId, 0 );

        if( val instanceof Integer ) {

            return ((Integer)val).intValue();

        } else if( null != val && val instanceof String ) {

            // Parse the string into an int.

            int nval  = 0;
            String sVal = (String)val;
            int len = sVal.length();
            for( int k = 0; k < len; k++ ) {
                char c = sVal.charAt( k );
                if( c > '9' || c < '0' ) {
                    return -1;
                }
                nval = nval * 10 + (c - '0');
            }
            return nval;
        }
        return -1;
    }

  //*************************************************************************
  //*************************************************************************

    /**
     * This method is used to retrieve an image.  The image is retrieved in
     * a form that is ready for use.
     *
     * @param key This is the key used to identify this image in resources.
     *
     * @return This returns the Image to use for this key.
     */
    public Image getImage( int key ) {
        String sId = "I_" + key;
        AgoRsrcMgr master = m_mastermgr;
        return master.getMgrForDialect( getRsrcLocale() ).internalGetImage( sId, key );
    }

    /**
     * This method is used to retrieve an image.  This internal
     * method is used by external methods to find an image.
     *
     * @param key This is the key used to identify this image in resources.
     *
     * @return This returns the Image to use for this key.
     */
    private Image internalGetImage( String key, int currentImgID ) {
        Image image = null;

        if( m_pixelsuffix == null ) {
            initColorDepth();
        }

        Object obj = m_index.get( key );
        if( null == obj ) {
            AgoRsrcMgr def = getDefaultManager();
            if( def != null ) {
                return def.internalGetImage( key, currentImgID );
            }
        }

        if( obj instanceof Image ) {

            image = (Image)obj;

        } else if( obj instanceof String ) {

            // Check for a suffix of pixelcount:
            Object objPix = m_index.get( key + m_pixelsuffix );
            if( objPix != null ) {
                obj = objPix;
            }
            image = createImageFromPath( (String)obj );
            if( null == image ) {
                Assert.condition( "Load Resource Failed. Name=" + key + ", desc=" + obj );
            } else {

                // Replace raw path with actual Image for the key
                m_index.put( key, image );
            }
        } else if( obj instanceof int[] ) {
            int[] pData = (int[])obj;
            // resIdx identifies the master image entry "Im_<resIdx>"
            int resIdx = pData[0];
            if( pData.length != 5 ) {
                Assert.condition( "Warning: Invalid int[] data for Carved Image id: " +
                        currentImgID );
            }

            String sMasterCarverKey = "Im_" + resIdx;
            Object big = m_index.get( sMasterCarverKey );
            Object biggie = null;
            String sImgPath	= null;
            AgoImageCarver	imgCarver = null;

            // The entry is either a cached carver or the path of the master image
            if( big instanceof AgoImageCarver ) {

                imgCarver = (AgoImageCarver)big;

            } else if( big instanceof String ) {

                sImgPath = (String)big;

                // Check for Image count suffix:
                biggie = m_index.get( sMasterCarverKey + m_pixelsuffix );
                if( biggie != null ) {
                    sImgPath = (String)biggie;
                }

                // Create the carver from the path and cache it
                imgCarver = new AgoImageCarver( this, sImgPath );
                m_index.put( sMasterCarverKey, imgCarver );
            }

            if( null != imgCarver ) {

                // Clip image using the master image carver
                image = imgCarver.getCarvedImage( pData[1], pData[2],
                                                  pData[3], pData[4] );
                // Replace raw data with Image for the key
                m_index.put( key, image );
            }
        } else {
            Assert.condition( "Invalid Image Locator Data[" + key + "]: " + obj );
        }

        return image;
    }

   /**
    *  Loads an image from a specification of the form
    *  "file [x y width height]"; when a region is given, that region
    *  is carved out of the image.
    *
    *  @param path The image specification.
    */
   public Image getResourceImage( String path ) {
       // path = file with x, y, width and height

       // Parse to determine the file to load and region to carve.
       Rectangle roi = new Rectangle();
       String imgPath = parseImageSpec( path, roi );
       if( null != imgPath ) {
           return getParsedImage( imgPath, roi );
       }
       return null;
   }

   private Image getParsedImage( String parsedString ) {
       Rectangle roi = new Rectangle();
       String fname = parseImageSpec( parsedString, roi );

       // Build Relative URL using fname and contextBase
       URL buildUrl = AGC.buildRelativeUrl( getContextBase(), fname );

       if( null == buildUrl ) {
           return null;
       }
       return getParsedImage( buildUrl, roi );
    }

    /**
     *	Parse out the components of a serialized specification for an
     *  image resource.
     *
     * @param path A specification that describes resource
     * @param roi Receives the region of interest to
     *   clip out of an image.
     *
     * @return The file name, if the specification is valid, else null
     */
    private String parseImageSpec( String path, Rectangle roi )  {
        String filename = null;
        try {
            StringTokenizer st = new StringTokenizer( path );
            filename = st.nextToken();
            String sx = null;
            try {
                sx = st.nextToken();
            } catch( NoSuchElementException err ) {
                roi.setBounds( 0, 0, 0, 0 );
                return filename;
            }
            roi.x = Integer.parseInt( sx );
            roi.y = Integer.parseInt( st.nextToken() );
            roi.width = Integer.parseInt( st.nextToken() );
            roi.height = Integer.parseInt( st.nextToken() );
        } catch( NumberFormatException e ) {
            return null;
        } catch( NoSuchElementException e ) {
            return null;
        }
        return filename;
    }

   /**
    *  Used to implement getResourceImage.
    *
    *  @param imgPath A path relative to the class base, or a URL.
    *  @param imgRoi The region of interest to carve out of an image.
    */
    private Image getParsedImage( Object imgPath, Rectangle imgRoi ) {

        URL buildUrl = null;
        String imgFileURL = null;
        String carverKey = null;

        if( imgPath instanceof String ) {

            imgFileURL = (String)imgPath;
            carverKey = getClassBase() + imgFileURL;

        } else {

            buildUrl = (URL)imgPath;
            carverKey = buildUrl.toExternalForm();
        }

        Image roiClip = null;
        if( !imgRoi.isEmpty() ) {

            // ROI
            AgoImageCarver imgCarver = getMasterCarver( carverKey );
            if( null == imgCarver ) {

                imgCarver = ( null == buildUrl ) ?
                            ( new AgoImageCarver( this, imgFileURL ) ) :
                            ( new AgoImageCarver( this, buildUrl ) );
                addMasterCarver( carverKey, imgCarver );
            }
            roiClip = imgCarver.getCarvedImage( imgRoi.x, imgRoi.y, imgRoi.width, imgRoi.height );
        } else {
            roiClip = ( null == buildUrl ) ?
                      ( createImageFromPath( imgFileURL ) ) :
                      ( createImageFromURL( buildUrl ) );
        }
        return roiClip;
    }

///////////////////////////////////////////////////////////////////////////
///
///
/// Public Class Methods
///
///
///////////////////////////////////////////////////////////////////////////

    public URL getSoundURL( String filename ) {
        return getResourceURL( filename, AGC.getSoundsPath() );
    }

    public URL getPageURL( String filename ) {
        return getResourceURL( filename, AGC.getPagesPath() );
    }

    public URL getImageURL( String filename ) {
        return getResourceURL( filename, AGC.getImagesPath() );
    }

    public Image getImage( String filename ) {
        Image img = null;
        if( filename != null && !filename.equals( "" ) ) {
            String imgPath = getResourcePath( filename, AGC.getImagesPath() );
            img = getParsedImage( imgPath );
        }
        return img;
    }

   /**
    *  Creates an image from a URL. Tries the class resources first, then
    *  opens the URL itself.
    *
    *  @param url URL of the image to create.
    *  @return Image value of the image that is found, or system error image.
    */
    Image createImageFromURL( URL url ) {

        InputStream instream = null;

        // For local files we need access to the classes resources.
        // If it is a remote resource, then use the URL.

        try {
            String rsrc = AgoURLHelper.getResourceName( url );
            if( rsrc != null ) {
                instream = getResourceAsStream( null, rsrc );
            }
            if( instream == null ) {
                instream = AgoURLHelper.openStream( url );
            }
        } catch( Exception err ) {}

        return createImageFromStream( instream );
    }

    Image createImageFromPath( String imgpath ) {
        return createImageFromStream( getRsrcDataStream( imgpath ) );
    }

    /**
     * Creates an image from a stream, or returns the error image.
     */
    private Image createImageFromStream( InputStream instream ) {

        Image newimg = null;
        if( instream != null ) {
            try {
                try {
                    byte [] data = new AgByteBuffer( instream ).toByteArray();
                    newimg = Toolkit.getDefaultToolkit().createImage( data );
                } finally {
                    instream.close();
                }
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }

        if( null == newimg ) {
            newimg = AgoRsrcMgr.getErrorImage();
        }
        return newimg;
    }

    public InputStream getRsrcDataStream( String resourceName ) {
        // resourceName is package based
        InputStream datastream = null;

        if( null != m_classbase ) {
            datastream = getResourceAsStream( this.getClass().getClassLoader(),
                                              m_classbase + resourceName );
        }
        if( null == datastream && null != m_contextbase ) {

            // Otherwise resourceName is taken relative to the web context base.

            URL buildUrl = AGC.buildRelativeUrl( getContextBase(), resourceName );
            if( null != buildUrl ) {
                try {
                    datastream = AgoURLHelper.openStream( buildUrl );
                } catch( Exception err ) {
                    try {
                        datastream.close();
                        datastream = null;
                    } catch( Exception ign ) {}
                    err.printStackTrace();
                }
            }
        }
        return datastream;
    }


   /**
    *  Looks up a resource through the given class loader, then through the
    *  loader set by setClassLoader, and finally through the system class loader.
    *
    *  @param loader The class loader to try first, may be null
    *  @param resourceName Fully specified resource path
    */
    public static InputStream getResourceAsStream( ClassLoader loader, String resourceName ) {
        InputStream str = null;
        if( null != loader ) {
            str = loader.getResourceAsStream( resourceName );
        }
        if( null == str && null != m_loader ) {
            str = m_loader.getResourceAsStream( resourceName );
        }

        // Last chance: the system ClassLoader may resolve it
        if( null == str ) {
            str = ClassLoader.getSystemResourceAsStream( resourceName );
        }
        return str;
    }

///////////////////////////////////////////////////////////////////////////
///
///
/// Protected Class Methods for Resource Constuction
///
///
///////////////////////////////////////////////////////////////////////////

    private static Image getErrorImage() {
        //
        // Creates the error image, it consists of an image with a
        // checkerboard pattern on it by default.
        //
        if( m_errorImage == null ) {
            m_errorImage = createErrorImage();
        }
        return m_errorImage;
    }

    private static Image createErrorImage() {
        //
        // A simple pattern of white diagonal dots.
        //
        int size = 20;
        int[] pixels = new int[size * size];
        int index = 0;
        for( int i = 0; i < size; i++ ) {
            for( int j = i % 4; j < size; j += 4 ) {
                pixels[index + j] = 0xffffffff;
            }
            index += size;
        }
        MemoryImageSource mis =
            new MemoryImageSource( size, size,
                                   ColorModel.getRGBdefault(),
                                   pixels, 0, size );
        Image img = Toolkit.getDefaultToolkit().createImage( mis );
        return img;
    }

//------------------------------------------------------------------------
//
// URL and path helpers
//

    /**
     *  Builds a URL using the current protocol for this resource manager
     *  who's context base was previously set.
     *
     *  @param resourceName The resource to reference included in the URL
     *  @return Fully specified URL
     */
  public URL getResourceURL( String resourceName, String baseDirectory ) {

        // The format of the spec is:
        // http://server.example:8080/sssw/docs/Support_101.gif
        // returns as new URL instanced using the contextBase

        // Guard against invalid contents - prevent Exceptions being thrown by the URL handling logic
        if( resourceName == null || resourceName.trim().length() == 0 ) {
            return null;
        }

        String spec = getResourcePath( resourceName, baseDirectory );
        try {
            URL url = new URL( getContextBase().getProtocol(),
                               getContextBase().getHost(),
                               getContextBase().getPort(),
                               spec,
                               AgoURLStreamHandlerFactory.getURLStreamHandler
                               ( getContextBase().getProtocol() ) );
            return url;
        } catch( Exception exc ) {
            return null;
        }
    }

    /**
     * Constructs a local path plus file from a relative specification:
     * http://servername:port/webbase/modulepath/fname
     */
    public String getResourcePath( String fname, String baseDirectory ) {

        String propertyToFind = null;

        try {
            URL url = AgoURLHelper.createAgHttpURL( fname );
            propertyToFind = url.toString();
        } catch( Exception exc ) {
            //	appears to be local context file, possible uses prefix:
            String webbase = null;
            int idx = fname.indexOf( ':' );
            if( idx == -1 ) {
                //	default is context webbase
                String[] parts = AgoURLHelper.splitWebbaseURL( getContextBase() );
                webbase = parts[1];
            } else {
                //	extract from prefix
                webbase = fname.substring( 0, idx );
                fname = fname.substring( idx + 1 );
            }
            //	we truly have what appears to be a local-context resource, in
            //	the form: /type/pathname where 'type' is derived from caller.

            propertyToFind = '/' + webbase + '/' + baseDirectory + fname;
        }
        return propertyToFind;
    }

///////////////////////////////////////////////////////////////////////////
///
///
/// Private Methods: Resource Manager Construction
///
///
///////////////////////////////////////////////////////////////////////////

    private AgoRsrcMgr getDefaultManager() {
        if( !m_defaultloaded ) {
            String val = (String)m_index.get( "Default.Dialect" );

            Locale dialectLocale = val != null ? AGC.dialectToLocale( val ) : NULL_LOCALE;

            AgoRsrcMgr def = m_mastermgr.getMgrForDialect( dialectLocale );

            // Don't set a default if that's the one we were looking
            // for in the first place

            if( def != this ) {
                m_defaultmgr = def;
            }

            // Don't do this again
            m_defaultloaded = true;
        }
        return m_defaultmgr;
    }

    private void initMasterManager( String indexFilename ) {
        // Used to associate all managers; this is the master of them all
        m_defaultmgr = null;
        m_mastermgr = this;
        m_indexfilename = indexFilename;

        // Note: must set all members to null or 0 first

        m_lastdialectmgr = this;
        m_lastdialectcode = 0;
        m_lastlocale = getRsrcLocale();
        m_dialectmgrs = new HashMap( 11 );

        // Set up for variations progressively less specific
        // Bypass if no initial resource filename is specified

        if( null != m_indexfilename ) {

            Locale locale = m_lastlocale;
            while( true ) {

                // Load the index for this dialect
                m_dialectmgrs.put( locale, this );
                m_index = loadIndex( locale );

                // If this dialect has not been defined,
                // punt to the next most generic one.
                // If that's unnamed, we're done and use default index.

                if( null != m_index || locale.equals( NULL_LOCALE ) ) {
                    break;
                }
                locale = getFallbackLocale( locale );
            }
        }
        if( null == m_index ) {
            m_index = new HashMap( 11 );
        }
    }

  // Used by both GetString and GetRsrcData

    private AgoRsrcMgr getMgrForDialect( int locale ) {
        if( m_lastdialectcode == locale ) {
            return m_lastdialectmgr;
        }
        return getMgrForDialect( AGC.codeToLocale( locale ) );
    }

    private AgoRsrcMgr getMgrForDialect( Locale locale ) {
        if( m_lastlocale.equals( locale ) ) {
            return m_lastdialectmgr;
        }

        // Find a manager for this dialect, or construct a new one
        AgoRsrcMgr mgr = (AgoRsrcMgr)m_dialectmgrs.get( locale );
        if( null == mgr ) {

            // Could not find it; construct a new one

            HashMap mgridx = loadIndex( locale );
            if( null != mgridx ) {
                mgr = new AgoRsrcMgr( getClassBase(), this, mgridx );
            } else if( !locale.equals( NULL_LOCALE ) ) {
                // Leaf nodes must chase up the chain
                mgr = getMgrForDialect( getFallbackLocale( locale ) );
            } else {
                // If the file wasn't present
                // it's treated as one with no entries
                mgr = new AgoRsrcMgr( getClassBase(), this, new HashMap( 11 ) );
            }

            // Remember the manager & dictionary for this dialect
            m_dialectmgrs.put( locale, mgr );
        }
        m_lastdialectmgr = mgr;
        m_lastdialectcode = AGC.localeToCode( locale );
        m_lastlocale = locale;

        return mgr;
    }

    private Locale getFallbackLocale( Locale locale ) {

        Locale outval = null;

        if (! StringMisc.isEmpty( locale.getCountry() )) {
            // Descend by removing the country element
            outval = new Locale( locale.getLanguage(), "" );
        } else {
            // Descend by defaulting to the resource locale,
            // unless that is really where we just were

            outval = getRsrcLocale();
            if( outval.getLanguage().equals( locale.getLanguage() ) ) {
                outval = AgoRsrcMgr.NULL_LOCALE;
            }
        }
        return outval;
    }

    /**
     * Loads the index map for a dialect. Each entry maps a tag to
     * the real resource or a reference to it.
     *
     * @param locale The dialect for the resource
     */
    private HashMap loadIndex( Locale locale ) {

        InputStream bistream = null;
        DataInputStream istream = null;
        HashMap index = null;

        // English and US English use the default resource file

        if( "en".equalsIgnoreCase( locale.getLanguage() ) && ( StringMisc.isEmpty( locale.getCountry() ) || "US".equalsIgnoreCase( locale.getCountry() ) ) ) {
            locale = NULL_LOCALE;
        }
        AGC.localeToCode( locale );
        String filename = getIndexName( m_indexfilename, locale.equals( NULL_LOCALE ) ? null : "_" + locale.toString() );
        bistream = getRsrcDataStream( filename );
        if( bistream != null ) {
            try {
                try {
                    istream = new DataInputStream( new BufferedInputStream( bistream ) );
                    index = readIndex( istream );
                } finally {
                    if( istream != null ) {
                        istream.close();
                    } else if( bistream != null ) {
                        bistream.close();
                    }
                }
            } catch( Exception e ) {
            }
        }
        return index;
    }

    private HashMap readIndex( DataInputStream rawstream ) throws Exception {

        // determine version of resource file

        rawstream.mark( 2 );
        int nHeader = rawstream.readInt();
        rawstream.reset();

        // Version 1.0.0 files are Java object streams, which start with the magic number 0xACED

        if( ( nHeader & 0xFFFF0000 ) == 0xACED0000 ) {

            ObjectInputStream objstream = new ObjectInputStream( rawstream );
            return readIndexVersion100( objstream );

        } else {

            return readIndexVersion101(rawstream);
        }
    }

    private HashMap readIndexVersion101( DataInputStream stream ) throws Exception {

        String hdr = stream.readUTF();
        if( !hdr.equals( INDEX_HDR ) ) {
            throw new AgoException( "Could not read SilverStream resources. " + m_indexfilename );
        }

        int version = stream.readInt();
        if( version != VERSION_101 ) {
            throw new AgoException( "This version of SilverStream resources is not supported. " + Integer.toHexString( version ) + " " + m_indexfilename );
        }

        int count = stream.readInt();
        HashMap index = new HashMap( ( count * 4 / 3 + 1 ) );

        // Read each entry: key (UTF), then a length short selecting the value type
        for( ; count > 0; count-- ) {
            String key = stream.readUTF();
            short length = stream.readShort();
            Object value = null;

            if( length == -1 ) {

                // Textual resources are variable length content.
                value = stream.readUTF();

            } else if( length == 0 ) {

                // Simple id value is an integer
                value = Misc.getInteger( stream.readInt() );

            } else {

                // Array of integers, e.g. carved image data
                int[] values = new int[length];
                for( int i = 0; i < length; i++ ) {
                    values[i] = stream.readInt();
                }
                value = values;
            }
            index.put( key, value );
        }
        return index;
    }

    private HashMap readIndexVersion100( ObjectInputStream objstream ) throws Exception {

        String hdr = objstream.readUTF();
        if( !hdr.equals( INDEX_HDR ) ) {
            throw new AgoException( "Could not read SilverStream resources. " + m_indexfilename );
        }

        int version = objstream.readInt();
        if( version != VERSION_100 ) {
            throw new AgoException( "This version of SilverStream resources is not supported. " + Integer.toHexString( version ) );
        }

        int count = objstream.readInt();
        HashMap index = new HashMap( ( count * 4 / 3 + 1 ) );

        for( ; count > 0; count-- ) {

            String key = objstream.readUTF();
            short length = objstream.readShort();
            if( length == 0 ) {

                Object value = objstream.readObject();
                index.put( key, value );

            } else {

                int[] values = new int[length];
                for( int i = 0; i < length; i++ ) {
                    values[i] = objstream.readInt();
                }
                index.put( key, values );
            }
        }
        return index;
    }

    /**
     * This returns the file name of the index file.
     *
     * @param filename Name of the index file
     * @param lcltag A particular dialect tag
     * @return String A fully qualified name that describes the file.
     */
    private String getIndexName( String filename, String lcltag ) {
        String[] refs = new String[1];
        refs[0] = lcltag;
        return StringMisc.translateString( filename, refs );
    }

///////////////////////////////////////////////////////////////////////////
///
///
/// Private class variables.
///
///
///////////////////////////////////////////////////////////////////////////

    private String[] m_arglist = new String[2];
    private static Image m_errorImage;

    /**
     * Suffix appended to image keys to look up a
     * color-depth specific variant.
     */
    private static String m_pixelsuffix = null;

    private static Frame m_frameforimages;

///////////////////////////////////////////////////////////////////////////
///
///
/// Static HashMap used to save the standard used images
///
///
///////////////////////////////////////////////////////////////////////////

   /**
    *  Master carvers shared by all managers, keyed by the lower-cased image
    *  location. The map is initialized lazily on demand.
    */
    private static HashMap m_masterCarver = null;

    private void addMasterCarver( String key, AgoImageCarver carver ) {
        if( null == m_masterCarver ) {
            m_masterCarver = new HashMap( 53 );
        }
        m_masterCarver.put( key.toLowerCase(), carver );
    }

    private AgoImageCarver getMasterCarver( String key ) {
        if( null == m_masterCarver ) {
            return null;
        }
        return (AgoImageCarver)m_masterCarver.get( key.toLowerCase() );
    }

    public static void setClassLoader( ClassLoader loader ) {
        m_loader = loader;
    }

    private static ClassLoader m_loader = null;
}
