/*
 * Stand-in for the Phaos toolkit's PKCS#8 private key container (an outside product that no
 * registry serves): a password-encrypted PKCS#8 EncryptedPrivateKeyInfo (DER), encrypted with
 * the JCA "PBEWithSHA1AndDESede" (pbeWithSHAAnd3-KeyTripleDES-CBC), 8 random salt bytes and
 * 2048 iterations. getKey(password) decrypts it; a wrong password gives an IOException.
 */
package com.phaos.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PrivateKeyPKCS8
{
	private static final String[] KEY_ALGORITHMS = { "RSA", "DSA", "EC" };

	private final byte[] m_encrypted;
	private PrivateKey m_key;

	public PrivateKeyPKCS8(PrivateKey key, String password)
	{
		String alg = PBEAlgorithmIdentifier.pbeWithSHAAnd3_KeyTripleDES_CBC.getAlgorithm();
		try
		{
			byte[] salt = new byte[8];
			new SecureRandom().nextBytes(salt);
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(alg);
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, secret(alg, password), new PBEParameterSpec(salt, 2048));
			m_encrypted = new EncryptedPrivateKeyInfo(cipher.getParameters(), cipher.doFinal(key.getEncoded())).getEncoded();
		}
		catch (GeneralSecurityException | IOException e)
		{
			throw new IllegalStateException("Cannot encrypt the private key: " + e, e);
		}
		m_key = key;
	}

	public PrivateKeyPKCS8(InputStream in) throws IOException
	{
		m_encrypted = in.readAllBytes();
		new EncryptedPrivateKeyInfo(m_encrypted);   // fails here if it is no EncryptedPrivateKeyInfo
	}

	private static SecretKey secret(String alg, String password) throws GeneralSecurityException
	{
		return SecretKeyFactory.getInstance(alg).generateSecret(new PBEKeySpec(password.toCharArray()));
	}

	public void output(OutputStream os) throws IOException
	{
		os.write(m_encrypted);
	}

	/** The key this container was made from; null when it was read in and not yet decrypted. */
	public PrivateKey getKey()
	{
		return m_key;
	}

	public PrivateKey getKey(String password) throws IOException
	{
		EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(m_encrypted);
		PKCS8EncodedKeySpec spec;
		try
		{
			AlgorithmParameters params = info.getAlgParameters();
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(params.getAlgorithm());
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secret(params.getAlgorithm(), password), params);
			spec = info.getKeySpec(cipher);
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException("Wrong password or damaged key: " + e.getMessage(), e);
		}
		for (int i = 0; i < KEY_ALGORITHMS.length; i++)
		{
			try
			{
				m_key = PrivateKey.fromJCA(KeyFactory.getInstance(KEY_ALGORITHMS[i]).generatePrivate(spec));
				return m_key;
			}
			catch (GeneralSecurityException e)
			{
				// not of this algorithm: try the next
			}
		}
		throw new IOException("Unknown private key algorithm");
	}
}
