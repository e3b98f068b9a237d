/*
 * Reads a stream into a list of strings: getList installs a custom tokenizer syntax, then reads
 * tokens until end of stream and appends each word or quoted segment to an array that grows as
 * needed. Commas are returned as separate tokens and skipped. getToken keeps the end-of-stream
 * state in m_eof, so once the end is seen it reports TT_EOF without reading further.
 */
package com.syrorio.rt.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;

/**
 * Parses a list of words and quoted strings from a stream.
 */
public class ListParser extends StreamTokenizer
  {
   private static final int ARRAY_INCREMENT = 16;

   private boolean m_eof;

   private String [] m_array;

   private int m_cnt = 0;

   public ListParser (InputStream i)
   {
      super (i);
      m_array = new String [ARRAY_INCREMENT];
   }

   private void growArray (int n)
      {
      String [] m_temp = new String [n];
      System.arraycopy (m_array, 0, m_temp, 0, m_array.length);
      m_array = m_temp;
   }

   private void addToArray (String s)
      {
      if (m_cnt >= m_array.length) {
         // Grows to 16 slots beyond the current count, e.g. storing the 17th entry turns the
         // 16-slot array into one of 32.
         growArray (m_cnt + ARRAY_INCREMENT);
       }
      m_array [m_cnt++] = s;
    }

    private void setStdParsing()
      {
      resetSyntax();
      whitespaceChars (0, ' ');
      wordChars (0x21, 0xff);
      // Since this call comes after whitespaceChars, tab is treated as a word character, so tabs
      // do not separate words.
      wordChars ('\t', '\t');
      quoteChar('"');       // handle quoted segments
      quoteChar('\'');

      // A comma comes back as its own token with ttype ',', which getList does not store, so "a,b"
      // yields "a" and "b".
      ordinaryChar(',');    // commas separate list entries
      eolIsSignificant (false);
   }

   /**
    * Returns the parsed entries; the array may contain unused trailing slots.
    */
   public String[] getList ()
      throws IOException
    {
      setStdParsing();

      while (!m_eof) {
         getToken();
         if (!m_eof && (ttype == TT_WORD || ttype == '\"' || ttype == '\'')) {
	    String ref = new String (sval);
	    addToArray (ref);
         }
       }
      return m_array;

   }

   private void getToken ()
      throws IOException
    {
      if (m_eof) {
         ttype =TT_EOF;
         return;
       }
      nextToken();
      if (ttype == TT_EOF) {
         m_eof = true;
       }
    }
  }
