package com.syrorio.shr.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.EmptyStackException;
import java.util.Stack;

/**
 * LineCommentReader is similar to the BufferedReader class except that it filters
 * out comments.
 * <code>
 * Within this file, there can be lines of the form:
 * line0 <comment chars><comment>
 * line1 <comment chars><comment>
 * @ otherFileName
 * -or-
 * line3
 * @another file name
 * <code/>
 * A line beginning with '@' names a file whose lines are read in its place.
 * Included files are closed when their end is reached.
 */
public class LineCommentReader
{
   /**
    * Constructor that specifies the reader to use.
    * @param reader the reader used to read the input stream.
    * @param commentStr If this string is found in a line, the rest of the line is discarded.
    */
   public LineCommentReader(Reader reader, String commentStr)
   {
      // The given reader becomes the bottom of the stack; include files are pushed above it.
      push(reader);
      m_commentStr = commentStr;
   }

   /**
    * Constructor that specifies the input file to open.
    * @param inputFile File which is used to read the input stream.
    * @param commentStr If this string is found in a line, the rest of the line is discarded.
    * @exception java.io.FileNotFoundException if the file can't be found
    */
   public LineCommentReader(File inputFile, String commentStr) throws FileNotFoundException
   {
      this(new FileReader(inputFile), commentStr);
   }

   /**
    * Closes all the readers pushed on the stack.
    */
   public void close() throws IOException
   {
      // Every reader is closed even if one fails; only the last failure is rethrown.
      IOException ex = null;

      while(!m_readers.empty()) {
         Reader reader = (Reader)m_readers.pop();
         try {
            reader.close();
         }
         catch(IOException e) {
            ex = e;
         }
      }

      if(ex != null)
         throw ex;
   }

   /**
    * @return the next non-empty line with comments removed and surrounding spaces trimmed,
    *         or null at the end of input
    */
   public String readLine() throws IOException, FileNotFoundException
   {
      String line;

      while((line = getLine()) != null)
      {
         // A null comment string turns off comment removal.
         if(m_commentStr != null)
         {
            // The first occurrence ends the line, whatever precedes it.
            int iPos = line.indexOf(m_commentStr);

            if(iPos >= 0)
            {
               // comment found, discard comment.
               line = line.substring(0, iPos);
            }
         }

         // trim any lead and trailing spaces.
         line = line.trim();
         // Blank and comment-only lines are skipped.
         if(line.length() <= 0)
            // check for an empty line and read the next if so.
            continue;

         // if the line begins with an '@', then open a file and read from that file.
         char ch = line.charAt(0);

         if(ch != '@')
            break;
         else
         {
            // FileReader resolves a relative include name against the working directory, not the
            // including file. A missing file throws FileNotFoundException.
            openIncludeFile(line.substring(1));
            continue;
         }
      }

      // Null only once every reader on the stack is exhausted.
      return line;
   }

   private void push(Reader reader)
   {
      if(!(reader instanceof BufferedReader))
         m_curReader = new BufferedReader(reader);
      else
         m_curReader = (BufferedReader)reader;

      // push this r/w on the stack.
      m_readers.push(m_curReader);
   }

   /**
    * The popped reader is closed here only when another remains. The bottom reader stays open
    * until close().
    */
   private Reader pop() throws EmptyStackException
   {
      Reader reader = null;

      reader = (Reader)m_readers.pop();
      if(m_readers.empty())
         m_curReader = null;
      else
         m_curReader = (BufferedReader)m_readers.peek();

      if(m_curReader != null)
      {
         try
         {
            reader.close();
         }
         catch(IOException e)
         {
            // ignore.
         }
      }

      return reader;
   }

   private String getLine() throws IOException
   {
      String line = null;

      // An exhausted include is popped and reading resumes in the file that named it.
      while(m_curReader != null &&
            (line = m_curReader.readLine()) == null)
         pop();
      return line;
   }

   private void openIncludeFile(String fileName) throws FileNotFoundException
   {
      // open the file and push it.
      push(new FileReader(fileName));
   }


   private Stack  m_readers = new Stack();
   private String m_commentStr;
   private BufferedReader m_curReader;
}
