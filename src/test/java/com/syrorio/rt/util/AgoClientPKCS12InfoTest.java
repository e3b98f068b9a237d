/*
 * Tests AgoClientPKCS12Info loading a client certificate chain and private key in two ways: from a
 * PKCS#12 file with its password, or from a certificate plus a password-encrypted PKCS#8 key. The
 * results are compared with what the JDK reads from the same TestCerts files, and a wrong password
 * must leave nothing set.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.*;

import com.syrorio.TestCerts;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.Test;

public class AgoClientPKCS12InfoTest
{
	private final AgoClientPKCS12Info m_info = AgoClientPKCS12Info.getClientPKCS12Info();

	/**
	 * The JDK's own PKCS12 KeyStore opens the same file and serves as the reference for
	 * comparisons.
	 */
	private static KeyStore userStore() throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(TestCerts.file("user.p12")), TestCerts.PASSWORD.toCharArray());
		return ks;
	}

	@Test
	public void loadsClientCertificateAndKeyFromPKCS12() throws Exception
	{
		m_info.setPKCS12(Files.readAllBytes(TestCerts.file("user.p12").toPath()), TestCerts.PASSWORD);
		assertTrue(m_info.ifSet());
		assertTrue(m_info.ifRSA());

		Certificate[] chain = userStore().getCertificateChain("user");
		byte[][] got = m_info.getCertChain();
		// The chain holds the user certificate and then the CA, which must equal ca.der byte for
		// byte.
		assertEquals(2, got.length);
		assertArrayEquals(chain[0].getEncoded(), got[0]);
		assertArrayEquals(Files.readAllBytes(TestCerts.file("ca.der").toPath()), got[1]);
		assertEquals(2, m_info.getSSLCert().getCertificateList().size());

		// The key bytes decode as PKCS#8. Signing with them and verifying with the certificate's
		// public key proves that key and certificate belong together.
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(m_info.getPriKey()));
		Signature sig = Signature.getInstance("SHA256withRSA");
		sig.initSign(key);
		sig.update("hello".getBytes());
		byte[] signature = sig.sign();
		sig.initVerify(chain[0].getPublicKey());
		sig.update("hello".getBytes());
		assertTrue(sig.verify(signature));

		// an EC key loaded after it is not an RSA key
		TestCerts.keytool(TestCerts.dir(), "-genkeypair", "-alias", "ec", "-keyalg", "EC", "-dname", TestCerts.USER_DN,
			"-keystore", "ec.p12");
		// The keytool call above writes ec.p12 with an EC key pair. Loading it after the RSA file
		// turns ifRSA false while ifSet stays true.
		m_info.setPKCS12(Files.readAllBytes(TestCerts.file("ec.p12").toPath()), TestCerts.PASSWORD);
		assertTrue(m_info.ifSet());
		assertFalse(m_info.ifRSA());
	}

	@Test
	public void wrongPasswordLeavesNothingSet() throws Exception
	{
		try
		{
			// A wrong PKCS#12 password ends in IOException.
			m_info.setPKCS12(Files.readAllBytes(TestCerts.file("user.p12").toPath()), "wrong");
			fail("a wrong password must be refused");
		}
		catch (IOException expected)
		{
		}
		// After the refusal, every getter reports nothing: no SSL certificate, no chain and no
		// key.
		assertFalse(m_info.ifSet());
		assertNull(m_info.getSSLCert());
		assertNull(m_info.getCertChain());
		assertNull(m_info.getPriKey());
	}

	/** The certificate as PEM text or DER, the key as a password-encrypted PKCS#8 made here with JCA. */
	@Test
	public void loadsCertificateAndEncryptedPKCS8Key() throws Exception
	{
		PrivateKey key = (PrivateKey) userStore().getKey("user", TestCerts.PASSWORD.toCharArray());
		// The key's PKCS#8 encoding is encrypted with SHA-1 and triple DES under the password kpw,
		// an eight-byte salt and 1000 iterations. EncryptedPrivateKeyInfo wraps the result
		// together with the cipher parameters.
		String alg = "PBEWithSHA1AndDESede";
		Cipher cipher = Cipher.getInstance(alg);
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(alg).generateSecret(new PBEKeySpec("kpw".toCharArray())),
			new PBEParameterSpec(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, 1000));
		byte[] encKey = new EncryptedPrivateKeyInfo(cipher.getParameters(), cipher.doFinal(key.getEncoded())).getEncoded();

		byte[] pem = Files.readAllBytes(TestCerts.file("user.pem").toPath());
		byte[] der = userStore().getCertificate("user").getEncoded();
		// Either form of the certificate must give a chain of just that certificate in DER form,
		// and the decrypted key must equal the original PKCS#8 bytes.
		for (byte[] cert : new byte[][] { pem, der })
		{
			m_info.setPKCS12(cert, encKey, "kpw");
			assertTrue(m_info.ifRSA());
			assertEquals(1, m_info.getCertChain().length);
			assertArrayEquals(der, m_info.getCertChain()[0]);
			assertArrayEquals(key.getEncoded(), m_info.getPriKey());
		}
		try
		{
			// A wrong key password throws IOException and clears the info, even after the
			// successful loads above.
			m_info.setPKCS12(pem, encKey, "wrong");
			fail("a wrong key password must be refused");
		}
		catch (IOException expected)
		{
			assertFalse(m_info.ifSet());
		}
	}
}
