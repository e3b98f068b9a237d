package com.syrorio.shr.util;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoSystemException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUpload;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.Preferences;
import com.syrorio.rt.util.StreamHelper;
import com.syrorio.rt.util.StringMisc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Manages the directories containing source, classes, and temporary referenced
 * files. <p>
 *
 * Basically, this consists of 4 directories:<ul>
 *
 * <li>source              -- where the source code files are stored.
 * <li>classes             -- where the class files are stored.
 * <li>temp                -- where the referenced jar/class files needed for
 *                            compilation are downloaded to.  Referenced class
 *                            files are downloaded into the temp/classes sub-
 *                            directory.  All other files are downloaded
 *                            directly into the temp directory.
 * <li>temp/classes        -- where the referenced class files downloaded
 *                            from the server are held.
 *
 * </ul>
 */
public class CompileCache
{
    /**
     * Creates a cache which uses a local file to hold the referenced files.
     * 
     * @param dir directory for local/cacheing file resources
     */
    public CompileCache(String dir)
    {
        // With a single directory, source, classes and temp classes all share it, and temp lands
        // at dir/temp.
        m_dir                    =
        m_sourceDir              =
        m_classesDir             =
        m_tempClassesDir         = makeDir(dir);
        createCacheDirs();
    }
    
    /**
     * Creates a cache which uses a local file to hold the referenced files.
     * 
     * @param srcDir directory for source file info
     * @param binDir directory for binary file info (.class, etc)
     */
    public CompileCache(String srcDir, String binDir)
    {
        // Class files and downloaded classes share binDir, while the temp directory is derived
        // from srcDir.
        m_tempClassesDir         =
        m_classesDir             =  makeDir(binDir);
        m_sourceDir              =
        m_dir                    = makeDir(srcDir);
        createCacheDirs();
    }
    
    /**
     * Creates a cache which uses the DTS to hold the referenced files.
     * 
     * @param url webbase of server to be used to upload final files to server
     * @param host only the host name, NOT the fully-qualified path; if null
     *        the host of the webbase URL is used
     */
    public CompileCache(URL url, String host)
    {
        m_webbaseURL = url;
        String split[] = AgoURLHelper.splitWebbaseURL(m_webbaseURL);
        if (host==null) host=split[0];
        // Layout is the preference cache directory, then the host with bad characters removed,
        // then the application part of the webbase.
        m_dir                    = getWebBaseDirectory(host, split[1]);
        m_classesDir             = m_dir+"classes"+File.separatorChar;
        m_sourceDir              = m_dir+"source"+File.separatorChar;
        // Downloaded classes go under dir/temp/classes, kept apart from the classes compiled here.
        m_tempClassesDir         = getTempDirectory()+"classes"+File.separatorChar;
        createCacheDirs();
    }
    
    private String makeDir(String dir)
    {
        // Fails on an empty string; otherwise ensures a trailing separator so names can be
        // appended directly, e.g. "c:\\x" gives "c:\\x\\".
        char ch = dir.charAt(dir.length()-1);
        if (ch!=File.separatorChar) 
        {
            dir += File.separatorChar;
        }
        return dir;
    }
        
