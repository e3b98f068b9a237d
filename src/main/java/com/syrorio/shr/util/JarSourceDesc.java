package com.syrorio.shr.util;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StringMisc;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class encapsulates the parsing of a Jar source description file
 * (jsd), thus providing easy access to all [local, jar-file-name] pairs.
 * A JSD is a flat text file containing lines of local file bindings
 * to jar file names. A blank line is ignored.
 * Comments are ignored. A comment begins with '#' and contains all text up
 * to but not including a newline. A line beginning with '@' names a file
 * whose lines are read in its place.
 * The syntax of a descriptor file is thus:
 *   [ RootDir = <RootPath> ]
 *   <JSDEntry> [ \r\n|\n <JSDEntry> ]*
 *   <JSDEntry> ::=> (<LocalFileName>) <WhiteSpace> (<JarFileName>)
 *
 * Where the meanings are:<p>
 * RootDir: Describes the root path of relative <LocalFileName>s. It may only
 *   appear as the first line.
 * <WhiteSpace> - A contiguous run of the chars ' ' or '\t'.
 * <LocalFileName> - A contiguous number of characters uninterrupted by <WhiteSpace>.
 *   If the name contains <WhiteSpace> characters, then the entire file name must be delimited
 *   by the quote chars ''' or '"'. The name may be a wildcard expression using
 *   the chars "*!&|()".
 * <JarFileName> - same as <LocalFileName>
 *
 * */
public class JarSourceDesc implements ModifiedFileLister {

   /**
    * Constructor that specifies the file to use for parsing.
    * @param jsdFileName JSD file name to be processed.
    * @exception MalformedJSDLineException
    * @exception java.io.FileNotFoundException if the specified file is not found
    * @exception AgoSecurityException
    * @exception IOException
    */
   public JarSourceDesc(String jsdFileName)
      throws MalformedJSDLineException,
             FileNotFoundException, AgoSecurityException,
             AgoUnrecoverableSystemException, IOException
   {
      this(new File(jsdFileName));
   }

   /**
    * Default constructor. Used when programatically constructing a jsd.
    */
   public JarSourceDesc()
   {
   }

   /**
    * Constructor that specifies the File to open.
    * @param jsdFile File to be processed.
    * @exception MalformedJSDLineException
    * @exception java.io.FileNotFoundException if the specified file is not found
    * @exception AgoSecurityException
    * @exception IOException
    */
   public JarSourceDesc(File jsdFile)
      throws MalformedJSDLineException,
             FileNotFoundException, AgoSecurityException,
             AgoUnrecoverableSystemException, IOException
   {
     this(AGC.buildUrlFromFile(jsdFile));
   }


   /**
    * Constructor that specifies the URL representing the JSD.
    * @param jsdURL   URL to be processed.
    * @exception MalformedJSDLineException
    * @exception java.io.FileNotFoundException if the specified file is not found
    * @exception AgoSecurityException
    * @exception IOException
    */
   public JarSourceDesc(URL jsdURL)
      throws MalformedJSDLineException,
             FileNotFoundException, AgoSecurityException,
             AgoUnrecoverableSystemException, IOException
   {
     // Remembered for getJSDUrl; it stays null when the default constructor is used.
     m_jsdURL = jsdURL;
     // '#' cuts every line at its first occurrence before quotes are parsed, so a quoted name
     // cannot contain '#'.
     LineCommentReader reader = new LineCommentReader(
         new InputStreamReader(AgoURLHelper.openStream(m_jsdURL)), "#");

     // Entries are added in file order. A malformed line stops parsing with an exception, and the
     // entries added before it are kept.
     processFile(reader);
     reader.close();
   }

   /**
    * Set the root directory.
    * @param rootDir root directory
    */
   public void setRootDir(String rootDir)
   {
      // The raw text is kept for the written header, and the localized File resolves relative
      // local names. Entries added earlier keep the root they were resolved against.
      m_rootDir = rootDir;
      m_defaultRoot = new File(PathHelper.localizePath(rootDir));
   }

   /**
    * Returns the root directory.
    * @return root directory (as it appeared in the JSD)
    */
   public String getRootDir()
   {
      return m_rootDir;
   }

   /**
    * Returns the url for this JSD.
    */
   public URL getJSDUrl() {
      return m_jsdURL;
   }

   /**
    * Returns the url for this JSD's root directory
    */
   public URL getRootUrl() throws java.net.MalformedURLException{
      // Without a RootDir this is the URL of the current directory ".".
      return AGC.buildUrlFromFile(m_defaultRoot);
   }

   /**
    * Returns the URL for the request resource.
    *
    * @param resourceName name of resource to locate
    *
    * @return resource URL for resource name
    */
   public URL getFileUrl(String resourceName)
   {
      // Keys carry no leading '/', because add strips it. An unknown name yields null.
      URL url = (URL)m_map.get(resourceName);
      return url;
   }

   /**
    * Returns a list of all URLs in the JSD.
    * The elements returned by iterating over this list are of type <code>URL</code>.
    *
    * @return array of resource URLs <code>ArrayList.class</code>
    */
   public ArrayList getFileUrls()
   {
      // TreeMap values come in ascending key order, so index i here pairs with index i of
      // getResourceNames.
      ArrayList list = new ArrayList(m_map.values());

      return list;
   }

   /**
    * Returns a list of all resource names in the JSD.
    * The elements returned by iterating over this list are of type <code>String</code>.
    *
    * @return the resource names.
    */
   public ArrayList getResourceNames()
   {
      // Keys are sorted; see getFileUrls for the index pairing.
      ArrayList list = new ArrayList(m_map.keySet());

      return list;
   }

   /**
    * Returns a list of modified URLs.
    * The elements returned by iterating over this list are of type <code>URL</code>.
    *
    * @param time ignore all files with lastModified <= time; 0 returns all files
    * @return all modified files
    * @exception IOException
    * @exception AgoSecurityException
    * @exception AgoUnrecoverableSystemException
    */
   public ArrayList getModifiedFileUrls(long time)
                              throws IOException, AgoSecurityException,
                                     AgoUnrecoverableSystemException
   {
      // scan through all files; keep those with lastModified > time.
      List list = getFileUrls();
      ArrayList result = new ArrayList();
      int size = list.size();

      for(int i = 0; i < size; ++i) {
         URL url = (URL)list.get(i);
         // A time of 0 returns every file without asking for its modification time. Otherwise only
         // strictly newer files count.
         if(time == 0 || AgoURLHelper.getLastModified(url) > time)
            result.add(url);         // File is newer.
      }
      return result;
   }

   /**
    * Add an entry to the JSD.
    *
    * @param local relative, absolute path or wildcard expression
    * @param resource resource name
    */
   public void add(String local, String resource)
      throws MalformedURLException, IOException
   {
      // skip leading '/' on resource name.
      if(resource.charAt(0) == '/')
         resource = resource.substring(1);

      JarSourceDescEntry entry;

      // The entry is kept even for a wildcard, so write reproduces the expression rather than its
      // expanded file list.
      entry = new JarSourceDescEntry(local, resource);
      m_files.add(entry);
      // Each match is keyed by the resource name followed directly by its path relative to the
      // prefix directory. No separator is added here.
      if(entry.m_files != null) {      // wildcard expression
         int size = entry.m_files.size();

         String localRoot = entry.m_file.toString();

         for(int i = 0; i < size; ++i) {
            File file = (File)entry.m_files.get(i);
            String ext = AgoURLHelper.getRelativePath(file.toString(), localRoot);
            // An existing key is replaced, so the last entry naming a resource wins while m_files
            // keeps both.
            m_map.put(resource + PathHelper.toResourcePath(ext), AGC.buildUrlFromFile(file));
         }
      }
      else
         m_map.put(resource, AGC.buildUrlFromFile(entry.m_file));
   }

   /**
    * Write out all JSD entries to a file.
    *
    * @param file file to write JSD entries to
    * @exception IOException
    * @exception java.io.FileNotFoundException
    */
   public void write(File file)  throws FileNotFoundException, IOException
   {
      // FileWriter truncates an existing file and uses the platform default encoding.
      BufferedWriter writer = new BufferedWriter(new FileWriter(file));

      try
      {
         // The header puts the RootDir line first, the only place processFile accepts it, so the
         // written file reads back with the same root.
         writeHeader(writer, file.getName());
         writeFileList(writer);
      }
      finally
      {
         writer.close();
      }
   }

   // class used internally for each JSD entry. Each entry in the JSD is represented
   // by this internal class.
   private class JarSourceDescEntry
   {
      /**
       * Resolves the local name against the root current at construction. Changing the root later
       * does not move this entry.
       */
      JarSourceDescEntry(String local, String resource)
        throws MalformedURLException, IOException
      {
         m_name = local;
         m_localizedName = PathHelper.localizePath(m_name);
         m_resourceName = resource;
         m_file = new File(m_localizedName);

         // A leading separator counts as absolute even where File.isAbsolute says otherwise, such
         // as a driveless Windows path.
         if(!m_localizedName.startsWith(File.separator) && !m_file.isAbsolute())
            m_file = new File(m_defaultRoot, m_localizedName);

         // handle wildcards.
         String localFile = m_file.toString();
         // The scan covers the resolved path, root included, so any of these characters in the
         // root directory also makes this a wildcard entry.
         int idx = StringMisc.containsAnyChar(localFile, "*!&|()");
         if(idx >= 0)
         {  // wildcard expression found, get the longest matching path.
            // This finds the last separator before the first wildcard char. Example: in
            // "/dir1/dir2/a*" the '*' is at 12 and the '/' at 10, giving prefix "/dir1/dir2".
            int idx2 = localFile.lastIndexOf(File.separatorChar, idx);

            String prefix;            // get the longest common prefix.
            // A separator at 0 means the wildcard is in the first component of an absolute path,
            // so the prefix is the file system root.
            if(idx2 == 0)
               prefix = File.separator;
            else if(idx2 > 0)
            {  // Expression like: /dir1/dir2/a*
               prefix = localFile.substring(0, idx2);
            }
            else
            { // Expression like: a* => "."
               prefix = ".";
            }

            // m_files is non-null only for wildcard entries. m_file then becomes the prefix
            // directory that add uses to build relative keys.
            m_files = FileUtil.getFiles(m_file.toString());
            m_file = new File(prefix);
         }
      }

      String m_name;
      String m_localizedName;
      String m_resourceName;
      File   m_file;
      ArrayList m_files;
   }

   /**
    * RootDir is honoured only on the first non-blank, non-comment line, in any letter case, and
    * only as exactly three tokens. "RootDir=x" also qualifies, since '=' is its own token. Empty
    * input adds nothing and raises no error.
    */
   private void processFile(LineCommentReader reader) throws MalformedJSDLineException, FileNotFoundException,
                                                IOException
   {
      ArrayList tokenList = new ArrayList();
      String line = reader.readLine();
      if(line == null)
         return;

      parseLine(line, tokenList);
      if(tokenList.size() == 3 && ((String)tokenList.get(1)).equals("=")
         && ((String)tokenList.get(0)).equalsIgnoreCase("rootdir")
      )
      {
         setRootDir((String)tokenList.get(2));
         line = reader.readLine();
         if(line == null)
            return;
         // parseLine clears tokenList first, so the same list is reused.
         parseLine(line, tokenList);
      }

      // Every line after an optional RootDir must be an entry.
      processLine(line, tokenList);
      while((line = reader.readLine()) != null)
      {
         parseLine(line, tokenList);
         processLine(line, tokenList);
      }
   }

   /**
    * Splits on spaces and tabs. '=' always stands alone, and a quoted token is stored without its
    * quotes.
    */
   private static void parseLine(String line, ArrayList tokenList) throws MalformedJSDLineException
   {
      int idx = 0;
      int idx2;
      int lineSize = line.length();

      tokenList.clear();
      // The loop also ends when skipWhite returns a negative index.
      while(idx < lineSize
            && (idx = StringMisc.skipWhite(line, idx)) >= 0
           )
      {
         char ch = line.charAt(idx);

         // quoted tokens start after the opening quote
         if(ch == '\'')
         {
            idx++;
            idx2 = line.indexOf('\'', idx+1);
         }
         else if(ch == '"')
         {
            idx++;
            idx2 = line.indexOf('"', idx+1);
         }
         else if(ch == '=')
            idx2 = idx+1;
         else
            idx2 = StringMisc.findAnyChar(line, " \t=", idx+1);

         // With no delimiter or closing quote, the token runs to the end of the line.
         if(idx2 < 0)
            idx2 = lineSize;

         tokenList.add(line.substring(idx, idx2));

         // adjust pointer
         if(ch == '\'' || ch == '"')
            idx = idx2+1;
         else
            idx = idx2;
      }
   }

   private void processLine(String line, List tokenList) throws MalformedJSDLineException,
                                                java.net.MalformedURLException, IOException
   {
      // an entry line holds exactly two tokens.
      int size = tokenList.size();

      // An entry needs exactly two tokens, local then resource; the exception message is the whole
      // line.
      if(size != 2)
         throw new MalformedJSDLineException(line);

      add((String)tokenList.get(0), (String)tokenList.get(1));
   }

   private void writeHeader(Writer writer, String name) throws IOException {
      // The order must match placeholders {0} to {3} in m_header. An unset root is written as ".",
      // the same as the default.
      Object[] headerParams = {
         m_version,
         name,
         new Date(System.currentTimeMillis()),
         m_rootDir == null ? "." : m_rootDir
      };

      String header = MessageFormat.format(m_header, headerParams);

      writer.write(header, 0, header.length());
   }

   /**
    * Writes out all "local file" mappings to the file in "jar file" format.
    *
    * @param writer writer used to write out the file.
    *
    */
   private void writeFileList(Writer writer) throws IOException
   {
      JarSourceDescEntry entry;

      // Writes entries in the order added, with their original local expressions, not the expanded
      // wildcard matches.
      for(int idx = 0, size = m_files.size(); idx < size; ++idx)
      {
         entry = (JarSourceDescEntry)m_files.get(idx);
         writeName(entry.m_name, writer);
         writer.write(' ');
         writeName(entry.m_resourceName, writer);
         writer.write('\n');
      }
   }

   private void writeName(String str, Writer writer) throws IOException
   {
      // A name holding a space, tab, CR, LF or either quote is quoted. If the first such char is
      // '"' it is wrapped in single quotes, otherwise in double quotes.
      int iOffset = StringMisc.findAnyChar(str, " \t\r\n'\"", 0);
      int iSize = str.length();

      // quote the str
      if(iOffset >= 0)
      {
         if(str.charAt(iOffset) == '"')
         {
            writer.write('\'');
            writer.write(str, 0, iSize);
            writer.write('\'');
         }
         else
         {
            writer.write('"');
            writer.write(str, 0, iSize);
            writer.write('"');
         }
      }
      else
         writer.write(str, 0, iSize);
   }


   /**
    * Used for relative local names until a RootDir is set.
    */
   private File   m_defaultRoot = new File(".");
   private String m_rootDir;            // root directory as it appeared in the JSD.
   /**
    * JarSourceDescEntry objects in the order added; write relies on this order.
    */
   private ArrayList m_files = new ArrayList();
   private Map    m_map = new TreeMap();   // <resource path, URL representing the resource>
   private URL    m_jsdURL;               // URL that represents where the JSD is stored.

   /**
    * This is a MessageFormat pattern: a literal apostrophe here must be doubled, and the
    * placeholders must stay in step with writeHeader.
    */
   private final static String m_header =
      "# SilverStream generated Jar Descriptor File version {0}\n" +
      "# File name: {1}\n" +
      "# Generated: {2,date} {2,time}\n" +
      "#\n" +
      "# RootDir is the local file system root path for all relative files\n" +
      "# below.\n" +
      "RootDir = {3}\n\n" +
      "# Local_file_name Jar_file_name\n";

   /**
    * Written as {0} in the header.
    */
   private final static String m_version = "1.0";

    /**
     * Interactive check that lists the entries, then reports files modified within a number of
     * minutes until "done" is entered.
     */
    public static void main(String[] args)
    {
        if(args.length != 1)
        {
            System.out.println(
                "Usage: java com.syrorio.des.impl.desutil.JarSourceDesc jsdFile");
            System.exit(1);
        }

        try
        {

            DataInputStream stdin = new DataInputStream(System.in);
            JarSourceDesc jsd = new JarSourceDesc(new File(args[0]));
            ModifiedFileLister modifiedFileLister = jsd;

            List files = jsd.getFileUrls();
            List resources = jsd.getResourceNames();

            // Relies on both lists being in the same key order.
            for(int i = 0; i < files.size(); ++i)
              System.out.println("\t" + files.get(i) + "\t" + resources.get(i));

            while(true)
            {
                System.out.print("Enter number of minutes ago to test for modified files: ");

                String s = stdin.readLine();

                if(s.equals("done"))
                   break;

                // Any other non-numeric input throws and ends the program through the catch below.
                long min = Long.parseLong(s);

                // 0 is passed through unchanged so all files are listed. Example: 5 becomes now
                // minus 300000 ms.
                if(min != 0) {
                   // convert minutes ago into an absolute time in milliseconds
                   min = System.currentTimeMillis() - (min * 60 * 1000);
                }

                List modified = modifiedFileLister.getModifiedFileUrls(min);

                System.out.println("Modified files:");
                for(int i = 0; i < modified.size(); ++i)
                   System.out.println("\t" + modified.get(i));
            }

            System.out.print("Enter file name to write descriptor to: ");
            String fileName = stdin.readLine();
            // "done" skips writing.
            if(!fileName.equals("done"))
            {
               jsd.write(new File(fileName));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
