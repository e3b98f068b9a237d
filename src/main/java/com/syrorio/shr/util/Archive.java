package com.syrorio.shr.util;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgiURLStreamHandlerFactory;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgoUpload;
import com.syrorio.rt.util.ByteBufferInputStream;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.PatternMatcher;
import com.syrorio.rt.util.StreamHelper;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.resourceloader.AgiResourceRetriever;
import com.syrorio.shr.resourceloader.JarResourceRetriever;
import com.syrorio.shr.resourceloader.PvResourceRetriever;
import com.syrorio.shr.resourceloader.PvResourceRetrieverCache;
import com.syrorio.shr.resourceloader.Resources;
import com.syrorio.shr.resourceloader.RetrieverResource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
* Represents a zip or jar file in memory.
*
* Supports a wide variety of functions such as adding and removing files, changing directory structure,
* adding all classes from a jar in bulk, and so on.  Allows getting a list of files matching a glob
* pattern.
* 
*
* Files and other resources added to the archive are saved in the root of the archive.  Their path may
* be explicitly set to be in a subdirectory, the full path may be set, or, in the case of a class,
* may be set to the package path.  A resource's actual path can be determined only by looking at the name
* returned from getNames.
*
* All of the methods that take a path name always expect UNIX-style separators: '/'.
*/

public class Archive implements PviExprEvaluator
{
  /**
  * Creates an empty archive.
  */
  public Archive()
  {
  }

 /**
  * Create an Archive from a disk file and set its contents into this Archive.
  * @param jarFile  Disk file containing an archive.
  * @exception AgoException On failure to read a resource (wraps checked exception).
  * @exception java.io.FileNotFoundException Thrown when file cannot be found
  * @exception java.io.IOException Thrown when a read I/O error occurs
  * @exception com.syrorio.shr.util.JarDuplicateEntryException Two entries with the same name, including path, were added.
  */
  public Archive(File jarFile)
          throws AgoException, FileNotFoundException, IOException,
                 JarDuplicateEntryException
  {
    this();
    // Entries from the file replace any duplicates, so a jar with repeated names cannot fail here.
    this.add(jarFile, true);
  }

 /**
  * Create an Archive from a jar on the network.  Puts all of the resources in the
  * jar file into this archive.
  *   @param jarURL URL to jar file to parse.
  * @exception java.io.FileNotFoundException Thrown when file cannot be found
  * @exception java.io.IOException Thrown when a read I/O error occurs
  * @exception com.syrorio.shr.util.JarDuplicateEntryException Two entries with the same name, including path, were added.
  * @exception ClassNotFoundException Thrown when the jar is from another JVM instance and we couldn't find the classes
  * that were in the jar because they weren't loadable.
  */
  public Archive(URL jarURL)
          throws AgoException, FileNotFoundException, IOException,
                 JarDuplicateEntryException, ClassNotFoundException, Exception
  {
    this();
    // Retrieve the data from the archive into a buffer.
    JarResourceRetriever retriever = PvResourceRetrieverCache.getJarResourceRetriever(jarURL);
    // The retriever comes from a shared cache, so reading it again may not hit the network.
    this.add(retriever, true);
  }

 /**
  * Add a resource to this archive from disk.
  *   @param file File which will be added to the archive.
  * @param filePath Path under which the file will be added to the archive; null for the top of the archive.
  * @param replaceExisting  True if this resource should replace any existing with this name.
  * @exception com.syrorio.shr.util.JarDuplicateEntryException Two entries with the same name, including path, were added.
  * @exception java.io.FileNotFoundException Thrown when file cannot be found
  * @exception java.io.IOException Thrown when a read I/O error occurs
  */
  public void add(File file, String filePath, boolean replaceExisting)
          throws JarDuplicateEntryException, FileNotFoundException, IOException
  {
    // Reads the whole file into memory and closes the stream; the resource name is the file's own
    // name, placed under filePath.
    this.add(new BufferedInputStream(new FileInputStream(file)), file.getName(), filePath, true, replaceExisting);
  }


