/*
 * Wraps a native helper library and a Java crypto toolkit behind static utility calls and one
 * instance-held RSA key pair. A static initializer runs once, before any call, and sets two flags
 * that every native-backed method checks: g_nocrypto (crypto switched off) and g_dllloaded
 * (library present). Most wrappers fall back to false, 0, 1 or null when those flags rule the
 * native call out. The registry helpers seal byte arrays with a fresh AES-128-CBC key and IV and
 * unseal them again. Instance methods generate an RSA key pair and hand out its encoded forms.
 */
package com.syrorio.shr.util;

import com.phaos.crypto.AlgID;
import com.phaos.crypto.AlgorithmIdentifierException;
import com.phaos.crypto.Arcfour;
import com.phaos.crypto.CBCAlgorithmIdentifier;
import com.phaos.crypto.Cipher;
import com.phaos.crypto.CipherException;
import com.phaos.crypto.DSARandomBitsSource;
import com.phaos.crypto.InvalidKeyException;
import com.phaos.crypto.KeyPair;
import com.phaos.crypto.MD5;
import com.phaos.crypto.Padding;
import com.phaos.crypto.PrivateKeyPKCS8;
import com.phaos.crypto.RSAKeyPairGenerator;
import com.phaos.crypto.RSAPrivateKey;
import com.phaos.crypto.RandomBitsSource;
import com.phaos.crypto.SHA;
import com.phaos.crypto.SpinnerEntropySource;
import com.phaos.crypto.SymmetricKey;
import com.phaos.crypto.SymmetricKeyGenerator;
import com.phaos.utils.Utils;
import com.syrorio.rt.toolkit.AgToolkit;
import com.syrorio.rt.toolkit.AgiRegKey;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.UUID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AgCrypto
{
	static final public int  flgRSAMD2 = 2;
	static final public int	 flgRSAMD5 = 5;

	/**
	 * Set by licInstVerify. It holds the message of the last non-AgCryptoException failure and is
	 * null after a success or a missing library.
	 */
	static public String 	g_licerror = null;
	
	/**
	 * Both flags are written only by the static initializer, so their values are fixed once the
	 * class has loaded.
	 */
	static boolean g_dllloaded = false;
	static boolean g_nocrypto  = false;

	/**
	 * Shared random source used by RegEncrypt. It stays null when the AGNOCRYPTO property disables
	 * crypto, which is why RegEncrypt returns before touching it in that case.
	 */
	private static RandomBitsSource g_rbs = null;
	/**
	 * Keeps the default of 16 unless the startup probe below reads the real AES block size.
	 */
	private static int g_ivSize = 16;

	/**
	 * Per-instance RSA key pair. It is null until generateKeys runs, and each accessor checks for
	 * that.
	 */
	private KeyPair keypair;


	static public boolean isDllLoaded()
	{
		return g_dllloaded;
	}


	private static native boolean natIsCryptoAvailable();	
	
	static	
	{
		// Only the presence of the system property matters; any value, even an empty one, disables
		// crypto and skips library loading entirely.
		if (null != System.getProperty("AGNOCRYPTO"))
		{
			g_nocrypto = true;
			System.out.println("\n*** Warning: Running with Crypto disabled.\n");
		}
		else
		{
			String dllname = null;
			try
			{
				// The library name depends on which VM flag AGC reports.
				dllname =	AGC.isMSVM    ? "agcrypto_rni" : 
							"agcrypto_jni";
				
				System.loadLibrary(dllname);
				g_dllloaded = true;
				
				// The library loaded, but it can still report that crypto is unavailable. That
				// also sets g_nocrypto.
				if (!natIsCryptoAvailable())
				{
					g_nocrypto = true;
					System.out.println("\n*** Warning: Running with Crypto disabled.\n");
				}
			}
			catch (UnsatisfiedLinkError e)
			{
				// g_dllloaded stays false here, so checkNativeCall will throw on later
				// native-backed calls while crypto remains enabled.
				System.out.println("\n*** Warning: " +
								   dllname + " not found.\n");
			}

			// Init ciphering facilities
			g_rbs = new DSARandomBitsSource();
			g_rbs.seed(new SpinnerEntropySource());

			// Builds a throwaway AES-128-CBC cipher only to learn its block size for IV
			// allocation. On failure g_ivSize keeps 16.
			try
			{ 
				SymmetricKey skey = SymmetricKeyGenerator.getInstance(AlgID.aes128_CBC).generateKey(g_rbs);
				Cipher cipher  = Cipher.getInstance(AlgID.aes128_CBC,skey,Padding.PKCS5);
				g_ivSize = cipher.getBlockSize();
			}
			catch (Exception e)
			{
				System.out.println("\n*** Warning: Cipher initialization fails.\n");
			}
		}
	}

	static void checkNativeCall() throws AgCryptoException
	{
		// Throws only when crypto is enabled but the library failed to load. With g_nocrypto set
		// it returns normally.
		if ((!g_nocrypto) && (!g_dllloaded))
		    throw new AgCryptoException("Native initialization failure");
	}

	static public boolean unixSetUser(String username)
	{
		boolean retval = true;
		
		// On non-UNIX systems nothing is done and true is returned. On UNIX, any Throwable,
		// including link errors, gives false.
		if (AGC.isOS_AnyUNIX)
		{
			try
			{
				checkNativeCall();	// will throw exception if not available
				natUnixSetUser(username);				
			}
			catch (Throwable ex)
			{
				retval = false;
				System.out.println("Warning: " + ex);
			}
		}
        
        return retval;
	}

	private static native void natUnixSetUser(String username);
	
	
	static public byte[] checkSum(byte[] source) throws AgCryptoException
	{
		checkNativeCall();  // will throw exception if not available
		return natCheckSum(source);
	}
	
	private static native byte[] natCheckSum(byte []source);
	
	static public int getCPUcount()
	{
		try
        {
			checkNativeCall();
            return natCPUcount();
        }
        catch (Throwable ex)
        {
            System.out.println("Warning: unable to get system information");
            // Any failure, including a missing library, reports a single CPU.
            return 1;
        }     
	}
	
	private static native int natCPUcount();

	static public boolean licInstVerify(int type, int nuser, String serial)
	{
		try
		{
			// Cleared first so a stale message from an earlier call never survives a new attempt.
			g_licerror = null;
			checkNativeCall();	// will throw exception if not available
			return natLicInstVerify(type,nuser,serial);			
		}
		catch (AgCryptoException ex)
		{
			/* Nothing */
		}
		catch (Throwable ex)
		{
			g_licerror = ex.getMessage();
		}
		return false;
	}
	
	private static native boolean natLicInstVerify(int type, int nuser, String serial);

	
	/**
	 * Returns null on any exception, including a key or value that cannot be opened or read.
	 */
	protected static byte[] regGetBinaryValue(String subkey, String valuename) 
	{
		byte [] retdata = null;
		try
		{
			AgiRegKey hKey = 
				AgToolkit.getToolkit().openRegKey(subkey, 2, 1);
			retdata = hKey.getBinaryValue(valuename);
			hKey.close();
		}
		catch (Exception ex)
		{
			/* Nothing */
		}
		return retdata;
	}

	/** Set a binary value in the registry
	 * 
	 * @param subkey  - Fully qualified key to save to
	 * @param valuename - Name of value within the key
	 * @param valuevalue - Binary value to save
	 */
	public static boolean regSetBinaryValue(
		String subkey, 
		String valuename, 
		byte[] valuevalue) 
	{
		// Reports success only if open, write and close all complete without an exception.
		boolean res = false;
		try
		{	
			AgiRegKey hKey = AgToolkit.getToolkit().openRegKey(subkey, 2, 2);
			hKey.setValue(valuename, valuevalue);
			hKey.close();
			res = true;
		}
		catch (Exception ex)
		{
			/* Nothing */
		}
		return res;
	}

	
	/**
	 * The same pattern serves the next three queries: a disabled or missing crypto layer gives
	 * false, 0 or null instead of an exception.
	 */
	public static boolean isDomestic()
	{
		if ( g_nocrypto ) return false;	// No, we cannot be domestic

		try	
		{
			checkNativeCall();	// will throw exception if not available
			return natIsDomestic(); 
		}
		catch (AgCryptoException ex)
		{
			return false;  // Nocrypto means we can't be domestic!
		}
	}

	private static native boolean natIsDomestic();
		

	public static int maxRSAKeySize()
	{
		if ( g_nocrypto ) return 0;	// no RSA available

		try	
		{
			checkNativeCall();	// will throw exception if not available
			return natMaxRSAKeySize(); 
		}
		catch (AgCryptoException ex)
		{
			return 0;
		}
	}

	private static native int natMaxRSAKeySize();	



	public static int maxRC4KeySize()
	{
		if ( g_nocrypto ) return 0;	// no RC4 available

		try	
		{
			checkNativeCall();	// will throw exception if not available
			return natMaxRC4KeySize(); 
		}
		catch (AgCryptoException ex)
		{
			return 0;
		}
	}

	private static native int natMaxRC4KeySize();	

	
	


	public static short[] getServerCS(short[] desSuites)
	{
		if ( g_nocrypto ) return null; // Can't find any

		try	
		{
			checkNativeCall();	// will throw exception if not available
			return natGetServerCS(desSuites); 
		}
		catch (AgCryptoException ex)
		{
			return null;
		}
	}

	private static native short[] natGetServerCS(short[] desSuites);	

	
	
	///// - Common error handler

	private static void funcNotAvailable(String func)
	{
		// Prints the name of the unavailable function, dumps the current stack and ends the whole
		// process with status 1.
		System.out.println("==========[ AGCRYPTO ]==========");
		System.out.println("AgCrypto." + func +
						   "() Not avaliable");
		System.out.println("================================");
		Thread.dumpStack();
		System.exit(1);
	}



	///// Persistent public key crypto API 


	public void generateKeys(byte[] randombits, int size) throws AgCryptoException
	{
		// The generator is seeded only from the caller's bytes, not from the shared g_rbs. Each
		// call replaces any earlier key pair.
		RSAKeyPairGenerator gen = new RSAKeyPairGenerator();
		DSARandomBitsSource rbs = new DSARandomBitsSource(false);
		rbs.seed( randombits );
		gen.initialize(size, rbs);
		keypair = gen.generateKeyPair();
	}

	/**
	 * Requires generateKeys first. The private key is wrapped in PKCS#8 form under the password,
	 * and every failure becomes an AgCryptoException.
	 */
	public byte[] getEncPrivateKey(String password) throws AgCryptoException
	{
		if (keypair == null)
			throw new AgCryptoException("Private Key has not been generated");

		try
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			PrivateKeyPKCS8 pkcs8;
			
				 pkcs8 = new PrivateKeyPKCS8(keypair.getPrivate(), password);
				 
			pkcs8.output(os);
			return os.toByteArray();
		}
		catch (IOException e)
		{
			throw new AgCryptoException("Private Key has not been generated");
		}
		catch (Exception ex) 
		{
			throw new AgCryptoException("Private Key cannot be output");
		}
	}

	public byte[] getPublicKey()
	{
		if (keypair == null) return null;
		return keypair.getPublic().getEncoded();
	}


	public byte[] getPrivateKey()
	{
		if (keypair == null) return null;
		return keypair.getPrivate().getEncoded();
	}

	public RSAPrivateKey getPrivateKeyKey()
	{
		if (keypair == null) return null;
		return (RSAPrivateKey)keypair.getPrivate();
	}


    ///// Routines to encrypt strings for Windows Registry storage

    private static native byte[] natGetRegEncryptKey(byte[] data, byte[] key);
    private static native byte[] natGetRegEncrypt(byte[] data, byte[] key);
    
    private static byte[] uukey()
    {
		// Parses the string form of a freshly generated UUID as hex to get key bytes.
		return Utils.fromHexString(UUID.generate().toString());
    }


	/*  Decodes data in the RC4 registry format. */
	public static byte[] RegDecryptRC4(byte[] data) throws AgCryptoException
	{
		// With crypto disabled the input comes back unchanged. The native helpers split the stored
		// blob into RC4 key, ciphertext and the count of bytes to decrypt.
		if (g_nocrypto) return data;
		if (data == null) return data;

		byte[] key = natGetRegDecryptA(data);
		byte[] ciphertext = natGetRegDecryptB(data);
		int length = natGetRegDecryptN(data);
		       		
		Arcfour arcfour = new Arcfour();
		try
		{
			arcfour.initialize(new SymmetricKey(key));
			byte[] retval = arcfour.decrypt(ciphertext, 0, length, false);
			return retval;
		}
		catch (InvalidKeyException ex)
		{
			throw new AgCryptoException("AgCrypto.RegDecrypt - " + ex);
		}
		catch (CipherException ex)
		{
			throw new AgCryptoException("AgCrypto.RegDecrypt - " + ex);
		}
	}


	/**
	 * With crypto disabled the plaintext comes back unchanged. Otherwise every call uses a new
	 * random key and IV, so the same input gives different output each time.
	 */
	public static byte[] RegEncrypt(byte[] data) throws AgCryptoException
	{
		if (g_nocrypto) return data;
		if (data == null) return null;
		    
		SymmetricKey skey  = SymmetricKeyGenerator.getInstance(AlgID.aes128_CBC).generateKey(g_rbs);
		// Marked exportable because its raw bytes are read below and stored alongside the
		// ciphertext.
		skey.setAllowExport(true);
		
		Cipher cipher = null;
		byte[] iv = null;   
		byte[] stxt = null;   
		try
		{
			iv  = new byte[g_ivSize];
			g_rbs.randomBytes(iv);
			CBCAlgorithmIdentifier cbcAlgID = new CBCAlgorithmIdentifier(AlgID.aes128_CBC,iv);
			cipher  = Cipher.getInstance(cbcAlgID,skey,Padding.PKCS5);
			stxt    = cipher.encrypt(data,true);
		}
		catch (AlgorithmIdentifierException ex)
		{
			throw new AgCryptoException("AgCrypto.RegEncrypt - " + ex);
		}
		catch (InvalidKeyException ex)
		{
			throw new AgCryptoException("AgCrypto.RegEncrypt - " + ex);
		}
		catch (CipherException ex)
		{
			throw new AgCryptoException("AgCrypto.RegEncrypt - " + ex);
		}
		
		byte[] key = skey.getBytes();
		if ( (null == key) || (null == iv) || (null == stxt) )
		    throw new AgCryptoException("AgCrypto.regEncrypt - Internal error. Encryption could not be done."); 

		// Layout: key length, iv length, key, iv, ciphertext
		byte[] rslt = new byte[2 + key.length + iv.length + stxt.length];
		int pointer = 0;
		rslt[pointer++] = (byte)key.length;
		rslt[pointer++] = (byte)iv.length;
		System.arraycopy(key,  0,rslt,pointer,key.length);
		pointer += key.length;
		System.arraycopy(iv, 0,rslt,pointer,iv.length);
		pointer += iv.length;
		System.arraycopy(stxt, 0,rslt,pointer,stxt.length);
		
		return rslt;		
	}
    
    /**
     * Reverses RegEncrypt's layout, so it expects a blob produced by that method.
     */
    public static byte[] RegDecrypt(byte[] data) throws AgCryptoException
    {
        if (g_nocrypto) return data;
        if (data == null) return data;
        
        int pointer = 0;
	    // The first two bytes give the key and IV lengths. For the 50-byte example both are 16, so
	    // the ciphertext starts at offset 34 and is 16 bytes long.
	    byte[] key   = new byte[data[pointer++]];
	    byte[] iv    = new byte[data[pointer++]];

	    System.arraycopy(data,pointer,key, 0,key.length);
	    pointer += key.length;
	    System.arraycopy(data,pointer,iv, 0,iv.length);
	    pointer += iv.length;

	    // Everything after key and IV is treated as ciphertext; no length for it is stored.
	    byte[] stxt  = new byte[data.length - pointer];
	    System.arraycopy(data,pointer,stxt, 0,stxt.length);
	    
	    SymmetricKey skey = new SymmetricKey(key);
	    CBCAlgorithmIdentifier cbcAlgID = new CBCAlgorithmIdentifier(AlgID.aes128_CBC,iv);
	        
        byte[] rslt = null;
        Cipher cipher = null;
        try
        {
  	   		cipher  = Cipher.getInstance(cbcAlgID,skey,Padding.PKCS5);
	    	rslt    = cipher.decrypt(stxt,true);        
			return rslt;
        }
		catch (AlgorithmIdentifierException ex)
		{
			throw new AgCryptoException("AgCrypto.RegDecrypt - " + ex);
		}
		catch (InvalidKeyException ex)
		{
			throw new AgCryptoException("AgCrypto.RegDecrypt - " + ex);
		}
		catch (CipherException ex)
		{
			throw new AgCryptoException("AgCrypto.RegDecrypt - " + ex);
		}
    }
    
    private static native byte[] natGetRegDecryptA(byte[] data);
    private static native byte[] natGetRegDecryptB(byte[] data);
    private static native int natGetRegDecryptN(byte[] data);


	

