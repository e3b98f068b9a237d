/*
 * Serializable record of a referenced file identified by a type code, a web base URL and an id.
 */
package com.syrorio.shr.util;

import com.syrorio.rt.util.Misc;

import java.io.File;
import java.io.Serializable;
import java.net.URL;

public class ReferencedFile implements Serializable
{
   public static final int CLASS_FILE = 1;
   public static final int JAR_FILE = 2;
   public static final int BEANS_FILE = 3;
   public static final int LOCAL_JAR_FILE = 4;

   public File file;

   public int type;
   public URL webbase;
   public String id;

   public ReferencedFile(int type, URL webbase, String id)
   {
      this.type = type;
      this.webbase = webbase;
      this.id = id;
   }

   public boolean equals(Object other)
   {
      if(!(other instanceof ReferencedFile))
	 return false;

      ReferencedFile rf = (ReferencedFile) other;
      // Equality uses type, webbase and id only; the file field is ignored.
      return(type == rf.type &&
	     Misc.equals(webbase, rf.webbase) &&
	     Misc.equals(id, rf.id));
   }

}