 /**
  * Read a jar on disk, and add its resources to this Archive.
  *   @param jarFile File to jar
  * @exception java.io.FileNotFoundException Thrown when file cannot be found
  * @exception java.io.IOException Thrown when a read I/O error occurs
  * @exception com.syrorio.shr.util.JarDuplicateEntryException Two entries with the same name, including path, were added.
  * @exception com.syrorio.rt.util.AgoException for wrapped checked exception.
  */
  public void add(File jarFile, boolean replaceExisting)
          throws JarDuplicateEntryException, FileNotFoundException, IOException,
                 AgoException
  {
    // Checked exceptions other than the declared ones are wrapped by AgoException.rethrow.
    JarResourceRetriever retriever = PvResourceRetrieverCache.getJarResourceRetriever(jarFile);
    try
    {
      this.add(retriever, replaceExisting);
    }
    catch (Exception e)
    {
      AgoException.rethrow(e, null);
    }
  }


  /**
   * Read a jar from a stream, and add its resources to this Archive.
   *   
   * @param jarstream Stream containing the jar.
   */
  public void add(InputStream jarstream, boolean replaceExisting)
          throws JarDuplicateEntryException, IOException, AgoException
  {
      JarResourceRetriever retriever = PvResourceRetrieverCache.getJarResourceRetriever(jarstream);
      try
      {
        // Every resource name is added as is, with no path, so names keep the directory structure
        // they have in the jar.
        String[] names = retriever.getResourceNames();

        for (int ndx = 0; ndx < names.length; ndx++)
        {
          String resourceName = names[ndx];
          this.add(retriever.getResourceAsInputStream(resourceName), resourceName, null, true,
                   replaceExisting);
        }
      }
      catch (Exception e)
      {
        AgoException.rethrow(e, null);
      }
  }

 /**
  * Add the files of a directory to this Archive.
  *   @param dir Directory under which files matching the pattern will be added.
  * @param path Path under which the files will be added. If null, the file will be added with
  * no path.
  * @param filePattern Pattern which the names of the files to be added must match, in the form
  * of a GlobMatcher pattern, e.g., *.class.
  * @param replaceExisting  True to replace existing resources with the same name.
  * @exception com.syrorio.shr.util.JarDuplicateEntryException Two entries with the same name, including path, were added.
  * @exception java.io.FileNotFoundException Thrown when file cannot be found
  * @exception java.io.IOException Thrown when a read I/O error occurs
  * @exception java.lang.IllegalArgumentException Thrown on an invalid argument
  */
  public void add(File dir, String path, String filePattern, boolean replaceExisting)
            throws JarDuplicateEntryException, FileNotFoundException,
                   IOException, IllegalArgumentException
  {
    // A null pattern matches every file.
    if (filePattern == null)
    {
      filePattern = "*";
    }

    // The pattern is evaluated against the path plus file name, not just the file name, during the
    // directory walk.
    ExprEvaluator eval = new ExprEvaluator(filePattern);
    this.add(dir, path, eval, replaceExisting);
  }

 /**
  * Add a file from the network to this Archive.
  *   @param fileURL URL to file to add to the archive.  Name as specified in the URL will be used.
  * @param path   Path under which the file will be added to the archive.
  * @param replaceExisting  True to replace existing resources with the same name.
  * @exception com.syrorio.shr.util.JarDuplicateEntryException Two entries with the same name, including path, were added.
  * @exception AgoUnrecoverableSystemException Thrown when the URL cannot be opened
  * @exception com.syrorio.rt.util.AgoSecurityException for not authorized access
  * @exception java.io.FileNotFoundException Thrown when file cannot be found
  * @exception java.io.IOException Thrown when a read I/O error occurs
  */
  public void add(URL fileURL, String path, boolean replaceExisting)
          throws JarDuplicateEntryException, AgoUnrecoverableSystemException,
                 AgoSecurityException, FileNotFoundException, IOException
  {
    // The stream is closed after reading; the name is taken from the URL.
    this.add(AgoURLHelper.openStream(fileURL), AgoURLHelper.getUrlName(fileURL),
             path, true, replaceExisting);
  }

 /**
  * Add a string to this Archive.
  * @param data Is a string for the resource.
  * @param name Is the name to be used for the resource
  * @param path   Path under which string will be stored
  * @param replaceExisting True to replace existing resources with same name
  * @exception com.syrorio.shr.util.JarDuplicateEntryException Two entries with the same name, including path, were added.
  * @exception java.io.IOException Thrown when a read I/O error occurs
  */
  public void add(String data, String name, String path, boolean replaceExisting)
          throws JarDuplicateEntryException, IOException
  {
    this.add(StreamHelper.getInputStream(data), name, path, true, replaceExisting);
  }

