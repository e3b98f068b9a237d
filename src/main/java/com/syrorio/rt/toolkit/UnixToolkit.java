package com.syrorio.rt.toolkit;

/**
 * This class contains the specifics for the Unix platform.
 * The toolkit should be used to provide functionality that some
 * libraries assume toolkits to have.  Some of these functions are:
 * getting the registry, opening the registry and accessing
 * environment variables.
 * 
 */

class UnixToolkit extends AgToolkit
{
  
    /**
     * Implemented so the subclass can return the proper root key
     * for the registry class used.
     * @param keyNum The number of the registry key. AgiRegKeyTypes 
     */
    public AgiRegKey getRootKey(int keyNum) {
        return AgRegMeta.getRootKey(keyNum);
    }
         
    public AgiRegKey openRegKey(String subKey, int rootKey, int accessmode)
            throws java.lang.Exception {
     return AgRegMeta.openRegKey(subKey, rootKey, accessmode);
    }
         
    /**
     * Implemented so the subclass can return the proper registry class
     */
    public AgiRegKey openRegKey(AgiRegKey regKey, String subkeyname,
            int accessmode) {
        return new AgRegMeta( (AgRegMeta)regKey, subkeyname, accessmode);
    }

    public boolean getEnvironmentVariable(String name,
    StringBuffer buffer, int size){
        checkNativeCall();
        byte str[] = natGetEnvironmentVariable(name, size);
        // A null array means the variable was not found, and buffer is left unchanged. The bytes
        // are decoded with the platform default charset.
        if( str != null)  { 
          buffer.replace(0, buffer.length(), new String(str));
        }
        return str != null; 
    }

    public void setEnvironmentVariable(String name, String value){
        // if null returns without setting name
        checkNativeCall();
        // A null name does nothing at all. A null value still sends "name=", handing the native
        // call an empty value.
        if(name != null) {
  
            // The native call takes a single "name=value" string. For example, name "HOME" and
            // value "/u" become "HOME=/u".
            name += "=";
            if(value != null) {
              name += value; 
            }
            natSetEnvironmentVariable(name);
        }
    }

    static native byte[] natGetEnvironmentVariable(String name, int size);
  
    static native void natSetEnvironmentVariable(String name); 

    // set once the native library has been loaded
    private static boolean bhaveNative = false;

    /**
     * This is a helper that verifies that native calls are activated
     * on the system (by loading the native lib if it has not already 
     * been loaded).  If it can not, then it throws a runtime error
    */
    static void checkNativeCall() throws RuntimeException {
        // Loads the native library once, on first use. The flag is not synchronized, so concurrent
        // first calls may each attempt the load.
        if(!bhaveNative)  {
            try {
                System.loadLibrary("agcrypto_jni");
            } catch(Throwable t) { 
                // Any load failure, including UnsatisfiedLinkError, is rethrown as an unchecked
                // exception. Because getToolkitName returns null, the message starts with "null".
                throw new RuntimeException(getToolkitName() 
                  + " native call error: " + t);
            }
            bhaveNative = true;
        }
    }
    
    public static String getToolkitName()
    {
       return null;
    }

}
