package com.syrorio.shr.http;

import org.w3c.www.http.BasicValue;

/**
 * This class provides a mechanism to handle parsing and storage of
 * header values which are simple text strings.  HTTP parameter names
 * (keys) are java.lang.String objects, therefore the generic type
 * for this object is String as well.
 *
 */
public class HttpString extends BasicValue {
    String value = null;

    /**
     * The parse method is used to create some internal represenation
     * of this header and its parameters.  This method will be called
     * lazily - only when needed.
     */
    protected void parse() {
	// drop the cached string; getValue builds it from the raw bytes
	value = null;
    }

    /**
     * The updateByteValue method is used to generate the correct
     * text representation of this header and its parameters.
     * This method is called lazily - only when needed.
     */
    protected void updateByteValue() {
	// create byte array copy of the string
	raw = new byte [value.length()];
	// The deprecated getBytes(int,int,byte[],int) keeps only the low eight bits of each char, so
	// one byte per char and non-Latin-1 text is cut down rather than encoded.
	value.getBytes(0, raw.length, raw, 0);
	roff = 0;
	rlen = raw.length;
    }

    /**
     * The getValue method is called to return the actual value,
     * which is a String.
     */
    public Object getValue() {
	validate();
	if (value == null) {
	    // Built only on first call after parse; the deprecated hibyte-0 constructor maps each byte
	    // to one char, the inverse of updateByteValue.
	    value = new String(raw, 0, 0, raw.length);
	}
	return value;
    }

    /**
     * The setValue method is called to set the actual value.
     * @param value the new value
     */
    public void setValue(String value) {
	// Drop the cached bytes first so the next read of raw is rebuilt from the new string.
	invalidateByteValue();
	this.value = value;
	isValid = true;
    }

    /**
     * When isValid is false the value is expected to come from raw later.
     */
    HttpString(boolean isValid, String value) {
	this.value = value;
	this.isValid = isValid;
    }

    /**
     * This constructor is used to create an empty, not yet valid
     * HTTP string value.
     */
    HttpString() { isValid = false; }
}
