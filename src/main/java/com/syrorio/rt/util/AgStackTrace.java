package com.syrorio.rt.util;

/**
 * Class to turn on native stack dumps on exceptions. 
**/
public class AgStackTrace
{
   private static boolean goNative = false;

   /**
    * The library is loaded once when the class is first used; a missing library only disables
    * tracing.
    */
   static
   {
       try
       {
           // MS VM requires different DLL than the usual JDK (JNI)
           // since it doesn't support JNI
           if (AGC.isMSVM)
               System.loadLibrary("agstacktrace_rni");
           else
               System.loadLibrary("agstacktrace_jni");
           goNative = true;
       }
       catch(UnsatisfiedLinkError ule)
       {
           // DLL needed for this method not found
           System.out.println("agstacktrace.dll not found; stack trace printing disabled");
       }
   }

   /**
   * Turn on native stack tracing if the native library was loaded
   */
   public static void init()
   {
       // initialize must not be called when the library failed to load, or it throws
       // UnsatisfiedLinkError.
       if (goNative)
           initialize();
   }

   /**
   * Native method that turns on stack tracing
   */
   public static native void initialize();
}