 /**
  * Add a byte array to this Archive.
  * @param data Is a byte array with the data.
  * @param name Name to be used for the resource.
  * @param path   Path under which data will be stored.
  * @param replaceExisting True to replace existing resources with same name
  * @exception com.syrorio.shr.util.JarDuplicateEntryException Two entries with the same name, including path, were added.
  * @exception java.io.IOException Thrown when a read I/O error occurs
  */
  public void add(byte[] data, String name, String path, boolean replaceExisting)
         throws JarDuplicateEntryException, IOException
  {
    this.add(new ByteBufferInputStream(data), name, path, true, replaceExisting);
  }

  /**
  * Add an InputStream to this archive.
  * @param input InputStream to data which will be added to the archive.
  * @param name Name under which it will be known in the archive.
  * @param path Path where it will be added to the archive.
  * @param replaceExisting True to replace existing files with this file.
  * @exception com.syrorio.shr.util.JarDuplicateEntryException Two entries with the same name, including path, were added.
  * @exception java.io.IOException Thrown when a read I/O error occurs
  */
  public void add(InputStream input, String name, String path, boolean replaceExisting)
          throws JarDuplicateEntryException, IOException
  {
    // Passes closeStream=false, so the caller keeps ownership of the stream and must close it.
    this.add(input, name, path, false, replaceExisting);
  }


  /**
   * Add an archive to this archive.
   *
   *   @param resourceRetriever Retrieves resources for the archive.
   * @param replaceExisting True to replace existing resources if same name is used.
   * @exception com.syrorio.shr.util.JarDuplicateEntryException Two entries with the same name, including path, were added.
   * @exception ClassNotFoundException Thrown when the jar is from another JVM instance and we couldn't find the classes
   * that were in the jar because they weren't loadable.
   */
  public void add(AgiResourceRetriever resourceRetriever, boolean replaceExisting)
          throws JarDuplicateEntryException, ClassNotFoundException, Exception
  {
    // No prefix, destination or pattern, so every resource is added under its own name.
    this.add(resourceRetriever, (String) null, null, null, replaceExisting);
  }


 /**
  * Add an archive to this archive.
  * @param startwith String containing beginning names of all resources that are to be added, e.g., /foo
  * will add all resources that begin with /foo.
  * @param replaceDestination, name of path in which items will be put (e.g. "bar/baz")
  * @param replace to replace existing items with same name
  * @exception com.syrorio.shr.util.JarDuplicateEntryException Two entries with the same name, including path, were added.
  * @exception ClassNotFoundException Thrown when the jar is from another JVM instance and we couldn't find the classes
  * that were in the jar because they weren't loadable.
  */
  public void add(AgiResourceRetriever resourceRetriever, String startwith,
                  String replaceDestination, String filePattern, boolean replace)
           throws JarDuplicateEntryException, ClassNotFoundException, Exception
  {
    String[] names = resourceRetriever.getResourceNames();
    ArrayList l = new ArrayList(names.length);
    Misc.addArrayElementsToList(l, names);
    this.add(resourceRetriever, l, startwith, replaceDestination, filePattern, replace);
  }

  /**
  * Add an archive to this archive.
  * @param resNames List containing names of resources that are to be added
  * @param startwith String containing beginning names of all resources that are to be added, e.g., /foo
  * will add all resources that begin with /foo.
  * @param replaceDestination, name of path in which items will be put (e.g. "bar/baz")
  * @param replace to replace existing items with same name
  * @exception com.syrorio.shr.util.JarDuplicateEntryException Two entries with the same name, including path, were added.
  * @exception ClassNotFoundException Thrown when the jar is from another JVM instance and we couldn't find the classes
  * that were in the jar because they weren't loadable.
  */
  public void add(AgiResourceRetriever resourceRetriever, List resNames,
                  String startwith, String replaceDestination, String filePattern,
                  boolean replace)
           throws JarDuplicateEntryException, ClassNotFoundException, Exception
  {
    // Names are filtered by filePattern before the prefix is applied.
    this.add(resourceRetriever, ListFilter.filter(resNames, filePattern, true),
             startwith, replaceDestination, replace);
  }

