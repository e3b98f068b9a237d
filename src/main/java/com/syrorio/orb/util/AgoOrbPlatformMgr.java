/*
 * Builds a registry of ORB platforms from a metadata tree and serves per-platform ORB objects from
 * it. Each child node of the metadata becomes one AgoOrbPlatform. It is initialized with that node
 * and with properties loaded from the node's optional PropertiesFile, resolved under the resources
 * path. It is stored under the node's name in lower case. A static initialize call creates the
 * process-wide instance that getORBPlatformMgr returns, and getORBPlatformMgr throws until
 * initialize has run. The three getters look up the platform case-insensitively and delegate to
 * it, throwing OrbNotSupportedException with a resource message when no platform matches.
 */
package com.syrorio.orb.util;

import com.syrorio.orb.api.AgiORBPlatformMgr;
import com.syrorio.orb.api.AgiOrbActivation;
import com.syrorio.orb.api.AgiOrbInit;
import com.syrorio.orb.api.AgiOrbPlatform;
import com.syrorio.orb.api.AgiOrbQuery;
import com.syrorio.orb.api.OrbNotSupportedException;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataParser;

import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

public class AgoOrbPlatformMgr
    implements AgiORBPlatformMgr
{
    /**
     * Replaced on every initialize call, so a second call discards the platforms registered by the
     * first.
     */
    private static AgoOrbPlatformMgr g_orbPlatformMgr = null ;

    private AgMetaData      m_platformMeta ;
    /**
     * Maps a lower-cased platform name to its AgoOrbPlatform.
     */
    private Hashtable       m_platforms = new Hashtable() ;

    public static AgoOrbPlatformMgr initialize( String filename )
    {
        AgMetaData meta = MetaDataParser.fromFileNE( filename, null ) ;
        return initialize( meta ) ;
    }

    public static AgoOrbPlatformMgr initialize( AgMetaData meta )
    {
        g_orbPlatformMgr = new AgoOrbPlatformMgr() ;
        g_orbPlatformMgr.init(meta) ;
        return g_orbPlatformMgr ;
    }

    public static AgoOrbPlatformMgr getORBPlatformMgr()
    {
        if ( null == g_orbPlatformMgr )
        {
            throw new RuntimeException( "Orb Platform Mgr Not Initialized!" ) ;
        }

        return g_orbPlatformMgr ;
    }

    private void AgOrbPlatformMgr()
    {

    }

    private void init( AgMetaData platforms )
    {
        m_platformMeta = platforms ;

        // Walks the direct children in sibling order; a tree with no children leaves the registry
        // empty.
        for ( AgMetaData platformMeta = platforms.getFirstChild();
              null != platformMeta ;
              platformMeta = platformMeta.getNextMetaData() )
        {
            String orbPropFile = platformMeta.
                                   getStringValue( "PropertiesFile",
                                                   null ) ;
            // A failure for one platform is printed and that platform is skipped, while the loop
            // goes on with the next sibling.
            try
            {
                Properties props = new Properties() ;
                // A missing or empty PropertiesFile is allowed; the platform then gets an empty
                // Properties.
                if ( !( null == orbPropFile || "".equals(orbPropFile) ) )
                {
                    String orbPropFilePath = AGC.getResourcesPath(orbPropFile) ;
                    FileInputStream fin = new FileInputStream( orbPropFilePath ) ;
                    props.load(fin) ;
                    fin.close();
                }
                AgoOrbPlatform platform = new AgoOrbPlatform() ;
                platform.init(platformMeta, props) ;

                // Lower-casing the key makes names differing only in case collide, so a later
                // sibling named "ORBX" replaces an earlier "orbx".
                m_platforms.put(platformMeta.getNameProperty().toLowerCase(),
                                platform) ;
            }
            catch( Exception x )
            {
                dp( "** Failed To Initialize Platform Mgr for : " + platformMeta.getNameProperty() ) ;
                dp( "   with : " + x.toString() ) ;
            }
        }

    }

    public AgiOrbPlatform getPlatform( String drvKey )
    {
        // The key is lower-cased to match the stored keys, so "Foo" finds a platform registered as
        // "foo"; a null key throws NullPointerException.
        return (AgiOrbPlatform)m_platforms.get(drvKey.toLowerCase()) ;
    }

    public boolean isSupportedPlatform(String drvKey)
    {
        return null != getPlatform(drvKey) ;
    }

    public AgiOrbInit getOrbInit( String drvKey  )
        throws OrbNotSupportedException
    {
        AgiOrbPlatform platform = getPlatform( drvKey ) ;
        // An unknown key becomes a checked OrbNotSupportedException rather than a null result.
        if ( null == platform )
        {
            String msg =
              ORBRsrc.getIC().buildMessage( ORBRsrc.ORBINIT_NOT_FOUND, drvKey, null) ;
            throw new OrbNotSupportedException(msg) ;
        }

        return platform.getOrbInit() ;
    }

    public AgiOrbQuery getOrbQuery( String drvKey )
    throws OrbNotSupportedException
    {
        AgiOrbPlatform platform = getPlatform( drvKey ) ;
        if ( null == platform )
        {
            String msg =
              ORBRsrc.getIC().buildMessage( ORBRsrc.ORBQUERY_NOT_FOUND, drvKey, null) ;
            throw new OrbNotSupportedException(msg) ;
        }

        return platform.getOrbQuery() ;
    }

    public AgiOrbActivation getOrbActivation( String drvKey )
    throws OrbNotSupportedException
    {
        AgiOrbPlatform platform = getPlatform( drvKey ) ;
        if ( null == platform )
        {
            String msg =
              ORBRsrc.getIC().buildMessage( ORBRsrc.ORBACTIVATION_NOT_FOUND,
                                            drvKey, null) ;
            throw new OrbNotSupportedException(msg) ;
        }
        return platform.getOrbActivation() ;
    }


    public AgMetaData getPlatformMeta()
    {
        return m_platformMeta ;
    }

    /**
     * Writes to standard output, not to a logger.
     */
    protected static final void dp(String s) { System.out.println(s) ; }
}
