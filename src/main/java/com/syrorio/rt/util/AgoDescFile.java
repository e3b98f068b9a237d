/*
 * Loads a meta data description tree for a file named by a subclass, shares loaded trees across
 * instances through a static map keyed by resolved path or URL string, and searches the tree by
 * Id, type or "Storage" value. The lookups by Id call getDescInfo lazily, which renames ".meta"
 * files, tries a URL or locale-specific resource variants, then indexes top-level children by Id.
 * Tree searches walk depth-first through first-child and next-sibling links.
 */
package com.syrorio.rt.util;

import com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public abstract class AgoDescFile
{
   /**
    * Extension of meta data description files. A requested file name ending
    * in the old ".meta" extension is translated to this one
    * (i.e., Device.meta -> Device.mdb).
    */
   public static final String META_DESC_EXTENSION = ".mdb";
   private static final String OLD_META_DESC_EXTENSION = ".meta";

   /*
    * Subclasses implement this
    */
   protected abstract String getDescFileDirectory();
   protected abstract String getDescFileName();
   /**
    * Consulted only when getDescFileDirectory returns null, so a subclass returning null there
    * must override this to give a base URL.
    */
   protected URL getDescFileDirectoryURL() { return null; }

   /**
    * Find the meta data for the specified Id
    */
   public AgMetaData findMetaData(int id) throws AgoException
   {
      getDescInfo();

      // Top-level entries come straight from the Id index; deeper entries fall back to the full
      // tree walk.
      AgMetaData md = (AgMetaData)m_topLevelCache.get(Misc.getInteger(id));
      if( md != null )
         return md;

      return findMetaData( m_descMetaData, id );
   }

   /**
    * Find the first meta data of the given type at or below the meta data
    * with the specified Id
    */
   protected AgMetaData findMetaData(int id, String metaDataType)
      throws AgoException
   {
      getDescInfo();

      AgMetaData mdIdMatch = findMetaData( m_descMetaData, id );
      if( mdIdMatch == null )
         return null;

      // The type search starts at the Id match and, after its subtree, continues into that entry's
      // following siblings too.
      return findMetaData( mdIdMatch, metaDataType );
   }

   public static void setPropertyArg( AgMetaData md, String prop, Object value )
   {
      // Only the first entry in depth-first order whose Storage equals prop gets the Argument;
      // later matches are left unchanged.
      Enumeration<?> e = md.depthFirstElements();
      boolean found = false;
      while( e.hasMoreElements() && !found )
      {
         AgMetaData md2 = (AgMetaData)e.nextElement();
         if( md2.getStringValue("Storage", "").equals(prop) )
         {
            found = true;
            md2.setValue( "Argument", value );
         }
      }
      if( !found )
      {
         Assert.condition( "Internal error in properties. Property " +
            prop + " not found." );
         MetaDataStreamer.dumpMetaTree( md, System.out );
         System.out.println( ((AgMetaData)md.getParent()).
            getIntValue("Id", -1) );
      }
   }

   /**
    * Checks md, then its whole subtree, then each following sibling, returning the first Id match;
    * entries lacking an Id read as -1, so searching for -1 finds the first such entry.
    */
   public static AgMetaData findMetaData( AgMetaData md, int id )
   {
      while( md != null )
      {
         if( md.getIntValue("Id", -1) == id )
            return md;

         // check children
         AgMetaData mdChild = md.getFirstChild();
         if( mdChild != null )
         {
            mdChild = findMetaData( mdChild, id );
            if( mdChild != null )
               return mdChild;
         }

         md = md.getNextMetaData();
      }
      return null;
   }

   protected final AgMetaData findProperty( AgMetaData md, String prop )
   {
      Enumeration<?> e = md.depthFirstElements();
      boolean found = false;
      AgMetaData md2 = null;
      while( e.hasMoreElements() && !found )
      {
         md2 = (AgMetaData)e.nextElement();
         // prop must not be null since equals is called on it.
         if( prop.equals(md2.getStringValue("Storage")) )
            found = true;
      }
      // md2 keeps the last visited entry, so the flag is what tells a match from an exhausted
      // walk.
      return found ? md2 : null;
   }

   protected final void killProperty( AgMetaData md, String prop )
   {
      AgMetaData md2 = findProperty( md, prop );
      if( md2 != null )
      {
         AgMetaData parent = md2.getParentMetaData();
         // A property inside a BAND takes its whole band with it.
         if( "BAND".equals(parent.getType()) )
            parent.remove();
         else
            md2.remove();
      }
   }

   /**
    * Load the meta data description (from the shared cache if present)
    * and index its top level entries by Id
    */
   protected void getDescInfo() throws AgoException
   {
      // Once an instance holds a tree, later calls return at once, even after clearCache.
      if( m_descMetaData != null )
         return;

      String filename = getDescFileName();

      // For example "Device.meta" keeps its first 6 characters and becomes "Device.mdb".
      if( filename.endsWith(OLD_META_DESC_EXTENSION) )
      {
         String filenameHead =
            filename.substring(0, filename.length() - OLD_META_DESC_EXTENSION.length());

         filename = new StringBuffer().append(filenameHead)
            .append(META_DESC_EXTENSION).toString();
      }

      String descFileDirectory;
      URL desc = null;
      String _dir = null;

      try
      {
         descFileDirectory = getDescFileDirectory();
         // A null directory selects URL mode, where the cache key is the full URL string;
         // otherwise the key is directory plus file name, so the directory must end with a
         // separator.
         if (descFileDirectory == null)
         {
            desc = new URL(getDescFileDirectoryURL(), filename,
               AgoURLStreamHandlerFactory.getURLStreamHandler(
                  getDescFileDirectoryURL().getProtocol()));
            _dir = desc.toString();

         } else {
            _dir = new StringBuffer().append(
                descFileDirectory).append(filename).toString();
         }
         m_descMetaData = (AgMetaData)m_descFileCache.get(_dir);
      } catch (Exception e)
      {
         // Any failure resolving the location leaves desc unset, which sends loading down the
         // locale resource path.
         _dir = null;
      }

      if( m_descMetaData == null )
      {
         if (desc != null)
         {
            attemptMetaLoad(desc);

         } else
         {

            // Candidates are tried from most to least specific; for fr_CA that is
            // Device_fr_CA.mdb, Device_fr.mdb, then Device.mdb.
            Locale locale = AgoRsrcMgr.getRsrcLocale();
            String language = locale.getLanguage();
            String country = locale.getCountry();

            if( !StringMisc.isEmpty(country) )
               attemptMetaLoad( filename, language, country );

            if( m_descMetaData == null && language != null )
               attemptMetaLoad( filename, language, null );

            if( m_descMetaData == null )
               attemptMetaLoad( filename, null, null );
         }
      }

      if( m_descMetaData == null )
      {
         AgoException.rethrow( null,
            UtilStrings.getIC(), UtilStrings.ERR_DESC_FILE_NOT_READ,
            new StringBuffer().append(getDescFileDirectory()).append(filename).toString());
      }
      m_descFileCache.put(_dir, m_descMetaData);

      m_topLevelCache = new Hashtable<Object, Object>( 64 );

      AgMetaData md = m_descMetaData.getFirstChild();
      while( md != null )
      {
         int id = md.getIntValue("Id", -1);
         // Every top-level child must carry an Id; one without it is reported the same way as an
         // unreadable file.
         if( id == -1 )
         {
            AgoException.rethrow( null,
               UtilStrings.getIC(), UtilStrings.ERR_DESC_FILE_NOT_READ,
               new StringBuffer().append(getDescFileDirectory()).append(filename).toString());
         }
         m_topLevelCache.put( Misc.getInteger(id), md );
         md = md.getNextMetaData();
      }
   }

   private void attemptMetaLoad(URL url) throws AgoException
   {
      try
      {
         m_descMetaData = MetaDataParser.fromURL(url);

      } catch (Exception e)
      {
         AgoException.rethrow(e, UtilStrings.getIC(),
             UtilStrings.ERR_DESC_FILE_MISC_ERROR, url.toString());
      }
   }

   private void attemptMetaLoad( String filename, String language,
      String country ) throws AgoException
   {
      // English with no country or US loads nothing here, leaving the final call with no language
      // to read the base file; en_GB still tries Device_en_GB.mdb first.
      if( "en".equalsIgnoreCase(language) &&
         (StringMisc.isEmpty(country) || "US".equalsIgnoreCase(country)) )
      {
         // English uses the base file name
         return;
      }

      // The suffix goes before the last period, or at the end when the name has none.
      int period = filename.lastIndexOf( '.' );
      String fnameBase = period < 0 ? filename : filename.substring(0, period);
      if( !StringMisc.isEmpty(language) )
         fnameBase = new StringBuffer().append(fnameBase).append("_").append(language).toString();
      if( !StringMisc.isEmpty(country) )
         fnameBase = new StringBuffer().append(fnameBase).append("_").append(country).toString();
      filename = new StringBuffer().append(fnameBase).append(period < 0 ? "" : filename.substring(period)).toString();
      InputStream inputStream = null;
      try
      {
         String fnameFull = new StringBuffer().append(getDescFileDirectory()).append(filename).toString();
         try
         {
            inputStream =
               AgoRsrcMgr.getResourceAsStream( getClass().getClassLoader(),
            fnameFull );
            // A missing resource leaves the tree null, so the caller moves on to the next
            // candidate.
            if( inputStream != null )
               m_descMetaData = MetaDataParser.fromStreamNE(inputStream);
         } catch( Exception e )
         {
            // a localized file that cannot be read or parsed is skipped
         } finally
         {
            if( inputStream != null )
               inputStream.close();
         }
      }
      catch( Exception e )
      {
         // Reached by failures outside the inner try, such as closing the stream.
         AgoException.rethrow( e,
            UtilStrings.getIC(), UtilStrings.ERR_DESC_FILE_MISC_ERROR,
            getDescFileName() );
      }
   }

   /*
    * Depth-first search for the first meta data of the given type, starting
    * at md and continuing through its children and following siblings.
    */
   private AgMetaData findMetaData( AgMetaData md, String metaDataType )
   {
      while( md != null )
      {
         // The starting entry itself is tested before its children and siblings.
         if( metaDataType.equals( md.getType() ) )
            return md;
         else
         {
            // check children
            AgMetaData mdChild = md.getFirstChild();
            if( mdChild != null )
            {
               mdChild = findMetaData( mdChild, metaDataType );
               if( mdChild != null )
                  return mdChild;
            }
         }

         md = md.getNextMetaData();
      }
      return null;
   }

   /**
    * Clear out the cache.
    */
   public static void clearCache()
   {
      // Replaces the map rather than emptying it; instances that already loaded keep their trees
      // and Id indexes.
      m_descFileCache = new Hashtable<Object, Object>();
   }

   /**
    * Shared by all subclasses and instances, keyed by the directory-plus-name string or URL
    * string.
    */
   private static Hashtable<Object, Object> m_descFileCache = new Hashtable<Object, Object>();
   private AgMetaData m_descMetaData;
   /**
    * Maps each top-level child's Id, as an Integer, to that child; built once per load with an
    * initial capacity of 64.
    */
   private Hashtable<Object, Object> m_topLevelCache;
}