  /**
   * Adds the listed resources, optionally keeping only those under startwith and removing that
   * prefix from the name. For example, with startwith "foo", "foo/a.txt" becomes "a.txt", then is
   * placed under replaceDestination.
   */
  public void add(AgiResourceRetriever resourceRetriever, List resNames,
                  String startwith, String replaceDestination, boolean replace)
           throws JarDuplicateEntryException, ClassNotFoundException, Exception
  {
    int prefixLen = 0;

    if (startwith != null)
    {
      // A trailing '/' is forced so that "foo" matches "foo/x" but not "foobar/x".
      startwith = StringMisc.addTrailingSeparator(startwith, '/');
      // prefixLen includes that separator, so "foo" gives 4.
      prefixLen = startwith.length();
    }

    int count = resNames.size();

    for (int ndx = 0; ndx < count; ndx++)
    {
      String resourceName = (String) resNames.get(ndx);
      String newName = resourceName;

      if (startwith != null)
      {
        // skip files that don't begin with startwith.
        if (!StringMisc.startsWithIgnoreCase(resourceName, startwith))
        {
          continue;
        }

        // If the file name is same length as the prefix, skip it because
        // its just a path.
        if (resourceName.length() == prefixLen)
        {
          continue;
        }

        // remove startwith internal prefix
        newName = resourceName.substring(prefixLen);
      }

      // replaceDestination is passed as the path, so null keeps newName unchanged and "" keeps
      // only its base name.
      this.add(resourceRetriever.getResourceAsInputStream(resourceName),
               newName, replaceDestination, true, replace);
    }
  }

 /**
  * Add a class to this archive.
  * @param classname Name of class to be added.
  * @param path Path in which the contents of the class will be added; "" for the top
  * level, null to use the class package.
  * @param replace True to replace existing classes with the same name.
  * @exception com.syrorio.shr.util.JarDuplicateEntryException Two entries with the same name, including path, were added.
  * @exception ClassNotFoundException Thrown when the jar is from another JVM instance and we couldn't find the classes
  * that were in the jar because they weren't loadable.
  */
  public void addClass(AgiResourceRetriever resourceRetriever, String classname,
                       String path, boolean replace)
           throws JarDuplicateEntryException, ClassNotFoundException, Exception
  {
    // With a null path the resource name carries the package directories; "" drops them and keeps
    // only the class file name.
    this.add(resourceRetriever.getClassAsInputStream(classname), PvResourceRetriever.classNameToResourceName(classname), path, true, replace);
  }

 /**
  * Specify a manifest as a string.
  * @param manifestStr String containing manifest to be added.
  * @param replace True to replace existing manifest.
  * @exception com.syrorio.shr.util.JarDuplicateEntryException Two entries with the same name, including path, were added.
  * @exception java.io.IOException Thrown when a read I/O error occurs
  */
    public void addManifest(String manifestStr, boolean replace)
            throws JarDuplicateEntryException, IOException
    {
      // Stored as "META-INF/Manifest.mf"; keys are lower-cased, so this replaces or collides with
      // "META-INF/MANIFEST.MF" as well.
      this.add(manifestStr, "Manifest.mf", "META-INF", replace);
    }


 /**
  * Specify a deployment descriptor as a string.
  *
  * @param descriptorStr String containing descriptor.
  * @param descriptorFileName Name under which the descriptor will be added.  E.g., "ejb-jar.xml".
  * @param path Name of path in which to put the descriptor.  E.g., for
  * ejb-jar.xml, the path would be META-INF.
  * @param replace True to replace existing descriptor.
  * @exception com.syrorio.shr.util.JarDuplicateEntryException Two entries with the same name, including path, were added.
  * @exception java.io.IOException Thrown when a read I/O error occurs
  */
   public void addDescriptor(String descriptorStr, String descriptorFileName,
                             String path, boolean replace)
    throws JarDuplicateEntryException, IOException
  {
    this.add(descriptorStr, descriptorFileName, path, replace);
  }

 /**
  * Remove a file from this jar.  Name of the resource is case independent.
  * example:
  * Archive jar = new Archive(...);
  * jar.remove("file-contents.txt");
  * @param resourceName  name identifier for this resource
  * @return true if a resource was removed
  */
    public boolean remove(String resourceName)
    {
      // Keys are the lower-cased full names, so resourceName must include the path.
      String key = resourceName.toLowerCase();
      // Any change invalidates the cached zip bytes.
      m_bytes = null;
      return m_jar.remove(key) != null;
    }

