/*
 * Stand-in for the Phaos toolkit's symmetric cipher (an outside product that no registry
 * serves), handing on to javax.crypto.Cipher. encrypt/decrypt with last=true end the message
 * (doFinal); with false they go on with it (update). A CBC identifier's IV is used for both
 * directions.
 */
package com.phaos.crypto;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class Cipher
{
	private final String m_algorithm;
	private final String m_transformation;
	private final byte[] m_iv;
	private javax.crypto.Cipher m_cipher;
	private SymmetricKey m_key;
	private int m_mode;

	Cipher(String algorithm, String transformation, byte[] iv)
	{
		m_algorithm = algorithm;
		m_transformation = transformation;
		m_iv = iv;
	}

	public static Cipher getInstance(AlgorithmIdentifier alg, SymmetricKey key, Padding padding)
			throws AlgorithmIdentifierException, InvalidKeyException
	{
		Cipher cipher = new Cipher(alg.getAlgorithm(),
				alg.getAlgorithm() + "/" + alg.getMode() + "/" + padding.getName(), alg.getIV());
		try
		{
			cipher.jca();
		}
		catch (GeneralSecurityException e)
		{
			throw new AlgorithmIdentifierException(e.getMessage());
		}
		cipher.initialize(key);
		return cipher;
	}

	private javax.crypto.Cipher jca() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		if (m_cipher == null)
			m_cipher = javax.crypto.Cipher.getInstance(m_transformation);
		return m_cipher;
	}

	/** Sets the key, checking that the cipher takes it. */
	public void initialize(SymmetricKey key) throws InvalidKeyException
	{
		m_key = key;
		try
		{
			start(javax.crypto.Cipher.ENCRYPT_MODE);
		}
		catch (java.security.InvalidKeyException e)
		{
			m_key = null;
			throw new InvalidKeyException(e.getMessage());
		}
		catch (GeneralSecurityException e)
		{
			m_key = null;
			throw new InvalidKeyException(e.toString());
		}
	}

	private void start(int mode) throws GeneralSecurityException
	{
		if (m_iv == null)
			jca().init(mode, m_key.toJCA(m_algorithm));
		else
			jca().init(mode, m_key.toJCA(m_algorithm), new IvParameterSpec(m_iv));
		m_mode = mode;
	}

	public int getBlockSize()
	{
		return m_cipher == null ? 0 : m_cipher.getBlockSize();
	}

	public byte[] encrypt(byte[] data, boolean last) throws CipherException
	{
		return run(javax.crypto.Cipher.ENCRYPT_MODE, data, 0, data.length, last);
	}

	public byte[] decrypt(byte[] data, boolean last) throws CipherException
	{
		return run(javax.crypto.Cipher.DECRYPT_MODE, data, 0, data.length, last);
	}

	public byte[] decrypt(byte[] data, int offset, int length, boolean last) throws CipherException
	{
		return run(javax.crypto.Cipher.DECRYPT_MODE, data, offset, length, last);
	}

	private byte[] run(int mode, byte[] data, int offset, int length, boolean last) throws CipherException
	{
		if (m_key == null)
			throw new CipherException("The cipher has no key");
		try
		{
			if (m_mode != mode)
				start(mode);
			byte[] out = last ? m_cipher.doFinal(data, offset, length) : m_cipher.update(data, offset, length);
			return out == null ? new byte[0] : out;
		}
		catch (GeneralSecurityException e)
		{
			throw new CipherException(e.toString());
		}
	}
}
