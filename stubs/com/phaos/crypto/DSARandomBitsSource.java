/*
 * Stand-in for the Phaos toolkit's FIPS 186 (DSA) pseudo-random generator (an outside product
 * that no registry serves): the JDK's SHA-1 based "SHA1PRNG", which, seeded before its first
 * use, gives the same bits for the same seed. The output differs from the toolkit's.
 */
package com.phaos.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class DSARandomBitsSource extends RandomBitsSource
{
	public DSARandomBitsSource()
	{
		super(sha1prng());
	}

	/** The toolkit's flag is not known from its one caller, which seeds the source itself; it changes nothing here. */
	public DSARandomBitsSource(boolean flag)
	{
		this();
	}

	private static SecureRandom sha1prng()
	{
		try
		{
			return SecureRandom.getInstance("SHA1PRNG");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