 /**
  * Remove files from this jar.  List of resource names must be case-independent representations of the original resource names.
  * example:
  * ArrayList names = jar.getNames("*.bat");
  * jar.remove(names);
  * @param resourceNames List of resource names which are to be removed.
  * @return Number of resources removed
  */
    public int remove(List resourceNames)
    {
      int count = resourceNames.size();
      int removed = 0;

      for (int ndx = 0; ndx < count; ndx++)
      {
        String resourceName = (String) resourceNames.get(ndx);

        if (this.remove(resourceName))
          removed++;
      }

      return removed;
    }

 /**
  * Write this jar out to a file on disk.
  *   @param file Destination archive file.
  * @exception java.io.IOException Thrown when a read I/O error occurs
  */
    public void write(File file) throws IOException
    {
      // The whole archive is built in memory before the file is opened, so a build failure leaves
      // the target file untouched.
      InputStream jarStream = new ByteArrayInputStream(this.getBytes());

      OutputStream output = null;

      try
      {
        output = new BufferedOutputStream(new FileOutputStream(file));
        StreamHelper.copyOut(jarStream, output);
        output.flush();
      }
      finally
      {
        try
        {
          jarStream.close();
        }
        catch (Exception e)
        {
        }

        if (output != null)
        {
          try
          {
            output.close();
          }
          catch (Exception ignore)
          {
          }
        }
      }
    }

 /**
  * Write to URL with a jar mime type.
  *
  * @param fileURL Destination URL
  * @exception java.io.IOException Thrown when a read I/O error occurs
  * @exception com.syrorio.rt.util.AgoHTTPStatusException for any HTTP status code (besides 200/"okay") returned by Sitespring server
  */
  public void write(URL fileURL) throws IOException, AgoHTTPStatusException
  {
     this.write(fileURL, "application/x-jar-file");
  }

  /**
  * Write this ZIP/jar out to a file on the network.
  * @param fileURL   URL where file will be written; see AgoUpload.put for parameters.
  * @param mime Mime type to use for the put.
  * @exception java.io.IOException Thrown when a read I/O error occurs
  * @exception com.syrorio.rt.util.AgoHTTPStatusException for any HTTP status code (besides 200/"okay") returned by Sitespring server
  */
   public void write(URL fileURL, String mime) throws IOException, AgoHTTPStatusException
   {
      InputStream jarStream = new ByteArrayInputStream(this.getBytes());

      try
      {
        AgoUpload.put(fileURL, jarStream, mime);
      }
      finally
      {
        try
        {
          jarStream.close();
        }
        catch (Exception ignore)
        {
        }
      }
    }


 /**
  * Get the contents of this Jar as a byte array.
  * @return A byte array with the contents of the jar.
  * @exception java.io.IOException Thrown when a read I/O error occurs
  */
    public byte[] getBytes() throws IOException
    {
      // The zip is rebuilt only after a change; every add and remove clears m_bytes.
      if (m_bytes == null)
      {
        // Put the jar file into a stream.  Go through all the resources, get their contents, put into a zip
        // entry, add to jar.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream jarOutputStream = new ZipOutputStream(new BufferedOutputStream(bytes));
        // Maximum compression trades build time for size; the result is cached so the cost is paid
        // once per change.
        jarOutputStream.setLevel(Deflater.BEST_COMPRESSION);

        try
        {
          // HashMap order is not defined, so entry order in the output zip can differ between
          // runs.
          Set entries = m_jar.entrySet();
          Iterator iter = entries.iterator();

          while (iter.hasNext())
          {
	         Map.Entry entry = (Map.Entry) iter.next();
	         RetrieverResource res = (RetrieverResource) entry.getValue();
	         ByteArrayInputStream stream = new ByteArrayInputStream(res.getContents());
	         // Entries are written under their original-case names, not the lower-cased keys.
	         putZipEntry(jarOutputStream, res.getName(), stream);
          }
        }
        finally
        {
          try
          {
            // Closing finishes the zip and flushes the buffered stream; the bytes are taken only
            // after this.
            jarOutputStream.close();
          }
          catch (Exception ignore)
          {
          }
        }

        // If an entry fails, the exception propagates and m_bytes stays null, so nothing partial
        // is cached.
        m_bytes = bytes.toByteArray();
      }

      return m_bytes;
    }

