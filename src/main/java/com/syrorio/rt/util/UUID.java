package com.syrorio.rt.util;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * A 128-bit unique identifier held as two longs, the high half first. Generation and the
 * text form are those of java.util.UUID.
 */
public class UUID implements Serializable
{
	/** Set once the shared native library (aguuid_jni) has been loaded. */
	public static boolean g_dllLoaded = false;

	/**
	 * Final, so equals and hashCode stay fixed for the object's life.
	 */
	private final long m_hi;
	private final long m_lo;

	public UUID(long hi, long lo)
	{
		m_hi = hi;
		m_lo = lo;
	}

	public long highValue()
	{
		return m_hi;
	}

	public long lowValue()
	{
		return m_lo;
	}

	/** A new random UUID. */
	public static UUID generate()
	{
		return from(java.util.UUID.randomUUID());
	}

	/** Parses the text form written by toString. */
	public static UUID generateUUIDFromString(String s)
	{
		// Surrounding white space is trimmed. A malformed string throws IllegalArgumentException.
		return from(java.util.UUID.fromString(s.trim()));
	}

	/** The 16 bytes, high half first, big-endian. */
	public static UUID generateUUIDFromByteArray(byte[] b)
	{
		// Exactly 16 bytes are required; a null array throws NullPointerException.
		if (b.length != 16)
			throw new IllegalArgumentException("UUID needs 16 bytes, got " + b.length);
		ByteBuffer buf = ByteBuffer.wrap(b);
		// Java evaluates arguments left to right, so bytes 0-7 become the high half and bytes 8-15
		// the low half.
		return new UUID(buf.getLong(), buf.getLong());
	}

	private static UUID from(java.util.UUID u)
	{
		return new UUID(u.getMostSignificantBits(), u.getLeastSignificantBits());
	}

	public boolean equals(Object o)
	{
		return (o instanceof UUID) && ((UUID) o).m_hi == m_hi && ((UUID) o).m_lo == m_lo;
	}

	public int hashCode()
	{
		// Equal to Long.hashCode(m_hi) ^ Long.hashCode(m_lo), folding all 128 bits into 32.
		return (int) (m_hi ^ (m_hi >>> 32) ^ m_lo ^ (m_lo >>> 32));
	}

	public String toString()
	{
		// Same text form as java.util.UUID, so generateUUIDFromString reads it back.
		return new java.util.UUID(m_hi, m_lo).toString();
	}
}
