package com.syrorio.rts.rtsutil;

import java.util.Base64;

/**
 * Tells base64 (PEM) certificate text from binary DER and decodes it.
 */
public class ASN1FormatHelper
{
	/**
	 * True when every byte may belong to base64 text or its PEM armour (letters, digits, '+',
	 * '/', '=', '-' and white space); binary DER always holds other bytes.
	 */
	public static boolean ifPossiblyBase64Encoding(byte[] data)
	{
		if (data == null || data.length == 0)
			return false;
		for (int i = 0; i < data.length; i++)
		{
			// Masked to 0..255 so bytes above 0x7F are not sign-extended.
			char c = (char) (data[i] & 0xff);
			// c < 0x80 rejects the Latin-1 letters that isLetterOrDigit accepts.
			if (!(Character.isLetterOrDigit(c) && c < 0x80) && "+/=- \t\r\n".indexOf(c) < 0)
				return false;
		}
		return true;
	}

	/** The DER bytes of a base64 certificate, with or without its -----BEGIN/END----- lines. */
	public static byte[] decodeBase64Cert(String text)
	{
		// Drops the armour lines. The MIME decoder skips line breaks and other non-base64
		// characters.
		return Base64.getMimeDecoder().decode(text.replaceAll("-----[^-]*-----", ""));
	}
}