 /**
  * Get names of classes/resources in jar matching a pattern, ignoring path information.
  * @param filePattern File pattern - e.g., *.java.
  * @return  ArrayList of resource names.
  */
    public ArrayList getNames(String filePattern)
    {
      ArrayList result = new ArrayList();
      Iterator iter = m_jar.entrySet().iterator();

      // Set the file pattern up operate on the whole name.
      if (filePattern == null)
        filePattern = "*";

      ExprEvaluator evaluator = new ExprEvaluator(filePattern);
      // Matching uses the full stored name, including its path.
      ExprEvalArgs exprArgs = new ExprEvalArgs(evaluator, true);

      while (iter.hasNext())
      {
        Map.Entry entry = (Map.Entry) iter.next();
        RetrieverResource res = (RetrieverResource) entry.getValue();
        String name = res.getName();

        // See if the name of the resource matches
        exprArgs.setName(name);

        if (evaluator.eval(this, exprArgs))
          result.add(name);
      }

      return result;
    }


 /**
  * Get the specified deployment descriptor as a string.
  * @param descriptorName Name of descriptor to be retrieved.
  */
    public String getDescriptorAsStr(String descriptorName)
    {
      return this.getResourceAsStr(descriptorName);
    }


 /**
  * Retrieve the manifest from the jar as a string.
  */
    public String getManifestAsStr()
    {
      // The lookup is case-independent, so any spelling of the manifest path is found.
      return this.getResourceAsStr("META-INF/manifest.mf");
    }

 /**
  * Get a resource as a string.
  * @param resourceName Name of resource to be retrieved.
  */
    public String getResourceAsStr(String resourceName)
    {
      byte[] contents = this.getResourceContents(resourceName);

      // Bytes are decoded with the platform's default charset.
      if (contents != null)
        return new String(contents);

      return null;
    }

 /**
  * Retrieve a resource from the jar as an array of bytes.
  * @param resourceName Name of resource to be retrieved.
  * @return Byte array with contents, or null if not found.
  */
    public byte[] getResourceContents(String resourceName)
    {
      RetrieverResource res = this.getEntry(resourceName);

      if (res != null)
        return res.getContents();

      return null;
    }


 /**
  * Retrieve a resource from the jar as an InputStream.
  * @param resourceName Name of resource to be retrieved.
  * @return InputStream; null if resource not found.
  */
    public InputStream getResourceAsInputStream(String resourceName)
    {
      byte[] contents = this.getResourceContents(resourceName);

      if (contents != null)
        return new ByteArrayInputStream(contents);

      return null;
    }

  /**
  * Get the number of resources in the jar.
  * @return Number of resources in jar.
  */
    public int size()
    {
      return m_jar.size();
    }

  /*
  * Private methods.
  */

    private void add(InputStream input, String name, String path,
                     boolean closeStream, boolean replaceExisting)
        throws JarDuplicateEntryException, IOException
    {
      // The full name is built from path and name as follows: a null path keeps name as given, ""
      // keeps only its base name, and otherwise the path is joined with '/'. For example, path
      // "a/" and name "b.txt" give "a/b.txt".
      try
      {
        String fullName;

        // If path is null, just use the name that they specify as the full name.
        if (path == null)
        {
          fullName = name;
        }
        else
        {
          if (path.equals(""))
          {
            // An empty path keeps only the base name of the incoming name
            fullName = getBaseName(name);
          }
          else
          {
            fullName = StringMisc.removeTrailingSlash(path) + "/" + name;
          }
        }

        // Lower-casing makes names that differ only by case collide, so "A.txt" and "a.txt" cannot
        // both be stored.
        String key = fullName.toLowerCase();

        // The duplicate check happens before the stream is read; the stream is still closed in the
        // finally block when closeStream is set.
        if (!replaceExisting && m_jar.containsKey(key))
          throw new JarDuplicateEntryException(fullName);

        // The stream is read fully into memory; the resource keeps the original-case name for
        // output.
        m_jar.put(key, new RetrieverResource(fullName, null,
                                             StreamHelper.readFully(input)));
        m_bytes = null;
      }
      finally
      {
        if (closeStream)
        {
          input.close();
        }
      }
    }

    /**
     * Recursive walk: matching files are added under path, and subdirectories are walked with
     * their name appended to path. A null path starts at the top level.
     */
    private void add(File dir, String path, ExprEvaluator expr, boolean replaceExisting)
    throws JarDuplicateEntryException, FileNotFoundException, IOException
    {
      File[] files = dir.listFiles();

      // listFiles returns null when dir is not a directory or cannot be read, so nothing is added.
      if (files == null)
        return;

      ExprEvalArgs exprArgs = new ExprEvalArgs(expr, true);

      int count = files.length;

      for (int i=0; i < count; i++)
      {
        File f = files[i];
        String fileName = f.getName();
        // This name is only used for matching and recursion; the file itself is stored under path
        // plus its own name.
        String fullName = path == null ? fileName : path + "/" + fileName;
        exprArgs.setName(fullName);

        if (f.isFile() && expr.eval(this, exprArgs))
          this.add(f, path, replaceExisting);
        else if (f.isDirectory())
          this.add(f, fullName, expr, replaceExisting);
      }
    }



