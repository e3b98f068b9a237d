package com.syrorio.shr.xml;

import com.syrorio.rt.util.AGC;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class provides an EntityResolver for DTDs that
 * allows documents to be loaded using local copies of DTDs.
 * <p>
 * To use the resolver, set it to a SAXBuilder as in the following
 * example:
 * <xmp>
 * SAXBuilder sb = new SAXBuilder();
 * sb.setEntityResolver(new DTDCatalog());
 * </xmp>
 * <p>
 * The location of the DTD catalog on disk, and the location of the
 * DTD Index within the DTD catalog are both specified in the
 * ini file with the following properities:
 * <ul>
 *    <li>DTDCatalog.Location</li>
 *    <li>DTDCatalog.Index</li>
 * </ul>
 * <p>
 *
 */
public class DTDCatalog
implements EntityResolver
{

    /**
     * Set when a public ID resolves through the catalog and never reset, so it reports whether any
     * lookup by this instance has succeeded.
     */
    private boolean  m_foundDTD;

    private static File         m_catalogDir;
    private static Properties   m_index;

    /**
     * Loads the catalog once per class; on any failure m_index stays null and only system IDs can
     * be resolved.
     */
    static
    {
	try {
	    //
	    // Get the catalog location
	    //

	    String path = AGC.getStringFromIni("DTDCatalog.Location");
	    m_catalogDir = new File( AGC.getApplicationRoot() +
		File.separator + path);


	    //
	    // Get the porperties file that contains the mappings of publicIDs
	    // to filenames. Loads the properties into the m_index object.
	    //

	    String filename = AGC.getStringFromIni("DTDCatalog.Index");
	    File index = new File(m_catalogDir, filename);

	    InputStream in = null;
	    try {
		in = new BufferedInputStream(new FileInputStream(index));
		m_index = new Properties();
		m_index.load(in);
	    } finally {
		if(in != null)
		    in.close();
	    }

	} catch (Exception ex) {
	    if(AGC.getApplicationRoot() == null)
		System.out.println("AGC has not been initialized.");
	    System.out.println("Could not load DTD Catalog. Local DTDs will not be used.");
	    ex.printStackTrace();
	}
    }

    /**
     * Resolves the entity by its public ID through the catalog, or
     * else by its system ID as a local file.
     */
    public InputSource resolveEntity(String publicId, String systemId)
    throws
    	SAXException,
	IOException
    {
    	// The catalog is tried first; a system ID is used only when the public ID is null or
    	// absent from the index.
    	InputSource retVal = resolvePublicID(publicId);
	if(retVal == null)
    	    retVal = resolveSystemID(systemId);
	return retVal;
    }

    /**
     * If the resolver can resolve the publicID using the local DTD
     * Catalog, returns an InputSource containing the DTD file in
     * the catalog.
     */
    private InputSource resolvePublicID(String publicId)
    throws
	IOException
    {
	// Null when the static load failed.
	if(m_index == null)
	    return null;

	//
	// Attempt to lookup the DTD in our private catalog
	//

	if(publicId == null)
	    return null;

	//
	// Get the filename from the properties object. If it doesn't
	// exist there, we can't resolve the publicId. Otherwise
	// attempt to load the DTD from disk.
	//

	String filename = m_index.getProperty(publicId);
	if(filename == null)
	    return null;

	m_foundDTD = true;
	// Catalog file names are resolved relative to the catalog directory; a missing file throws
	// FileNotFoundException rather than falling back.
	File dtd = new File(m_catalogDir, filename);
	return
	    new InputSource(
	    new BufferedInputStream(
	    new FileInputStream(dtd)));
    }

    /**
     * If the resolver can resolve the systemID to a DTD,
     * returns an InputSource for the file.
     */
    private InputSource resolveSystemID(String systemId)
    throws
	IOException
    {

	//
	// See if the file at the systemID is present. If not, do
	// nothing.
	//
	if(systemId == null)
	    return null;

	// The system ID is treated as a plain file path; a URL-form ID will usually not exist and
	// yields null, leaving the parser to resolve it.
	File dtd = new File(systemId);
	if(!dtd.exists())
	    return null;

	return new InputSource(
	   new BufferedInputStream(
	   new FileInputStream(dtd)));
    }



    /**
     * Returns true if the last use of the resolver found the DTD
     * in the DTDCatalog.
     */
    public boolean foundDTD()
    {
	return m_foundDTD;
    }

    protected void setSystemId( InputSource in)
    {
	if( in == null || m_catalogDir == null)
	    return;
	// The trailing separator lets relative references inside the DTD resolve against the catalog
	// directory.
	in.setSystemId( m_catalogDir.getAbsolutePath() + File.separator);
    }


}
