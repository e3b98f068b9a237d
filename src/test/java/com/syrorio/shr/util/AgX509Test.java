/*
 * Checks AgX509 certificate parsing in DER and PEM from a stream, bytes, a file and a URL. It also
 * checks the holder and issuer names, the fingerprint, and signature checks on a self-signed CA
 * and on a user certificate that CA issued. Each way of reading must give back the same DER bytes
 * as the ca.der fixture.
 */
package com.syrorio.shr.util;

import static org.junit.Assert.*;

import com.phaos.crypto.AuthenticationException;
import com.syrorio.TestCerts;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.Test;

public class AgX509Test
{
	/**
	 * Reads the DER fixture afresh on each call, so a caller may change the returned array.
	 */
	private static byte[] der() throws Exception
	{
		return Files.readAllBytes(TestCerts.file("ca.der").toPath());
	}

	@Test
	public void readsDerAndPemFromStreamFileAndUrl() throws Exception
	{
		AgX509 fromStream = new AgX509(new FileInputStream(TestCerts.file("ca.der")));
		AgX509 fromBytes = new AgX509(new ByteArrayInputStream(Files.readAllBytes(TestCerts.file("ca.pem").toPath())));
		AgX509 fromFile = new AgX509(TestCerts.file("ca.pem"));
		AgX509 fromUrl = new AgX509(TestCerts.file("ca.der").toURI().toURL());
		for (AgX509 cert : new AgX509[] { fromStream, fromBytes, fromFile, fromUrl })
		{
			// getEncoded and output both give the DER encoding, even when the input was PEM.
			assertArrayEquals(der(), cert.getEncoded());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			cert.output(out);
			assertArrayEquals(der(), out.toByteArray());
		}
		// The fingerprint is the MD5 of the DER bytes, and toHexString writes it as contiguous
		// lower-case hex.
		assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(der())),
			AgX509.toHexString(fromFile.getFingerprint()));
	}

	@Test
	public void namesOfHolderAndIssuer() throws Exception
	{
		AgX509 ca = new AgX509(TestCerts.file("ca.pem"));
		AgX500Name holder = ca.getHolder();
		assertEquals("Test CA", holder.getCommonName());
		assertEquals("Security", holder.getOrgUnitName());
		assertEquals("Example Org", holder.getOrganizationName());
		assertEquals("Springfield", holder.getLocalityName());
		assertEquals("Oregon", holder.getStateName());
		assertEquals("US", holder.getCountryName());
		assertEquals("ca@example.com", holder.getEmail());
		assertEquals("ca@example.com", ca.getSubjectEmail());
		// The subject string lists C, SP, L, O, OU, CN and Email in that order, each followed by
		// one space, including a trailing space.
		String caDN = "C=US SP=Oregon L=Springfield O=Example Org OU=Security CN=Test CA Email=ca@example.com ";
		assertEquals(caDN, ca.getSubjectString());
		assertTrue(ca.isSelfSigned());

		AgX509 user = new AgX509(TestCerts.file("user.pem"));
		assertEquals("C=US O=Example Org CN=Client One ", user.getSubjectString());
		// An absent email attribute reads as null, not as an empty string.
		assertNull(user.getHolder().getEmail());
		assertEquals(caDN, user.getIssuerString());
		assertEquals("Test CA", user.getIssuer().getCommonName());
		assertFalse(user.isSelfSigned());
		assertTrue(user.isSignedBy(ca));
		assertFalse(ca.isSignedBy(user));
	}

	@Test
	public void verifyChecksTheSignature() throws Exception
	{
		AgX509 ca = new AgX509(TestCerts.file("ca.pem"));
		assertTrue(ca.verify());

		byte[] broken = der();
		broken[broken.length - 1] ^= 1;   // the last byte belongs to the signature
		// A corrupt signature makes verify return false rather than throw.
		assertFalse(new AgX509(new ByteArrayInputStream(broken)).verify());

		AgX509 user = new AgX509(TestCerts.file("user.pem"));
		// With the issuer's key given, the user certificate verifies. Without that key, verify
		// throws AuthenticationException instead of returning false.
		user.verify(ca.getPublicKey());
		try
		{
			user.verify();
			fail("the issuer's key is not in the certificate");
		}
		catch (AuthenticationException expected)
		{
		}
	}

	@Test(expected = IOException.class)
	public void notACertificate() throws Exception
	{
		// Bytes that are neither DER nor PEM make the constructor throw IOException.
		new AgX509(new ByteArrayInputStream("not a certificate".getBytes()));
	}
}