  /*
  * Interface PviExprEvaluator.
  */

    public boolean eval(String expr, Object arg)
    {
      // Callback from ExprEvaluator; arg is always the ExprEvalArgs built by this class.
      ExprEvalArgs evalArgs = (ExprEvalArgs) arg;
      PatternMatcher matcher = evalArgs.getMatcher(expr);

      // A pattern without a matcher matches nothing.
      if (matcher == null)
        return false;

      return matcher.isMatch(evalArgs.getName());
    }


    /**
     * Copies the stream into one zip entry. BUFFER is static and shared, so the method is
     * synchronized.
     */
    private static synchronized void putZipEntry(ZipOutputStream jarOutputStream, String name,
                                    InputStream input)
      throws JarDuplicateEntryException, IOException
    {
        // Add the zip entry into the jar file.
        ZipEntry ze = new ZipEntry(name);
        jarOutputStream.putNextEntry(ze);
        int len = 0;
        int offset = 0;

        // The loop stops at the first read of 0 or -1.
        while ((len = input.read(BUFFER, 0, BUFFER_SIZE)) > 0)
        {
            jarOutputStream.write(BUFFER, 0, len);
            offset += len;
        }
    }

    /**
     * Returns null when the name, compared without case, is not present.
     */
    private RetrieverResource getEntry(String resourceName)
    {
        String key = resourceName.toLowerCase();

        if (m_jar.containsKey(key))
        {
            return (RetrieverResource) m_jar.get(key);
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the part after the last '/'; a name ending in '/' or with no usable last part falls
     * back to the whole name.
     */
    private static String getBaseName(String name)
    {
        String baseName = StringMisc.lastPart(name, '/');

        if (baseName.equals(""))
        {
            baseName = name;
        }

        return baseName;
     }




  /*
  * Instance variables.
  */

  // The resources in the jar. Contains RetrieverResources.
  private HashMap m_jar = new HashMap();

  // Cached zipped contents of the jar.
  private byte[] m_bytes;

  /**
   * Size of the shared copy buffer used by putZipEntry.
   */
  private static final int BUFFER_SIZE = 4096;
  private static final byte[] BUFFER = new byte[BUFFER_SIZE];
  private AgoRsrcMgr m_IC;

  {
    // Get an app resource context.
    m_IC = Resources.getIC();
  }

    /**
     * Interactive console harness that exercises adding, removing, writing and reading archives;
     * typing "done" ends each step.
     */
    public static void main(String[] args)
    {
        try
        {
            AgiURLStreamHandlerFactory factory =
                (AgiURLStreamHandlerFactory) AGC.createObjectInstanceT(
                                                     "com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory",
                                                     "com.syrorio.rt.util.AgiURLStreamHandlerFactory");
            // The URL handler factory is installed before any network URLs are created.
            AGC.setURLStreamHandlerFactory(factory);

            AGC.initFromApplication(null, null, args);
            Archive jar = new Archive();

            DataInputStream input = new DataInputStream(System.in);

            while (true)
            {
                try
                {
                    while (true)
                    {
                        System.out.print("Enter file name to add to jar: ");

                        // readLine returns null at end of input, which makes equals throw and end
                        // in the outer catch.
                        String resp = input.readLine();

                        if (resp.equals("done"))
                            break;

                        System.out.print("Enter path name (\"none\") for top level: ");

                        String path = input.readLine();

                        // "none" means null here, which keeps the file at the top level.
                        if (path.equals("none"))
                        {
                            path = null;
                        }

                        jar.add(new File(resp), path, true);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    continue;
                }

                System.out.print("Enter jar name to get classes from: ");

                String resp = input.readLine();

                if (!resp.equals("done"))
                {
                    JarResourceRetriever retriever = PvResourceRetrieverCache.getJarResourceRetriever(new File(resp));
                    String[] names = retriever.getClassNames();
                    System.out.println("Classes in jar:");

                    for (int ndx = 0; ndx < names.length; ndx++)
                    {
                        System.out.println("\t" + names[ndx]);
                    }

                    while (true)
                    {
                        try
                        {
                            while (true)
                            {
                                System.out.print("Enter class name: ");

                                resp = input.readLine();

                                if (resp.equals("done"))
                                    break;

                                System.out.print("Enter path name (\"none\" for top level, \"pkg\" to use class package): ");

                                String path = input.readLine();

                                // For classes "none" maps to "", which keeps only the class file
                                // name, and "pkg" maps to null, which keeps the package path.
                                if (path.equals("none"))
                                {
                                    path = "";
                                }
                                else
                                {
                                    if (path.equals("pkg"))
                                    {
                                        path = null;
                                    }
                                }

                                jar.addClass(retriever, resp, path, true);
                            }

                            break;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                try
                {
                    System.out.print("Enter jar whose contents will be added: ");

                    resp = input.readLine();

                    if (!resp.equals("done"))
                    {
                        jar.add(new File(resp), true);
                    }

                    // Replaces any manifest that the added jar supplied.
                    jar.addManifest("Manifest-version: 1.0\nClass-path: foo.jar\n", true);

                    System.out.println("After adding fixed manifest, manifest from jar is:" +
                                       jar.getManifestAsStr());

                    System.out.println("Names in jar: ");

                    ArrayList list = jar.getNames(null);

                    for (int ndx = 0; ndx < list.size(); ndx++)
                    {
                        System.out.println("\t" + list.get(ndx));
                    }

                    while (true)
                    {
                        System.out.print("Enter resource name to remove: ");

                        resp = input.readLine();

                        if (resp.equals("done"))
                            break;

                        System.out.println("remove() returned " + jar.remove(resp));
                    }

                    System.out.println("Names in jar after removals: ");

                    list = jar.getNames(null);

                    for (int ndx = 0; ndx < list.size(); ndx++)
                    {
                        System.out.println("\t" + list.get(ndx));
                    }

                    System.out.print("Enter jar file name to save to: ");

                    resp = input.readLine();
                    jar.write(new File(resp));
                    System.out.print("Enter jar URL to save to: ");

                    resp = input.readLine();
                    jar.write(AgoURLHelper.createAgHttpURL(resp));

                    System.out.print("Enter dir to zip: ");

                    resp = input.readLine();

                    if (!resp.equals("done"))
                    {
                        System.out.print("Enter pattern: ");

                        String pattern = input.readLine();

                        System.out.print("Enter jar file name: ");

                        String jarName = input.readLine();
                        jar.add(new File(resp), null, pattern, true);
                        jar.write(new File(jarName));
                    }
                }
                catch (Exception ee)
                {
                    ee.printStackTrace();
                }

                while (true)
                {
                    System.out.print("Enter jar to test with: ");

                    resp = input.readLine();

                    if (resp.equals("done"))
                    {
                        System.out.print("Enter name of file of files to archive: ");
                        resp = input.readLine();

                        if (resp.equals("done"))
                            return;

                        System.out.print("Enter name of file to save archive to: ");
                        String archiveName = input.readLine();

                        if (archiveName.equals("done"))
                            return;

                        Archive ar = new Archive();
                        DataInputStream finput = new DataInputStream(new FileInputStream(new File(resp)));

                        while (true)
                        {
                            resp = finput.readLine();

                            if (resp == null)
                                break;
                            System.out.println(resp);

                            // Files from the list are added without replacement, so a repeated
                            // name throws JarDuplicateEntryException.
                            ar.add(new File(resp), null, false);
                        }

                        finput.close();
                        ar.write(new File(archiveName));

                        return;
                    }

                    Archive ar = new Archive(new File(resp));

                    ArrayList names = ar.getNames("*");
                    System.out.println("Resources in jar:");

                    for (int ndx = 0; ndx < names.size(); ndx++)
                    {
                        System.out.println("\t" + names.get(ndx));
                    }

                    names = ar.getNames("*.class");
                    System.out.println("Classes in jar:");

                    for (int ndx = 0; ndx < names.size(); ndx++)
                    {
                        System.out.println("\t" + names.get(ndx));
                    }

                    System.out.println("Manifest:\n" + ar.getManifestAsStr());
                    System.out.println("Descriptor:\n" + ar.getDescriptorAsStr("META-INF/ejb-jar.xml"));
                }
            }
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
    }

}