    /**
     * Get the local name of the class file (.class) extension on the name 
     * of the top-level class.
     * 
     * @param className name of the top-level class
     * @return The local file that contains the compiled class.
     */
    public String getClassFile(String className)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(m_classesDir);
        // Package dots become directories: "a.b.C" gives classesDir + "a/b/C.class" on a '/'
        // platform.
        className = className.replace('.', File.separatorChar);
        buffer.append(className);
        buffer.append(".class");
        return buffer.toString();
    }
     
    /**
     * Get the local name of the java file (.java) extension on the name 
     * of the top-level class.
     * 
     * @param className name of the top-level class
     * @return The local file that contains the source for the File.
     */
    public String getJavaFile(String className)
    {
        String buffer;
        // Server caches keep the package tree under source; local caches store only the simple
        // class name, so same-named classes in different packages share one file.
        if (m_webbaseURL!=null)
        {
            buffer = m_sourceDir+className.replace('.', File.separatorChar)+".java";
        }
        else
        {
            String lastPart = StringMisc.lastPart(className, '.');
            // A name without dots is used as it is.
            if (lastPart.length()==0) lastPart = className;
            buffer = m_sourceDir+lastPart+".java";
        }
        return buffer;
    }

    /**
     * Get the local name of the idl file (.idl) extension on the name 
     * of the top-level class.
     * 
     * @param className name of the top-level class
     * @return The local file that contains the IDL for the File.
     */
    public String getIDLFile(String className)
    {
        String python = getJavaFile(className);
        // Replaces every ".java" in the path, including any that appears in a directory name.
        return StringMisc.replaceString(python, ".java", ".idl");
    }

    /**
     * Get the name of the class file on the http server.  For example
     * a Class of "java.util.Date" might be placed in a file 
     * "Java/java/util/Date.class".
     * 
     * @param className name of the top-level class
     * @return The URL of the class file.
     */
    public URL getClassFileURL(String className)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(CLASSES_PATH);
        buffer.append("/");
        className = className.replace('.', '/');
        buffer.append(className);
        buffer.append(".class");
        return AGC.buildRelativeUrl(m_webbaseURL, buffer.toString());
    }

    /**
     * Get the base directory for all cached files on the local machine.
     *
     * @return The cache directory.
     */
    public String getCacheDir()
    {
        return m_dir;
    }

    /**
     * Get the directory for all cached source files on the local machine.
     *
     * @return The source cache directory.
     */
    public String getSourceDir()
    {
        return m_sourceDir;
    }

    /**
     * Get the directory for all cached class files on the local machine.
     *
     * @return The class cache directory.
     */
    public String getClassesDir()
    {
        return m_classesDir;
    }

    /**
     * Get the directory for all temporary class files on the local machine.
     * Referenced class files downloaded from the server are placed here.
     *
     * @return The temp class cache directory.
     */
    public String getTempClassesDir()
    {
        return m_tempClassesDir;
    }

    /**
     * Get the URL of the Session's Webbase.
     *
     * @return URL Webbase url.
     */
    public URL getWebbaseURL()
    {
        return m_webbaseURL;
    }

    /**
     * Whether files need to be downloaded or uploaded on the server,
     * or this is just a local machine cache.
     *
     * @return <code>true</code> if a server webbase is used.
     */
    public boolean useServer()
    {
        return m_webbaseURL!=null;
    }

    public static String getPackageNameFromURL(URL url) 
    {
        String []parts = AgoURLHelper.splitWebbaseURL(url);

        String packageName = null;
        String path = parts[2];
        // The path after the class prefix and its following separator is the package, with '/'
        // turned into '.'.
        if (StringMisc.startsWithIgnoreCase(path, AGC.getClassPath()))
        {
            packageName = path.substring(AGC.getClassPath().length()+1);
        }
        else if (StringMisc.startsWithIgnoreCase(path, AGC.getFormsPath()))
        {
            packageName = "com.syrorio.gen.forms";
        }
        else if (StringMisc.startsWithIgnoreCase(path, AGC.getViewsPath()))
        {
            packageName = "com.syrorio.gen.views";
        }
        else if (StringMisc.startsWithIgnoreCase(path, AGC.getDynamicPagesPath()))
        {
            packageName = "com.syrorio.gen.pages";
        }
        else if (StringMisc.startsWithIgnoreCase(path, AGC.getInvokedAgentsPath()))
        {
            // No separator is skipped here, unlike the class path branch.
            packageName = path.substring(AGC.getInvokedAgentsPath().length());
        }
        else
        {
            throw new IllegalArgumentException("Unknown URL: "+url);
        }
        
        packageName = packageName.replace('/','.');
        return packageName;
    }

    /**
     * Upload the class file to the server.  Uses a default value for the
     * class files location.
     *
     * @param className      The class file name.
     */
    public void uploadClassFile(String className)
        throws IOException, AgoException
    {
        File file = new File(getClassFile(className));
        URL url = getClassFileURL(className);
        CompileCache.uploadClassFile(file, url);
    }

    /**
     * Delete the class file from the server.
     *
     * @param className
     *            The class file name.
     */
    public void deleteClassFile(String className)
        throws Exception
    {
        URL url = getClassFileURL(className);
        try
        {
            AgoURLHelper.deleteURL(url);
        }
        catch (AgoHTTPStatusException e)
        {
            // Missing on the server counts as already deleted; every other status is rethrown.
            if (e.getStatus()!=404)
            {
                throw e;
            }
        }
    }

    /**
     * Download a class file from the server.
     */
    public File downloadClassFile(String className)
        throws IOException, AgoException 
    {
        File classFile = new File(getClassFile(className));
        // make sure the directory structure to the file exists
        File dir = new File(classFile.getParent());
        // The class may sit in package directories not yet created.
        dir.mkdirs();
        AgoURLHelper.copyToFile(getClassFileURL(className), classFile);
        return classFile;
    }

    /**
     * Get any files that have been changed locally.  These are then uploaded
     * to the server.
     * 
     * @return List of modified files.
     */
    public Vector getLastModTimes()
        throws IOException
    {
        File file = new File(getClassesDir());
        return CompileCacheDirectory.grovel(file, true);
    }

    /**
     * Get any local files that have a modification date after a given date.
     * 
     * @param modified The list of modified files.
     * @param file The directory where the search should start.
     * @param afterDate The date which denotes the oldest modified file that
     *        will be found.
     * @param recurse Whether to search recursively.
     */
    public static void findModifiedFiles(Vector modified,
                                         File file,
                                         long afterDate,
                                         boolean recurse)
    {
        findModifiedFiles(modified, file, afterDate, null, recurse);
    }

    /**
     * Get any local files that have a modification date after a given date.
     * 
     * @param modified The list of modified files.
     * @param file The directory where the search should start.
     * @param afterDate The date which denotes the oldest modified file that
     *        will be found.
     * @param suffix Only retrieve files with this suffix.
     * @param recurse Whether to search recursively.
     */
    public static void findModifiedFiles(Vector modified,
                                         File file,
                                         long afterDate,
                                         String suffix,
                                         boolean recurse)
    {
        // Null means the path is not a directory or cannot be read, so nothing is added.
        File []files = file.listFiles();
        if (files==null)
        {
            return;
        }
            
        String name;
        for (int i=0;i<files.length;i++)
        {
            file = files[i];
            name = file.getName();
            if (file.isFile())
            {
                // Strictly newer than afterDate; a file stamped exactly at afterDate is skipped.
                if (file.lastModified()>afterDate)
                {
                    if (suffix==null || StringMisc.endsWithIgnoreCase(name, suffix))
                    {
                        modified.addElement(file);
                    }
                }
            }
            else if (recurse && file.isDirectory())
            {
                findModifiedFiles(modified, file, afterDate, suffix, recurse);
            }
        }
    }

    /**
     * Upload the given changed local files to the server.
     *
     * @param changed the files to upload.
     */
    public Vector uploadChangedFiles(Vector changed)
        throws IOException, AgoException
    {
        File topDir = new File(getClassesDir());
        return CompileCacheDirectory.uploadChangedFiles(this, topDir, changed);
    }

    /**
     * Get the set of files necessary to compile/create a class.  These files
     * are stored locally.
     *
     * @param list list of ReferencedFile entries.
     * @return the jar files among the referenced files.
     */
    public Vector downloadReferencedFiles(List list, int vendor)
        throws IOException, AgoException
    {
        return downloadReferencedFiles(list, vendor, false);
    }
    
    /**
     * Get the set of files necessary to compile/create a class.  These files
     * are stored locally.
     *
     * @param list list of ReferencedFile entries.
     * @param ignoreNotFound Whether to ignore files that are not on the server.
     * @return the jar files among the referenced files.
     */
    public Vector downloadReferencedFiles(List list, int vendor, boolean ignoreNotFound)
        throws IOException, AgoException
    {
        Vector files = new Vector();
        ReferencedFile file;
        int n = list.size();
        String id;
        for (int i=0;i<n;i++)
        {
            try
            {
                file = (ReferencedFile)list.get(i);
                URL webbase;
                // A per-file webbase overrides the cache's own, so references may come from
                // another server.
                if (file.webbase!=null)
                {
                    webbase = file.webbase;
                }
                else
                {
                    webbase = m_webbaseURL;
                }
                
                // Determine the file name.
                determineLocationOnDisk(file);
                
                switch (file.type)
                {
                // Type 1 is a class fetched by its dotted name under the classes location.
                case 1: // class
                    {
                        id = file.id;
                        downloadReferencedFile(
                            AGC.buildRelativeUrl(webbase,
                                   CLASSES_PATH+"/"+
                                   id.replace('.', '/')+".class"),
                            file.file);
                        break;
                    }
        
                case 3: // webbase relative file
                    {
                        id = file.id;
                        downloadReferencedFile(
                            AGC.buildRelativeUrl(webbase,
                                   CLASSES_PATH+"/"+id),
                            file.file);
                        break;
                    }
                case 2: // jar
                    {
                        id = file.id;
                        downloadReferencedFile(
                            AGC.buildRelativeUrl(webbase,
                                   JARS_PATH+id),
                            file.file);
                        files.addElement(file.file);
                        break;
                    }
        
                // Type 4 points at a local path, defaulting the extension to ".jar", and is never
                // fetched or given a temp location.
                case 4: // local library, not downloaded
                    {
                        id = file.id;
                        if (StringMisc.getExtension(id)==null)
                        {
                            id += ".jar";
                        }
                        file.file = new File(id);
                        files.addElement(file.file);
                    }
                    break;
                }
            }
            catch (AgoSystemException e)
            {
                // With ignoreNotFound set, only 404 is skipped; other statuses still abort the
                // whole loop.
                if (ignoreNotFound && e.getStatus()==404)
                {
                    continue;
                }
                throw e;
            }
        }

        return files;
    }

    /**
     * Sets file.file for the downloadable types 1, 2 and 3; other types are left unchanged.
     */
    public void determineLocationOnDisk(ReferencedFile file)
    {
        switch (file.type)
        {
        case 1: // class
            {
                // Determine the file name.
                String id = file.id;

                String tempClasses = getTempClassesDir();
                id = id.replace('.',File.separatorChar);
                file.file = new File(tempClasses+id+".class");
                break;
            }

        case 3: // webbase relative file
            {
                // Determine the file name.
                String id = file.id;

                String tempFile = getTempReferencedFile(id);
                file.file = new File(tempFile);
                break;
            }
        case 2: // jar
            {
                // Determine the file name.
                String id = file.id;

                String tempFile = getTempReferencedFile(id);
                file.file = new File(tempFile);
            }
            break;
        }
    }

    /**
     * Definition of where temporary files, which are downloaded
     * from the server, are stored.
     *
     * @return temporary file where referenced files are cached.
     */
    public String getTempDirectory()
    {
        return m_dir+"temp"+File.separatorChar;
    }

    /**
     * Defines where a temporary file should reside.  In other words,
     * any files that are downloaded are cached in the temp directory.
     *
     * @param id The id of the referenced file.
     * @return The temporary name for the file.
     */
    private String getTempReferencedFile(String id)
    {
        return getTempDirectory()+
            id.replace('/',File.separatorChar);
    }

    /**
     * Download a file unless it has not been modified since the last download.
     *
     * @param fileURL       The URL to download from.
     * @param tempFile      The file to write to.
     */
    public void downloadReferencedFile(URL fileURL, File tempFile)
        throws IOException, AgoException
    {
        InputStream is = null;
        OutputStream os = null;
        
        try
        {
            // make sure the directory structure to the file exists
            File dir = new File(tempFile.getParent());
            // The target's package or subdirectories may not exist for a first download.
            if (!dir.exists())
            {
                dir.mkdirs();
            }
            
            String modifiedDate = null;
            if (tempFile.exists())
            {
                // Only a file downloaded during this cache's life has a stored date, so files left
                // from earlier runs are fetched again.
                modifiedDate = getModifiedDateStr(tempFile);
            }

            URLConnection conn;
            try
            {
                conn = getIfModifiedSince(fileURL, modifiedDate);
                if (conn==null)
                {
                    // Null means 304 Not Modified; the local copy is kept and the stored date is
                    // left unchanged.
                    return;
                }
            }
            catch (Exception e)
            {
                // Non-Ago failures are wrapped so callers see only IOException or AgoException.
                if (e instanceof AgoException == false)
                {
                    e = new AgoException(e, null);
                }
                throw (AgoException)e;
            }

            is = new BufferedInputStream(conn.getInputStream());
            os = new BufferedOutputStream(new FileOutputStream(tempFile));
    
            // Copy the data.
            StreamHelper.copyOut(is, os);

            // Save this information so that we don't download the file
            // again if it hasn't changed.
            m_downloadedFiles.put(
                tempFile, 
                new ModifiedDate(
                    conn.getHeaderField("Last-Modified"), 
                    conn.getLastModified()));
        }
        finally
        {
            if (is!=null)
            {
                is.close();
            }
            if (os!=null)
            {
                os.close();
            }
        }
    }

    /**
     * Delete a downloaded referenced file from the local cache.
     *
     * @param    file   The file to flush.
     */
    public void flushReferencedFile(ReferencedFile file)
    {
        determineLocationOnDisk(file);
        // Only files this cache downloaded are deleted, so files outside the download table are
        // never touched.
        if (m_downloadedFiles.remove(file.file)!=null)
        {
            file.file.delete();
        }
    }

    public static URLConnection getIfModifiedSince(URL url, String modifiedDate)
        throws Exception
    {
        HttpURLConnection conn;
        conn = (HttpURLConnection)url.openConnection();
        conn.setDoInput(true);
        int responseCode;
        if (modifiedDate!=null)
        {
            // Without a date the request is unconditional and always returns the body.
            conn.setRequestProperty("If-Modified-Since", modifiedDate);
        }
        // Both headers ask intermediate caches for a fresh response so If-Modified-Since reaches
        // the server.
        conn.setRequestProperty("Pragma", "no-cache");
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.connect();
        responseCode = conn.getResponseCode();
        
        // Check for a valid response code
        if (responseCode==304)
        {
            return null;
        }
        // Any non-2xx status goes to the server error check; 304 was handled above.
        if (responseCode/100!=2)
        {
            AgoURLHelper.checkForServerError(
                url, conn, null, null, 24);
        }
        return conn;
    }
    
    /**
     * Perform any cleanup needed. E.g.: delete downloaded files.
     * 
     */
    public void doFinalCleanup()
    {
        // Delete all the files that were downloaded from Ambry.
        Enumeration e = m_downloadedFiles.keys();
        File file;
        String classesDir = getClassesDir();
        
        while (e.hasMoreElements())
        {
            file = (File)e.nextElement();
            String path = file.toString();
            // Downloaded class files inside the classes directory are kept, since they are part of
            // the compiled output; everything else downloaded is deleted.
            if (!(path.startsWith(classesDir) && path.endsWith(".class")))
            {
                file.delete();
            }
        }
        m_downloadedFiles.clear();
    }

    /**
     * Get the Cache Dir from the preferences.
     *
     * @return String containing the name
     */
    public static String getPrefsCacheDir()
    {
        String dir = getPreferences().getStringValue("TempDir");
        // An empty preference defaults to the root-level temp directory, e.g. "/temp/" on Unix.
        if (Misc.emptyString(dir))
        {
            // default is /temp
            dir = File.separatorChar+"temp"+File.separatorChar;
        }
        else
        {
            char ch = dir.charAt(dir.length()-1);
            // Either separator counts, so "c:/x/" is not given another one.
            if (ch!='/' && ch!=File.separatorChar)
            {
                dir += File.separatorChar;
            }
        }
        // The normalised value is written back so later readers see the trailing separator.
        getPreferences().setValue("TempDir", dir);
        return dir;
    }
    
    public static AgMetaData getPreferences()
    {
        // Makes sure the COMPILER preference set is loaded before it is read.
        Preferences.needsInitialization("COMPILER");
        AgMetaData prefs = Preferences.getPreferences("COMPILER");
        return prefs;
    }
    
    private static String getClassDir(boolean fromPrefs)
    {
        // The preference is read, and written back, even when the ini path replaces it.
        String dir = getPrefsCacheDir();
        if (!fromPrefs)
        {
            dir = AGC.getStringFromIni(
              "FormCompiler.ClassOutputPath",
               ".."+File.separatorChar+"Classes"+File.separatorChar);
        }
        return dir;
    }

    private static String getWebBaseDirectory(
        String host, 
        String app)
    {
        if (StringMisc.startsWithIgnoreCase(host, "http://"))
        {
            host = host.substring(7);
        }
        String dir =
            StringMisc.removeBadCharacters(host, "");
        dir = getClassDir(true)+dir+File.separatorChar+app+File.separatorChar;
        return dir;
    }

    static void uploadClassFile(File classFile, URL classFileURL)
            throws IOException, AgoException
    {
        FileInputStream is = new FileInputStream(classFile);
        
        String resourceClass = 
            AGC.getStringFromIni(
                "com.syrorio.srv.ambry.ResourceClass.Class");
        String contentType = 
            "text/x-java-class;resource-class="+
            resourceClass;
        try
        {
            AgoUpload.put(classFileURL, is, contentType);
        }
        catch (AgoHTTPStatusException e)
        {
            if (e.getStatus()==404)
            {
                // Create packages for this class.
                try
                {
                    PackageHelper.createPackagesForURL(classFileURL);
                    // A 404 is taken as missing packages: they are created and the upload retried
                    // once with a fresh stream over the class file.
                    is.close();
                    is = new FileInputStream(classFile);
                    AgoUpload.put(classFileURL, is, contentType);
                }
                catch (Exception es)
                {
                    if (es instanceof AgoException == false)
                    {
                        es = new AgoException(es, null);
                    }
                    throw (AgoException)es;
                }
            }
            else
            {
                throw e;
            }
        }
        finally
        {
            // The stream is closed on every path, including a failed retry.
            is.close();
        }
    }

    private void createCacheDirs()
    {
        // Creating the classes directory first would not create source; each directory is made on
        // its own, and existing ones are left as they are.
        File dir = new File(getSourceDir());
        dir.mkdirs();
        dir = new File(getClassesDir());
        dir.mkdirs();
        dir = new File(getTempDirectory());
        dir.mkdirs();
        dir = new File(getTempClassesDir());
        dir.mkdirs();
    }
    
    public long getModifiedDate(File file)
    {
        ModifiedDate modDate = (ModifiedDate)m_downloadedFiles.get(file);
        // Zero means this cache did not download the file.
        long time = 0;
        if (modDate!=null)
        {
            time = modDate.m_date;
        }
        return time;
    }
    
    private String getModifiedDateStr(File file)
    {
        ModifiedDate modDate = (ModifiedDate)m_downloadedFiles.get(file);
        String date = null;
        if (modDate!=null)
        {
            date = modDate.m_dateStr;
        }
        return date;
    }
    
    
    /**
     * Keeps the server's Last-Modified both as the header text, for conditional requests, and as
     * milliseconds.
     */
    private class ModifiedDate
    {
        public ModifiedDate(String dateStr, long date)
        {
            m_dateStr = dateStr;
            m_date = date;
        }
        public String m_dateStr;
        public long m_date;
    }
    
    /**
     * Read once when the class loads; changing the ini later has no effect on these paths.
     */
    private static final String CLASSES_PATH = 
        AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Classes");
    private static final String JARS_PATH = 
        AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Jars");
    
    private String m_dir;
    private String m_classesDir;
    private String m_sourceDir;
    private String m_tempClassesDir;
    private URL m_webbaseURL;
    /**
     * Maps each downloaded local File to its ModifiedDate; it drives conditional downloads,
     * flushing and final cleanup.
     */
    private Hashtable m_downloadedFiles = new Hashtable();
}
