package com.syrorio.rt.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

class FileClassLoader extends java.lang.ClassLoader {

  /**
   * Lazily created shared instance; the check-then-create is not synchronized.
   */
  private static FileClassLoader m_loader = null;

  public static FileClassLoader getLoader () {
    if (null == m_loader) {
      m_loader = new FileClassLoader();
    }
    return m_loader;
  }

  /*
   * Builds a Java Class object from the byte code in the named
   * file.
   */
  public Class loadClass (File filename) throws ClassNotFoundException {
    try {
      InputStream cinfo = new FileInputStream (filename);
      // The cast to int limits files to 2 GB.
      int size = (int) filename.length ();
      byte[] bytes = new byte [size];

      /*
       * Ask the FileInputStream for the class file's byte
       * contents so that we can derive a Java Class out of 
       * them.
       */
      int nread = cinfo.read (bytes);

      // Not reached if read throws, so the stream stays open on that path.
      cinfo.close ();

      Assert.isTrue (nread == size, "ClassLoader requested " + size + " bytes, but only got " +
		     nread + ".");

      Class rval = defineClass (bytes, 0, size);
      resolveClass (rval);
      return rval;
    } catch (Exception e) {
      AGC.printStackTrace (e);
      throw new ClassNotFoundException ();
    }
  }


  /**
   * Returns the class with the given name from the system class loader.
   */
  public Class loadClass (String className, boolean resolveIt)
    throws ClassNotFoundException {
    // Name lookups always go to the system loader, never to files.
    return findSystemClass (className);
  }
}
