/*
 * Exercises AgCrypto in five areas: registry blob encryption with a fresh AES key per call, RSA
 * key generation with a password-protected private key, salted MD5 and SHA-1 digests, how the
 * native checks answer when the library is absent, and reading a binary registry value through a
 * stub toolkit. The registry case swaps the static toolkit by reflection and restores it
 * afterwards, so it leaves that shared state as it found it.
 */
package com.syrorio.shr.util;

import static org.junit.Assert.*;

import com.syrorio.rt.toolkit.AgToolkit;
import com.syrorio.rt.toolkit.AgiRegKey;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class AgCryptoTest
{
	@Test
	public void regEncryptRoundTrip() throws Exception
	{
		byte[] data = "a registry secret".getBytes();
		byte[] blob = AgCrypto.RegEncrypt(data);
		assertEquals(16, blob[0]);   // [key length][iv length][key][iv][ciphertext]
		assertEquals(16, blob[1]);
		// The 17-byte plaintext pads up to 32 bytes under PKCS5. Add the 2 length bytes, the
		// 16-byte key and the 16-byte IV to get 66.
		assertEquals(2 + 16 + 16 + 32, blob.length);
		assertArrayEquals(data, AgCrypto.RegDecrypt(blob));

		// Decrypts with plain JCE AES/CBC, taking the key and IV straight from their offsets, to
		// show the layout can be read without AgCrypto.
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(blob, 2, 16, "AES"),
			new IvParameterSpec(Arrays.copyOfRange(blob, 18, 34)));
		assertArrayEquals(data, aes.doFinal(blob, 34, 32));
		// A second encryption of the same data gives different bytes, so the key or IV is not
		// fixed between calls.
		assertFalse(Arrays.equals(blob, AgCrypto.RegEncrypt(data)));

		try
		{
			// Dropping the last byte leaves 31 bytes of ciphertext, which is not a whole AES
			// block, and RegDecrypt must report that as AgCryptoException.
			AgCrypto.RegDecrypt(Arrays.copyOf(blob, blob.length - 1));
			fail("a cut blob must not decrypt");
		}
		catch (AgCryptoException expected)
		{
		}
	}

	@Test
	public void rsaKeyPairWithEncryptedPrivateKey() throws Exception
	{
		AgCrypto crypto = new AgCrypto();
		// Before generateKeys there is no public key. Asking for the encrypted private key then
		// throws rather than returning null.
		assertNull(crypto.getPublicKey());
		try
		{
			crypto.getEncPrivateKey("pw");
			fail("no key pair yet");
		}
		catch (AgCryptoException expected)
		{
		}

		crypto.generateKeys("some random bits".getBytes(), 1024);
		// getPublicKey yields an X.509 SubjectPublicKeyInfo encoding, and its modulus has the bit
		// length that was asked for.
		RSAPublicKey pub = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(crypto.getPublicKey()));
		assertEquals(1024, pub.getModulus().bitLength());

		EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(crypto.getEncPrivateKey("pw"));
		// The encrypted form must not simply be the PKCS#8 bytes of getPrivateKey.
		assertFalse(Arrays.equals(crypto.getPrivateKey(), info.getEncryptedData()));
		// Decrypts with whatever PBE algorithm and parameters the EncryptedPrivateKeyInfo names,
		// using a key derived from the same password.
		Cipher pbe = Cipher.getInstance(info.getAlgName());
		pbe.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(info.getAlgName()).generateSecret(new PBEKeySpec("pw".toCharArray())),
			info.getAlgParameters());
		PKCS8EncodedKeySpec spec = info.getKeySpec(pbe);
		// The decrypted PKCS#8 key equals getPrivateKey and shares the public key's modulus, so
		// both halves come from one pair.
		assertArrayEquals(crypto.getPrivateKey(), spec.getEncoded());
		RSAPrivateCrtKey priv = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(spec);
		assertEquals(pub.getModulus(), priv.getModulus());
		assertNotNull(crypto.getPrivateKeyKey());
	}

	@Test
	public void saltedDigests() throws Exception
	{
		byte[] salt = { 9, 8, 7 };
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(salt);
		// MessDigFive hashes the salt and then the password bytes. A null salt means the password
		// alone is hashed.
		assertArrayEquals(md5.digest("password".getBytes()), AgCrypto.MessDigFive("password", salt));
		assertArrayEquals(MessageDigest.getInstance("MD5").digest("password".getBytes()), AgCrypto.MessDigFive("password", null));
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		sha.update(salt);
		// SHA1 follows the same salt-then-password order.
		assertArrayEquals(sha.digest("password".getBytes()), AgCrypto.SHA1("password", salt));
	}

	/** The native library is not on this host: licence, NIS+ and other native checks answer "not available". */
	@Test
	public void nativeChecksAreNotAvailable()
	{
		// With the native library not loaded, each of these checks answers false or zero instead
		// of failing.
		assertFalse(AgCrypto.isDllLoaded());
		assertFalse(AgCrypto.licInstVerify(1, 10, "ABC-123"));
		assertFalse(AgCrypto.verifyNisPlusUser("server", "user", "password"));
		assertFalse(AgCrypto.isDomestic());
		assertEquals(0, AgCrypto.maxRSAKeySize());
		try
		{
			// checkSum is the exception: it throws AgCryptoException rather than returning a
			// default.
			AgCrypto.checkSum(new byte[] { 1 });
			fail("checkSum needs the native library");
		}
		catch (AgCryptoException expected)
		{
		}
	}

	/** A registry key, like a native handle, can't be read once closed. */
	@Test
	public void regGetBinaryValueReadsBeforeClosing() throws Exception
	{
		// A proxy stands in for the registry key. It returns the value for "Value" only while the
		// key is open and records close. Any other call, or a read after close, throws.
		byte[] value = { 1, 2, 3 };
		boolean[] closed = { false };
		AgiRegKey key = (AgiRegKey) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { AgiRegKey.class },
			(proxy, method, args) -> {
				if (method.getName().equals("close"))
					closed[0] = true;
				else if (method.getName().equals("getBinaryValue") && !closed[0] && "Value".equals(args[0]))
					return value;
				else
					throw new IllegalStateException("key closed");
				return null;
			});
		// Only openRegKey by full path answers, and only for the one path the read uses.
		AgToolkit toolkit = new AgToolkit()
		{
			public AgiRegKey getRootKey(int whichRoot)
			{
				return null;
			}

			public AgiRegKey openRegKey(String fullPath, int whichRoot, int permissions)
			{
				return "Software\\Test".equals(fullPath) ? key : null;
			}

			public AgiRegKey openRegKey(AgiRegKey root, String subpath, int permissions)
			{
				return null;
			}
		};
		// AgToolkit keeps its instance in the static m_toolkit field. The field is swapped for the
		// stub here, and the old value is put back in the finally block so later tests see the
		// real toolkit.
		Field field = AgToolkit.class.getDeclaredField("m_toolkit");
		field.setAccessible(true);
		Object saved = field.get(null);
		field.set(null, toolkit);
		try
		{
			// The value must come back intact and the key must end up closed, which together show
			// the read happens before the close.
			assertArrayEquals(value, AgCrypto.regGetBinaryValue("Software\\Test", "Value"));
			assertTrue(closed[0]);
		}
		finally
		{
			field.set(null, saved);
		}
	}
}