//  verify a password for a user - works only on Solaris with NIS+ !

	public static boolean verifyNisPlusUser(String server, String userName, String password)
	{
		// Any other OS, or a missing library, gives false.
		if (AGC.isOS_SunSolaris)
		{
		    try
		    {
				checkNativeCall();	// will throw exception if not available
				return natVerifyNisPlusUser(server, userName,password);
			}
			catch (AgCryptoException ex)
			{
			    return false;
			}
		}
        
		return false;
	}
	
 	private static native boolean natVerifyNisPlusUser(String server, String userName, String password);

	
	public static byte[] MessDigFive(String text, byte[] salt)
	{
		MD5 md5 = new MD5();
		md5.init();
		// The salt, when given, is hashed before the text. The result is the 16-byte MD5 digest.
		if (salt != null) md5.update(salt);
		md5.update(text);
		md5.computeCurrent();
		return md5.digestBits;
	}


	public static byte[] SHA1(String text, byte[] salt)
	{
		SHA sha1 = new SHA();
		sha1.init();
		// Same salt-then-text order as MessDigFive, giving a 20-byte SHA-1 digest.
		if (salt != null) sha1.update(salt);
		sha1.update(text);
		sha1.computeCurrent();
		return sha1.getDigestBits();
	}	
	
} // class: AgCrypto
